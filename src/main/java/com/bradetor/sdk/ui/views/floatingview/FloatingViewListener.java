package com.bradetor.sdk.ui.views.floatingview;

/** Told when the floating views have been taken off the screen. */
public interface FloatingViewListener {
    void onFinishFloatingView();
}
