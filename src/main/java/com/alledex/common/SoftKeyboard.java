/*
 * Shows and hides the input method for a view tree and reports each request to an optional
 * callback. openSoftKeyboard defers its work with post so the views have a window, and it targets
 * the focused child. closeSoftKeyboard hides the keyboard through the root's window token at once.
 * The callback fires on each request, not when the keyboard actually appears.
 */
package com.alledex.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard for the focused field of rootView, and tells the callback.
 */
public class SoftKeyboard {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup rootView;
    private final InputMethodManager inputMethodManager;
    private SoftKeyboardChanged callback;

    public SoftKeyboard(ViewGroup rootView, InputMethodManager inputMethodManager) {
        this.rootView = rootView;
        this.inputMethodManager = inputMethodManager;
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    /**
     * Runs once rootView is attached to its window, so it can be called before the dialog shows.
     */
    public void openSoftKeyboard() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                View focused = rootView.findFocus();
                // With nothing focused the root view is used; SHOW_IMPLICIT lets the system
                // decline to show the keyboard.
                inputMethodManager.showSoftInput(focused != null ? focused : rootView, InputMethodManager.SHOW_IMPLICIT);
                if (callback != null) callback.onSoftKeyboardShow();
            }
        });
    }

    public void closeSoftKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // Called even when no keyboard was showing.
        if (callback != null) callback.onSoftKeyboardHide();
    }
}
