package com.garrovia.hanfangbio.base;

import com.garrovia.hanfangbio.rodux.core.Store;

import java.util.concurrent.Executor;

/**
 * Between onStart and onStop, every state of the store is passed to handleState through the given
 * executor, each state once (onStart's subscription hands over the current state again).
 */
public abstract class BasePresenter<A, S> {

    protected final Store<A, S> mStore;
    private final Store.Subscriber<S> mSubscriber;
    private S mHandledState;

    public BasePresenter(Store<A, S> store, Executor executor) {
        mStore = store;
        mSubscriber = state -> executor.execute(() -> {
            if (state != mHandledState) {
                mHandledState = state;
                handleState(state);
            }
        });
    }

    protected abstract void handleState(S state);

    public void onStart() {
        mStore.subscribe(mSubscriber);
    }

    public void onStop() {
        mStore.unsubscribe(mSubscriber);
    }
}
