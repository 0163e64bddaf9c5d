/*
 * Shows one remote photo full screen with pinch-zoom and offers to share or save it. onCreate
 * reads the URL and an optional name from the launching intent, wires the views and the top bar,
 * then starts a download into the shared temp file. The download callback stores the resulting Uri
 * and loads it into the zoomable view. A non-null name enables the share button, whose dialog
 * either shares the stored Uri or copies the temp file to the named file on a worker thread.
 * Single taps reported by the view hide or show the top bar and share button.
 */
package com.alledex.ixlanix.media;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.SubscaleImageViewCallback;
import com.alledex.common.ApplicationContext;
import com.alledex.common.GlobalConstants;
import com.alledex.common.GlobalUtils;
import com.alledex.common.ImageUtils;
import com.alledex.common.Log;
import com.alledex.common.ShareSaveAlertListener;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.components.TopBarComponent;
import com.alledex.karry.loaders.DownloadPhotoAsyncTask;
import com.alledex.karry.loaders.LoaderCallback;
import com.alledex.karry.loaders.LoaderObject;

import java.io.File;
import java.util.ArrayList;

public class ViewPhotoActivity extends FragmentActivity implements SubscaleImageViewCallback
{
	private static final String	TAG	                      = ViewPhotoActivity.class.getCanonicalName();
	/**
	 * Holds this activity so the anonymous listeners and runnables can pass it to dialogs and to
	 * runOnUiThread.
	 */
	private ViewPhotoActivity	instance;
	private RelativeLayout		mainContainer;
	private SubsamplingScaleImageView					imageView;
	private TopBarComponent		topBarComponent;
	private RelativeLayout 		topBarContainer;
	private RelativeLayout 		shareButtonContainer;
	private String				photoURL;
	private String				photoName;
	/**
	 * Set only by a successful download, so it stays null until then and after a failed one.
	 */
	private Uri                 photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Initialize general information
		super.onCreate(savedInstanceState);
		instance = this;

		// Android requires window features to be requested before setContentView and throws
		// otherwise, so these two calls must keep this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_media_view_photo);
		// setViews reads photoName and downloadPhoto reads photoURL, so both must be filled before
		// those calls.
		extractParametersFromIntent(); // Important to be the first set

		setViews();
		setTopBarComponent();

		downloadPhoto();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Part 1: Initialize interfaces and set its values
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private void extractParametersFromIntent()
	{
		this.photoURL = getIntent().getStringExtra(EventsManager.INTENT_EXTRA_LABEL_URL);
		this.photoName = getIntent().getStringExtra(EventsManager.INTENT_EXTRA_LABEL_NAME);
	}

