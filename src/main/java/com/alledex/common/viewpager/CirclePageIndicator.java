/*
 * Draws page dots for a ViewPager and relays its page events. setViewPager makes this view the
 * pager's page-change listener and reads its current page. onPageSelected then moves the filled
 * dot, and every event is forwarded to the listener set by setOnPageChangeListener, since the
 * pager keeps only one. Size and dot positions derive from radius: each dot takes three radii of
 * width, leaving one radius of gap between dots.
 */
package com.alledex.common.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.alledex.ixlanix.GlobalSharedData;

/**
 * One dot per page of the bound ViewPager, in a centred row; the current page's dot is filled
 * with the main colour, the others are grey rings.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels; the constructor sets it to 3 dp.
     */
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 this is 6 px, and the ring stroke below is 2 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // Zero with no pager or adapter; onDraw then draws nothing, and the width holds only
        // padding and stroke.
        return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 4 pages, radius 6, stroke 2 and no padding, the view is 4*18 + 4 = 76 px wide and
        // 12 + 4 = 16 px high; resolveSize then fits these within the parent's limits.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * radius + 2 * strokePaint.getStrokeWidth());
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        float step = 3 * radius;
        // Centres the row on the full width, ignoring padding: with width 76, 4 dots and step 18,
        // the first centre is at (76 - 54)/2 = 11 and the last at 65.
        float x = (getWidth() - (count - 1) * step) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Read on every draw, so a change to MAIN_COLOR shows at the next redraw.
        fillPaint.setColor(GlobalSharedData.MAIN_COLOR);
        for (int i = 0; i < count; i++) {
            // The other dots use strokePaint, so they draw as grey rings of the same radius.
            canvas.drawCircle(x + i * step, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Replaces any listener already on the pager; events go on to the one from
        // setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager first, since viewPager is used here. If the page changes, the pager
        // also calls onPageSelected with the same page.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // requestLayout re-measures the view, because its width depends on the adapter's count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
