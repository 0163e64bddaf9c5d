/*
 * Supplies the pages of a ViewPager from a list of image URLs. instantiateItem creates an
 * ImageView, starts Picasso loading the URL into it, adds it to the container and returns the view
 * itself as the page key. destroyItem removes that same view.
 */
package com.alledex.common.viewpager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per image URL, each loaded through Picasso and fitted in the page.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<String> urls;

    public CustomPagerAdapter(Activity activity, List<String> urls) {
        this.activity = activity;
        // The list is kept, not copied, so a change to it needs notifyDataSetChanged on this
        // adapter.
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, so identity comparison matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(activity).load(urls.get(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