	private void setViews()
	{
		this.mainContainer = (RelativeLayout) this.findViewById(R.id.main_container);

		this.imageView = (SubsamplingScaleImageView) this.findViewById(R.id.imageView);
		if (photoName == null) // without a photo name, touch handling is not used
		{
			this.imageView.doNotUseIsTouchEnabled();
		}
		// Single taps on the image come back through callbackSingleTapGesture.
		this.imageView.setCallback(this);

		this.topBarContainer = (RelativeLayout) this.findViewById(R.id.view_photo_top_bar);

		// shareButtonContainer is looked up only in this branch and stays null when there is no
		// name, so every later use must sit behind the same photoName check.
		if (photoName != null)
		{
			this.shareButtonContainer = (RelativeLayout) this.findViewById(R.id.view_photo_share_button);
			ImageView button = (ImageView) this.shareButtonContainer.findViewById(R.id.button);
			button.setBackgroundResource(R.drawable.share_button);
			shareButtonContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SharedDialogs.showShareSaveAlertDialog(instance, shareSaveAlertListener);
				}
			});
		}
	}

	/**
	 * Copies the downloaded TEMP_FILE_NAME to a file called paramPhotoName on a background
	 * thread. The source name must match the file name passed in downloadPhoto.
	 */
	private void savePhoto(final String paramPhotoName)
	{
		// The copy runs on a new thread to keep file I/O off the main thread; only the result
		// dialog is sent back to it.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File source = ImageUtils.createFileObjectFromFileName(GlobalConstants.TEMP_FILE_NAME);
					File dest = ImageUtils.createFileObjectFromFileName(paramPhotoName);

					// copyFile reports success as a boolean, and the message shown on the UI
					// thread is chosen from it.
					final boolean isSuccess = ImageUtils.copyFile(instance, source, dest);
					instance.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (isSuccess)
							{
								String imageSaved = ApplicationContext.getContext().getResources().getString(R.string.image_saved);
								SharedDialogs.showOkAlertDialog(instance, imageSaved);
							}
							else
							{
								String errorWhenSavingImage = ApplicationContext.getContext().getResources().getString(R.string.error_when_saving_image);
								SharedDialogs.showOkAlertDialog(instance, errorWhenSavingImage);
							}
						}
					});
				}
				catch (Exception e)
				{
					// An exception while creating the file objects or copying is only logged, so
					// neither result dialog appears in that case.
					GlobalUtils.logException(TAG, e);
				}
			}
		}).start();
	}
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Part 2: General data used (internet and device logic)
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private void downloadPhoto()
	{
		// The progress dialog is dismissed first thing in the callback, on both the error path and
		// the success path.
		SharedDialogs.showProgressDialogIosStyleForVideoPlayer(ViewPhotoActivity.this);
		DownloadPhotoAsyncTask downloadPhotoAsyncTask = new DownloadPhotoAsyncTask();
		LoaderCallback callback = new LoaderCallback()
		{
			@Override
			public void callback(LoaderObject object)
			{
				SharedDialogs.dismissDialog();
				if (object.hasError())
				{
					// On error the loader's param carries the error and is logged through
					// toString; the view stays empty and photoUri stays null.
					Log.e(TAG, object.getParam().toString());
				}
				else
				{
					// On success the param is the Uri of the downloaded local file, kept so the
					// share action can use it.
					photoUri = (Uri) object.getParam();
					setImageViewUri(photoUri);
					Log.d(TAG, "photo downloaded");
				}
			}
		};
		// TEMP_FILE_NAME is the local file that savePhoto later copies from.
		downloadPhotoAsyncTask.execute(callback, photoURL, GlobalConstants.TEMP_FILE_NAME, true);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Part 3: General UI setups and functionality
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private void setTopBarComponent()
	{
		this.topBarComponent = new TopBarComponent(this, mainContainer);
		this.topBarComponent.setListenerBackButton();
	}

	private void setImageViewUri(final Uri uri)
	{
		// runOnUiThread runs at once when already on the main thread and posts otherwise, so this
		// works whichever thread the loader calls back on.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				imageView.setImageUri(uri.toString());
			}
		});
	}

	/**
	 * Receives the choice made in the dialog opened by the share button; dismissing or cancelling
	 * the dialog does nothing.
	 */
	private ShareSaveAlertListener shareSaveAlertListener = new ShareSaveAlertListener() {
		@Override
		public void onDismiss(boolean isCancel) {
		}

		@Override
		public void onOtherButtonClick(int index)
		{
			// The share button shares and the save button saves. Sharing needs
			// photoUri, which is set only after a successful download, so before that it does
			// nothing.
			if (index == SharedDialogs.SHARE_SAVE_SHARE_BUTTON && photoUri != null)
			{
				// The sharing helper takes a list, so the single Uri is wrapped in a one-element
				// list.
				final ArrayList<Uri> photoUriList = new ArrayList<Uri>();
				photoUriList.add(photoUri);
				GlobalUtils.shareTextAndListOfPhotos(instance, photoUriList, null, GlobalConstants.TEXT_SHARE_TO);
			}
			else if (index == SharedDialogs.SHARE_SAVE_SAVE_BUTTON)
			{
				// photoName is non-null here, because this dialog is only reachable through the
				// share button, which is wired only when a name was given.
				savePhoto(photoName);
			}
		}
	};

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Part 4: General classes and subclasses
	// //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void callbackSingleTapGesture(final boolean isActive)
	{
		// Without a name the share button was never looked up, so taps change nothing.
		if (photoName != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// An active tap state hides the top bar and share button for an unobstructed
					// view; an inactive one brings them back.
					if (isActive)
					{
						topBarContainer.setVisibility(RelativeLayout.GONE);
						shareButtonContainer.setVisibility(RelativeLayout.GONE);
					}
					else
					{
						topBarContainer.setVisibility(RelativeLayout.VISIBLE);
						shareButtonContainer.setVisibility(RelativeLayout.VISIBLE);
					}
				}
			});
		}
	}
	@Override
	public void onBackPressed()
	{
		// Back simply closes the photo screen.
		this.finish();
	}
};
