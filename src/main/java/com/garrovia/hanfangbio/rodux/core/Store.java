package com.garrovia.hanfangbio.rodux.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Holds the state. Each dispatched action runs on the executor through the middlewares in list
 * order, then through the reducer; every new state is handed to the subscribers.
 */
public class Store<A, S> {

    /**
     * Called with each new state, on the thread that produced it.
     */
    public interface Subscriber<S> {
        void onStateChanged(S state);
    }

    private final ExecutorService mExecutor;
    private final Reducer<A, S> mReducer;
    private final List<Middleware> mMiddlewares;
    private final List<Subscriber<S>> mSubscribers = new ArrayList<>();
    private volatile S mState;

    public Store(ExecutorService executor, S initialState, Reducer<A, S> reducer, List<Middleware> middlewares) {
        mExecutor = executor;
        mState = initialState;
        mReducer = reducer;
        mMiddlewares = middlewares;
    }

    public void dispatch(A action) {
        // Actions that arrive after shutdown, e.g. late network results, are dropped.
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(() -> new RealChain(0, action).proceed(action));
        }
    }

    public S getState() {
        return mState;
    }

    /**
     * The subscriber gets the current state at once, then every later one.
     */
    public synchronized void subscribe(Subscriber<S> subscriber) {
        mSubscribers.add(subscriber);
        subscriber.onStateChanged(mState);
    }

    public synchronized void unsubscribe(Subscriber<S> subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void shutdown() {
        mExecutor.shutdown();
    }

    private synchronized void reduce(A action) {
        mState = mReducer.reduce(action, mState);
        for (Subscriber<S> subscriber : mSubscribers) {
            subscriber.onStateChanged(mState);
        }
    }

    private class RealChain implements Middleware.Chain<A, S> {
        private final int mIndex;
        private final A mAction;

        RealChain(int index, A action) {
            mIndex = index;
            mAction = action;
        }

        @Override
        public Store<A, S> getStore() {
            return Store.this;
        }

        @Override
        public A getAction() {
            return mAction;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void proceed(A action) {
            // Hands the action to the next middleware; after the last one, to the reducer.
            if (mIndex < mMiddlewares.size()) {
                mMiddlewares.get(mIndex).intercept(new RealChain(mIndex + 1, action));
            } else {
                reduce(action);
            }
        }

        @Override
        public S getState() {
            return mState;
        }
    }
}
