package com.alledex.common;

/**
 * Adaptor class for the AlertDialog listener
 */
public interface ShareSaveAlertListener {
    /**
     * Receives the shareOnly flag when the alert is dismissed.
     */
    public void onDismiss(boolean shareOnly);
    /**
     * buttonIndex identifies which extra button was pressed.
     */
    public void onOtherButtonClick(int buttonIndex);
}
