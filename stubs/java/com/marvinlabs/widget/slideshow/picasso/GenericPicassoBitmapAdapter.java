// Stand-in for MarvinLabs' slideshow GenericPicassoBitmapAdapter: loads each slide's item through its own Picasso 2.5.2 instance.
package com.marvinlabs.widget.slideshow.picasso;

import android.content.Context;
import android.widget.ImageView;

import com.marvinlabs.widget.slideshow.SlideShowAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class GenericPicassoBitmapAdapter<T> implements SlideShowAdapter {

    private final Picasso picasso;
    private final List<T> items;

    public GenericPicassoBitmapAdapter(Context context, Collection<T> items) {
        // Its own instance, since Picasso's shared singleton cannot be shut down.
        picasso = new Picasso.Builder(context.getApplicationContext()).build();
        this.items = new ArrayList<T>(items);
    }

    protected abstract RequestCreator createRequest(Picasso picasso, T item);

    @Override
    public int getCount() { return items.size(); }

    @Override
    public void showSlide(int position, ImageView target) {
        createRequest(picasso, items.get(position)).fit().centerCrop().into(target);
    }

    /** Stops the downloads and frees the memory cache. */
    public void shutdown() { picasso.shutdown(); }
}
