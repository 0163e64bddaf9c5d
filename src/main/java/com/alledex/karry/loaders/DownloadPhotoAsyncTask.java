/*
 * Downloads a file from a URL on a background thread into a folder on external storage, then hands
 * the outcome to a LoaderCallback on the UI thread. doInBackground takes its inputs from the
 * execute arguments, and downloadFile sets mFileUri only after the whole file is written. The
 * result is wrapped in a LoaderObject: the file Uri on success, or an error flag with a message
 * when an IOException left mFileUri null.
 */
package com.alledex.karry.loaders;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.alledex.common.GlobalConstants;
import com.alledex.common.Log;
import com.alledex.ixlanix.ClientConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadPhotoAsyncTask extends AsyncTask
{
	private final static String TAG = DownloadPhotoAsyncTask.class.getCanonicalName();

	private LoaderCallback mLoaderCallback;
	private String mURL;
	private String mFileName = null;
	private boolean mKeepFile;
	private Uri mFileUri = null;

	private LoaderObject mLoaderObject;
	
	@Override
	protected Object doInBackground( Object[] params )
	{
		Log.d( TAG, "doInBackground" );

		// Arguments must come in this order: callback, URL, file name, then the keep flag as a
		// Boolean; a null flag fails on unboxing.
		mLoaderCallback = (LoaderCallback) params[ 0 ];
		mURL = (String) params[ 1 ];
		mFileName = (String) params[ 2 ];
		mKeepFile = (Boolean) params[ 3 ];

		downloadFile();

		if( mFileUri != null )
		{
			mLoaderObject = new LoaderObject();
			mLoaderObject.setParam( mFileUri );
		}
		else
			createLoaderObjectError( "Could not download photo" );

		// The result travels in mLoaderObject, not in this return value.
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) 
	{
		Log.d(TAG, "onPostExecute");
		//After everything, load object over here, with mLoaderObject
		mLoaderCallback.callback( mLoaderObject );
	}


	private void downloadFile() 
	{

			String DownloadUrl = mURL;
			// Without mKeepFile, every download goes to the same temporary name and overwrites the
			// previous file, and mFileName is ignored.
			String DownloadFileName = GlobalConstants.NEW_TEMP_FILE_NAME ;
			if( mKeepFile )
				DownloadFileName = mFileName;

			try
			{
				File root = Environment.getExternalStorageDirectory();

				File dir = new File (root.getAbsolutePath() + ClientConstants.SD_CARD_FOLDER);
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				URL url = new URL(DownloadUrl);

				File file = new File(dir, DownloadFileName);

				long startTime = System.currentTimeMillis();
				Log.d("DownloadManager", "download begining");
				Log.d("DownloadManager", "download url:" + url);
				Log.d("DownloadManager", "downloaded file name:" + DownloadFileName);

				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();

				/*
				 * Define InputStreams to read from the URLConnection.
				 */
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read(-1).
				 */
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				// Reads one byte at a time into a buffer that starts at 5000 bytes and grows as
				// needed.
				int current = 0;
				try {
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bis.close();
				}


				/* Write the bytes read to the file. */
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
				// Whole seconds by integer division, so an 1800 ms download logs 1.
				Log.d("DownloadManager", "download ready in"
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ " sec");

				mFileUri = Uri.fromFile(file);

			}
			catch( IOException e )
			{
				Log.d("DownloadManager", "Error: " + e);
			}
	}

	private void createLoaderObjectError( String pMessage ) 
	{
		mLoaderObject = new LoaderObject();
		mLoaderObject.setHasError( true );

		mLoaderObject.setParam( pMessage );
	}
}
