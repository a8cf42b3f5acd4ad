/*
 * Callback interface with hooks for a card being shown, hidden or reset.
 */
package com.pelvinex.mobileEnablement.displayCard.lifecycle;

public interface CardLifecycleListener {
    void onShow();

    void onHide();

    void onReset();
}
