/*
 * Two-call sink LogMiddleWare uses to record each action and the state after it.
 */
package com.garrovia.hanfangbio.rodux;

public interface Logger<A,S> {

    void ActionLog(A action);

    void StateLog(S state);


}
