/*
 * Single-method listener that receives a URL string through onSave.
 */
package com.garrovia.hanfangbio.services.callback;

public interface HFUploadListener{
    void onSave(String url);
}
