/*
 * Single-method listener that receives an object id string on save.
 */
package com.garrovia.hanfangbio.services.callback;

public interface HFSaveListener {
    public void onSave(String objectId);
}
