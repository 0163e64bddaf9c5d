// Stand-in for MarvinLabs' slideshow SlideTransitionFactory: the next slide pushes the current one out to the left.
package com.marvinlabs.widget.slideshow.transition;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideTransitionFactory {
    public Animation getInAnimation() { return slide(1f, 0f); }
    public Animation getOutAnimation() { return slide(0f, -1f); }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(500);
        return animation;
    }
}
