// Stand-in for MarvinLabs' slideshow PicassoRemoteBitmapAdapter: slides downloaded from their URLs by Picasso.
package com.marvinlabs.widget.slideshow.picasso;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Collection;

public class PicassoRemoteBitmapAdapter extends GenericPicassoBitmapAdapter<String> {

    public PicassoRemoteBitmapAdapter(Context context, Collection<String> urls) {
        super(context, urls);
    }

    @Override
    protected RequestCreator createRequest(Picasso picasso, String url) { return picasso.load(url); }
}
