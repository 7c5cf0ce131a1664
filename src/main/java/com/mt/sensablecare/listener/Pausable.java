package com.mt.sensablecare.listener;

/**
 * Paired calls that suspend and resume work.
 */
public interface Pausable {
    void pause();
    void resume();
}
