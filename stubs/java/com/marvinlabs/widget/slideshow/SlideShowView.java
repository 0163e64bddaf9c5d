// Stand-in for MarvinLabs' slideshow SlideShowView: shows the adapter's slides one after the other, sliding each in.
package com.marvinlabs.widget.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.marvinlabs.widget.slideshow.transition.SlideTransitionFactory;

public class SlideShowView extends FrameLayout {

    public interface OnSlideClickListener {
        void onItemClick(SlideShowView parent, int position);
    }

    public interface OnSlideShowEventListener {
        void beforeSlideShown(SlideShowView parent, int position);
        void onSlideShown(SlideShowView parent, int position);
        void beforeSlideHidden(SlideShowView parent, int position);
        void onSlideHidden(SlideShowView parent, int position);
    }

    private static final long SLIDE_DURATION = 5000;

    private final ImageView[] slideViews = new ImageView[2];
    private int currentView = 0, position = -1;
    private SlideShowAdapter adapter;
    private SlideTransitionFactory transitionFactory;
    private OnSlideShowEventListener eventListener;
    private OnSlideClickListener clickListener;
    private final Runnable nextSlide = this::showNextSlide;

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 2; i++) {
            slideViews[i] = new ImageView(context);
            slideViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            slideViews[i].setVisibility(View.INVISIBLE);
            addView(slideViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setOnClickListener(v -> {
            if (clickListener != null && position >= 0) clickListener.onItemClick(this, position);
        });
    }

    public void setAdapter(SlideShowAdapter adapter) { this.adapter = adapter; }
    public void setTransitionFactory(SlideTransitionFactory factory) { transitionFactory = factory; }
    public void setOnSlideShowEventListener(OnSlideShowEventListener listener) { eventListener = listener; }
    public void setOnSlideClickListener(OnSlideClickListener listener) { clickListener = listener; }

    /** Starts from the first slide; each slide stays SLIDE_DURATION before the next one comes in. */
    public void play() {
        removeCallbacks(nextSlide);
        position = -1;
        showNextSlide();
    }

    private void showNextSlide() {
        if (adapter == null || adapter.getCount() == 0) return;
        int previous = position;
        position = (position + 1) % adapter.getCount();
        ImageView out = slideViews[currentView];
        currentView = 1 - currentView;
        ImageView in = slideViews[currentView];
        if (previous >= 0 && eventListener != null) eventListener.beforeSlideHidden(this, previous);
        if (eventListener != null) eventListener.beforeSlideShown(this, position);
        adapter.showSlide(position, in);
        in.bringToFront();
        in.setVisibility(View.VISIBLE);
        out.setVisibility(View.INVISIBLE);
        if (transitionFactory != null && previous >= 0) {
            in.startAnimation(transitionFactory.getInAnimation());
            out.startAnimation(transitionFactory.getOutAnimation());
        }
        if (eventListener != null) eventListener.onSlideShown(this, position);
        if (previous >= 0 && eventListener != null) eventListener.onSlideHidden(this, previous);
        if (adapter.getCount() > 1) postDelayed(nextSlide, SLIDE_DURATION);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }
}
