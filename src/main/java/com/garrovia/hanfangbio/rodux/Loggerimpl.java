/*
 * Logger that writes each action or state to Android logcat at info level under tag Logger, with
 * its toString placed between dashed lines. Arguments must be non-null because toString is called
 * on them.
 */
package com.garrovia.hanfangbio.rodux;

import android.util.Log;

public class Loggerimpl<A,S> implements Logger<A,S> {

    public static final String TAG="Logger";
    @Override
    public void ActionLog(A action) {

        Log.i(TAG,"\n\n"+"------------------------------"+"\n"+
                "ActionLog: "+"\n"+
        action.toString()+"\n"+"----------------------------------");
    }

    @Override
    public void StateLog(S state) {

        Log.i(TAG,"\n\n"+"------------------------------"+"\n"+
                "StateLog: "+"\n"+
                state.toString()+"\n"+"----------------------------------");
    }
}
