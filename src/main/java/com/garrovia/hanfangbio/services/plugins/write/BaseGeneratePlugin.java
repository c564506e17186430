/*
 * Shared base: each subclass implements generate(module, cmd) for its device and stores the frame
 * in cacheCmds, which starts empty.
 */
package com.garrovia.hanfangbio.services.plugins.write;

public abstract class BaseGeneratePlugin {
    public static final String TAG = "BaseGeneratePlugin";
    public byte[] cacheCmds = new byte[0];

    public abstract void generate(byte module, String cmd);
}
