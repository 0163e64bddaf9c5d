package com.davemorrissey.labs.subscaleview;

/**
 * Adaptor class for the SubscaleImageView
 */
public interface SubscaleImageViewCallback {
	
    /**
     * Implementers receive the isSingleTap flag reported for a tap gesture.
     */
    public void callbackSingleTapGesture(boolean isSingleTap);
    
}
