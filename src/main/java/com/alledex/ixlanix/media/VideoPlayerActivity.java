/*
 * Streams one video in a VideoView with standard playback controls. The URL comes from the intent,
 * and a progress dialog covers loading. The prepared and error listeners both dismiss the dialog,
 * and only the prepared one starts playback.
 */
package com.alledex.ixlanix.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alledex.common.Log;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.R;

/**
 * Plays the "url" extra. The progress dialog shows until the video is ready; back, even while it
 * loads, closes the player.
 */
public class VideoPlayerActivity extends Activity {

	private static final String TAG = VideoPlayerActivity.class.getCanonicalName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		String url = getIntent().getStringExtra(EventsManager.INTENT_EXTRA_LABEL_URL);
		Log.d(TAG, "play " + url);

		final VideoView videoView = (VideoView) findViewById(R.id.video_view);
		MediaController mediaController = new MediaController(this);
		// The controls attach to the video view and appear when it is touched.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		// Shown before setVideoURI, which starts preparing, so the dialog is up before either
		// listener can fire.
		SharedDialogs.showProgressDialogIosStyleForVideoPlayer(this);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				SharedDialogs.dismissProgressDialogIosStyle();
				// Playback waits until here, when the stream is ready.
				videoView.start();
			}
		});
		// The VideoView then shows its own error message.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				SharedDialogs.dismissProgressDialogIosStyle();
				return false;
			}
		});
		videoView.setVideoURI(Uri.parse(url));
	}
}
