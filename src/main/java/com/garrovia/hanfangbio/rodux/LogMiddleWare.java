/*
 * Middleware that logs each action before handing it down the chain, then logs the resulting
 * state. Both log calls run in submission order on one private background thread, so logging does
 * not hold up dispatch. The state is read only when its task runs.
 */
package com.garrovia.hanfangbio.rodux;

import com.garrovia.hanfangbio.rodux.core.Middleware;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LogMiddleWare<A,S> implements Middleware<A,S>{

    private final Executor mLogExecutor = Executors.newSingleThreadExecutor();

    private final Logger<A,S> mLogger;

    public LogMiddleWare(Logger<A,S> logger){
        mLogger=logger;
    }

    @Override
    public void intercept(Chain<A, S> chain) {

            mLogExecutor.execute(()->{ mLogger.ActionLog(chain.getAction());});

            chain.proceed(chain.getAction());

            mLogExecutor.execute(()->{ mLogger.StateLog(chain.getState());});

    }
}
