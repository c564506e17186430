package com.garrovia.hanfangbio.rodux.core;

/**
 * 负责将当前的Action从旧的state(状态)转变为新的state(状态)
 *
 * @param <A> Action 参数范型
 * @param <S> State 的参数范型
 */
public interface Reducer<A,S> {

    /**
     * 将action 和 旧的 state 转变为新的 state
     *
     * @param action    Action 的实现
     * @param oldState  旧的State 的实现
     * @return 新的 State
     */
    S reduce(A action, S oldState);
}
