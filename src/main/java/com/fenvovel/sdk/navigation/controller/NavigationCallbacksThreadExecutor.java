package com.fenvovel.sdk.navigation.controller;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is a wrapper of executors that designed for callbacks.
 */
class NavigationCallbacksThreadExecutor {

    /**
     * Used to run navigation service callbacks.
     */
    private ExecutorService navigationServiceCallbackExecutorService;
    /**
     * Used to run all other callbacks.
     */
    private ExecutorService otherCallbacksExecutorService;

    /**
     * Each executor has a single thread, so callbacks of one kind run in submission order, and a
     * slow callback of one kind does not delay the other kind.
     */
    public NavigationCallbacksThreadExecutor() {
        navigationServiceCallbackExecutorService = Executors.newSingleThreadExecutor();
        otherCallbacksExecutorService = Executors.newSingleThreadExecutor();
    }

    public ExecutorService getOtherCallbacksExecutorService() {
        return otherCallbacksExecutorService;
    }

    public ExecutorService getNavigationServiceCallbackExecutorService() {
        return navigationServiceCallbackExecutorService;
    }

    /**
     * release all of the executors.
     */
    public void release() {
        // Fields become null after release, so the getters then return null; calling release again
        // does nothing.
        if (navigationServiceCallbackExecutorService != null) {
            navigationServiceCallbackExecutorService.shutdown();
            navigationServiceCallbackExecutorService = null;
        }

        if (otherCallbacksExecutorService != null) {
            otherCallbacksExecutorService.shutdown();
            otherCallbacksExecutorService = null;
        }
    }
}
