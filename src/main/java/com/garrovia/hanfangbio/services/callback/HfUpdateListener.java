/*
 * Single-method listener that receives an error message string on update.
 */
package com.garrovia.hanfangbio.services.callback;

public interface HfUpdateListener{
    public void onUpdate(String errorMessage);
}
