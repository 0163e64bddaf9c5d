/*
 * Decodes an image through the content resolver in two passes: first only its size, then the
 * pixels. The second pass uses a power-of-two reduction that keeps the longer side within the
 * screen's longer side. A gesture detector turns confirmed single taps into a flag that flips on
 * each tap and is passed to the callback.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows an image file scaled to fit the view, decoded at no more than the screen's size. Each
 * single tap is reported to the callback, alternately as active (true) and inactive (false),
 * unless doNotUseIsTouchEnabled was called.
 */
public class SubsamplingScaleImageView extends ImageView {

	private SubscaleImageViewCallback callback;
	/**
	 * Cleared by doNotUseIsTouchEnabled; after that, touches go to the plain ImageView handling
	 * and no tap reaches the callback.
	 */
	private boolean isTouchEnabled = true;
	/**
	 * Starts false, so the first tap reports true.
	 */
	private boolean isSingleTapActive = false;
	private final GestureDetector gestureDetector;

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event is what lets the detector see the rest of the
				// gesture and confirm the tap.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				isSingleTapActive = !isSingleTapActive;
				if (callback != null) callback.callbackSingleTapGesture(isSingleTapActive);
				return true;
			}
		});
	}

	public void setCallback(SubscaleImageViewCallback callback) {
		this.callback = callback;
	}

	public void doNotUseIsTouchEnabled() {
		isTouchEnabled = false;
	}

	/**
	 * uri is a file:// or content:// address; an unreadable image leaves the view empty.
	 */
	public void setImageUri(String uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, options);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
			options.inSampleSize = 1;
			// Example: a 4000 by 3000 image on a 1080 by 1920 screen gives maxSide 1920. 4000
			// exceeds it and 2000 still does, but 1000 does not, so inSampleSize ends at 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			setImageBitmap(decode(uri, options));
		} catch (Exception e) {
			setImageBitmap(null);
		}
	}

	private Bitmap decode(String uri, BitmapFactory.Options options) throws Exception {
		// A stream is opened for each decode and closed even when decoding throws.
		InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uri));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouchEnabled) return super.onTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}
}
