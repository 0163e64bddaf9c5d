/*
 * Base class for the app's fragments. It inflates a layout chosen by setParameters, logs each
 * lifecycle step under the subclass's getFragmentName, and times view creation. From onCreate
 * until onDestroy it listens for local broadcasts of GlobalConstants.LOCAL_EVENT and passes their
 * "param" extra to the eventReceived hook. Subclasses fill in customOnCreateView and read
 * getTableName.
 */
package com.alledex.ixlanix.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alledex.common.GlobalConstants;
import com.alledex.common.Log;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.R;
import com.cydero.fontain.views.FontTextView;

public abstract class BaseFragment extends Fragment {
	private static final String TAG = BaseFragment.class.getCanonicalName();
	private static final String LOGGER_TAG = BaseFragment.class.getCanonicalName();
	/**
	 * Forwards the string extra under "param" to eventReceived; an intent without that extra
	 * passes null.
	 */
	private BroadcastReceiver mLocalEventReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String param = intent.getStringExtra("param");
			eventReceived(param);
		}
	};
	protected BaseFragment instance = this; 
	/**
	 * Layout resource inflated by onCreateView; it stays 0 until setParameters is called, so
	 * setParameters must come first.
	 */
	protected int mLayoutId;
	protected ViewGroup mRootView;
	protected Activity parentActivity;
	protected LayoutInflater mInflater;
	protected ViewGroup actionBarView;

	private String title;
	private String tableName;

	/**
	 * Start times in milliseconds for two independent stopwatches: the main one brackets
	 * onCreateView, and the sub one is free for subclasses.
	 */
	private long mMainCounterStartTime;
	private long mSubCounterStartTime;

	protected void customOnCreateView() {
		
	}
	
	/**
	 * Dismisses any shared dialog still showing, then times inflation plus the customOnCreateView
	 * hook, so the logged difference covers both.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(LOGGER_TAG, getFragmentName() + ", onCreateView");
		SharedDialogs.dismissDialog();
		startMainCounter();
		mInflater = inflater;
		
		// inflate layout
		mRootView = (ViewGroup) mInflater.inflate(mLayoutId, container, false);
		
		customOnCreateView();
		logMainCounter();

		return mRootView;
	}
	
	public abstract String getFragmentName();

	public void setParameters(int layoutId, String title, String tableName) {
		mLayoutId = layoutId;
		this.title = title;
		this.tableName = tableName;
	}
	
	/**
	 * The given view must contain action_bar_right_button, which is hidden here; without it
	 * findViewById gives null and setVisibility throws.
	 */
	public void setActionBarView(ViewGroup actionBarView) {
		this.actionBarView = actionBarView;
		FontTextView right = (FontTextView) actionBarView
				.findViewById(R.id.action_bar_right_button);
		right.setVisibility(View.GONE);
	}
	
	public void startMainCounter() {
		mMainCounterStartTime = System.currentTimeMillis();
	}
	
	public void logMainCounter() {
		long difference = (System.currentTimeMillis() - mMainCounterStartTime);
		Log.d(LOGGER_TAG, getFragmentName() + ", main counter difference = "
				+ difference);
	}

	public void startSubCounter() {
		mSubCounterStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Measures from the last startSubCounter call; the tag only labels the log line, e.g. "query
	 * sub counter difference = 250".
	 */
	public void logSubCounter(String tag) {
		long difference = System.currentTimeMillis() - mSubCounterStartTime;
		Log.d(LOGGER_TAG, getFragmentName() + ", " + tag + " sub counter difference = "
				+ difference);
	}
	
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(LOGGER_TAG, getFragmentName() + ", onAttach");
	}

	/**
	 * The activity is cached before registering, because the receiver is registered and later
	 * unregistered through the LocalBroadcastManager of parentActivity.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = getActivity();
		registerLocalEventReceiver();
		
		Log.d(LOGGER_TAG, getFragmentName() + ", onCreate");
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOGGER_TAG, getFragmentName() + ", onActivityCreated");
	}

	public void onStart() {
		super.onStart();
		Log.d(LOGGER_TAG, getFragmentName() + ", onStart");
	}
	
	public void onResume() {
		super.onResume();
		Log.d(LOGGER_TAG, getFragmentName() + ", onResume");
	}

	public void onPause() {
		super.onPause();
		Log.d(LOGGER_TAG, getFragmentName() + ", onPause");
	}

	public void onStop() {
		super.onStop();
		Log.d(LOGGER_TAG, getFragmentName() + ", onStop");
	}

	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate, so events stop reaching eventReceived once the
		// fragment is destroyed.
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(mLocalEventReceiver);
		Log.d(LOGGER_TAG, getFragmentName() + ", onDestroy");
	}

	public void onDestroyView() {
		super.onDestroyView();
		Log.d(LOGGER_TAG, getFragmentName() + ", onDestroyView");
	}
	
	private void registerLocalEventReceiver() {
		LocalBroadcastManager.getInstance(parentActivity).registerReceiver(mLocalEventReceiver, 
			    new IntentFilter(GlobalConstants.LOCAL_EVENT));
	}
	
	protected void eventReceived(String param) {
		
	}

	protected String getTableName() {
		return tableName;
	}


	
}
