// Stand-in for MarvinLabs' slideshow SlideShowAdapter: the slides and how each one is shown in an ImageView.
package com.marvinlabs.widget.slideshow;

import android.widget.ImageView;

public interface SlideShowAdapter {
    int getCount();
    void showSlide(int position, ImageView target);
}
