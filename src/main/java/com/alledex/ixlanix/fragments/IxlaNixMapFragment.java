/*
 * Shows the rows of a Parse table as markers on a Google map, with an info window that offers
 * directions. customOnCreateView prepares strings, tinted icons and a MapFragment in
 * map_container. Each onResume runs loadMapPoints, which takes the table's points from a static
 * cache or queries Parse. setUpMapIfNeeded then clears the map, adds one marker per point and
 * moves the camera to fit them once the map has loaded.
 */
package com.alledex.ixlanix.fragments;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alledex.common.ApplicationContext;
import com.alledex.common.GlobalUtils;
import com.alledex.common.ImageUtils;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.cydero.fontain.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IxlaNixMapFragment extends BaseFragment {

	private static final String TAG = IxlaNixMapFragment.class
			.getCanonicalName();
	/**
	 * Box around all current points, rebuilt by setUpList; it is null when there are no points,
	 * which skips the camera move.
	 */
	private LatLngBounds bounds = null;

	private boolean hasLoadedOnce  = false;

	private MapFragment mMapFragment;
	private GoogleMap mGoogleMap;
	private FragmentManager mFragmentManager;

	private List<ParseMap> mapPoints;

	/**
	 * Point lists keyed by table name and shared by all instances; a cached empty list still
	 * counts as loaded, so a table with no rows is not queried again.
	 */
	private static HashMap<String, List<ParseMap>> mapCache = new HashMap<String, List<ParseMap>>();
	/**
	 * The last inflated root view, reused by later instances in the same activity.
	 */
	private static ViewGroup mStaticRootView = null;

	private String preconfirmationPopup;

	private Bitmap markerIconBitmap;
	private BitmapDescriptor markerIconBitmapDescriptor;
	private Bitmap markerInfoWindowIconBitmap;
	private BitmapDescriptor markerInfoWindowIconBitmapDescriptor;
	private MyInfoWindowAdapter myInfoWindowAdapter = null;

	private CameraUpdate mCameraUpdate;

	/**
	 * Replaces the base implementation without calling it, so BaseFragment's dialog dismissal and
	 * timing don't happen here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;

		// Must come after mInflater is set, because the adapter's field initializer inflates with
		// it.
		if (myInfoWindowAdapter == null) {
			myInfoWindowAdapter = new MyInfoWindowAdapter();
		}

		// parentActivity is set in onCreate, which runs before this; a root view from another
		// activity is not reused, so a fresh one is inflated and becomes the shared one.
		if (mStaticRootView == null || mStaticRootView.getContext() != parentActivity) {
			mRootView = (ViewGroup) mInflater.inflate(mLayoutId, container,
					false);
			mStaticRootView = mRootView;
		} else {
			mRootView = mStaticRootView;

		}

		customOnCreateView();

		return mRootView;

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void customOnCreateView() {

		setStrings();
		createCustomIcons();
		setMap();
	}
	
	private void setInfoWindowAdapter() {
		mGoogleMap.setInfoWindowAdapter(myInfoWindowAdapter);
	}

	private void createCustomIcons() {

		// Passes the drawable's original color and the app's main color to ImageUtils; the results
		// become the marker icon descriptor and the bitmap shown in the info window.
		int originalColor = Color.parseColor("#33B5E5");
		int newColor = GlobalSharedData.MAIN_COLOR;
		markerIconBitmap = ImageUtils.createBitmapAndReplaceColor(
				parentActivity, R.drawable.marker_icon, originalColor, newColor);
		markerIconBitmapDescriptor = BitmapDescriptorFactory
				.fromBitmap(markerIconBitmap);

		newColor = GlobalSharedData.MAIN_COLOR;
		markerInfoWindowIconBitmap = ImageUtils.createBitmapAndReplaceTransparency(parentActivity, R.drawable.marker_title_icon, newColor);
		markerInfoWindowIconBitmapDescriptor = BitmapDescriptorFactory
				.fromBitmap(markerInfoWindowIconBitmap);

	}

	/**
	 * Builds a "latitude,longitude" string, e.g. 48.85 and 2.35 give "48.85,2.35", and hands it to
	 * GlobalUtils as the destination.
	 */
	private void openGetDirectionsMap(final LatLng latLng) {
		String destinationAddress = latLng.latitude + "," + latLng.longitude;
		GlobalUtils.openGetDirectionsMap(parentActivity, destinationAddress);

	}

	/**
	 * Reuses a MapFragment already in map_container of the activity's FragmentManager and creates
	 * one only when none is found there.
	 */
	private void setMap() {
		mFragmentManager = parentActivity.getFragmentManager();
		mMapFragment = (MapFragment) mFragmentManager
				.findFragmentById(R.id.map_container);

		if (mMapFragment == null) {
			// Create the MapFragment
			mMapFragment = MapFragment.newInstance();
			mFragmentManager.beginTransaction()
					.replace(R.id.map_container, mMapFragment).commit();

		}

	}

	private void setStrings() {

		preconfirmationPopup = ApplicationContext.getContext().getResources().getString(
				R.string.map_screen_preconfirmation_popup);

	}

	private void loadMapPoints() {
		// A missing key means the table hasn't loaded yet; the callback dismisses the progress
		// dialog whatever the outcome.
		if (mapCache.get(getTableName()) == null) {

			SharedDialogs.showProgressDialogIosStyle(parentActivity);

			ParseQuery<ParseObject> query = ParseQuery.getQuery(getTableName());
			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> mapPointList, ParseException e) {
					SharedDialogs.dismissDialog();

					// On failure nothing is cached, so the next onResume queries again.
					if (e != null) {
						SharedDialogs.showAlertDialogOnParseException(parentActivity, "loadMapPoints", e);
					} else {
						Log.d(TAG, "loaded Map Points");

						mapPoints = new ArrayList<ParseMap>();
						for (ParseObject mapPoint : mapPointList) {
							ParseMap cell = new ParseMap(mapPoint);
							mapPoints.add(cell);

						}

						mapCache.put(getTableName(), mapPoints);
						setUpMapIfNeeded();
					}
				}
			});

		} else {
			mapPoints = mapCache.get(getTableName());
			// Posted, so that a map fragment committed in setMap has its view and map first.
			mRootView.post(new Runnable() {
				public void run() {
					setUpMapIfNeeded();
				}
			});
		}

	}

	/**
	 * Obtains the map from the map fragment if not done yet and, when it is
	 * available, sets the info window adapter and sets up the map.
	 */
	public void setUpMapIfNeeded() {
		// getMap can return null while the map is not ready; the field then stays null and no
		// markers are drawn this time, and a later call tries again.
		if (mGoogleMap == null) {
			// Try to obtain the map from the MapFragment.
			mGoogleMap = mMapFragment.getMap();

		}

		if (mGoogleMap != null) {
			setInfoWindowAdapter();
			setUpMap();
		}
	}

	private void setUpList() {

		bounds = null;
		if (mapPoints != null && mapPoints.size() > 0) {

			// Adds markers on the mGoogleMap
			LatLngBounds.Builder builder =

			new LatLngBounds.Builder();
			for (ParseMap point : mapPoints) {

				LatLng ll = new LatLng(point.getLatitude(), point.getLongitude());
				builder.include(ll);

				mGoogleMap.addMarker(new MarkerOptions().position(ll)
						.title(point.getName()).icon(markerIconBitmapDescriptor));

				// The listener is set on the map rather than on a marker; it reads the clicked
				// marker's position, and Yes in the confirmation opens directions there.
				mGoogleMap
						.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							public void onInfoWindowClick(final Marker marker) {
								SharedDialogs
										.showYesNoAlertDialog(
												parentActivity,
												preconfirmationPopup,
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														openGetDirectionsMap(marker
																.getPosition());

													}
												});

							}
						});

			}
			bounds = builder.build();
		}

		if (bounds != null) {
			
			// Uses 100 px of padding around the bounds. This form needs the map to be laid out,
			// so before the map has loaded once the move is left to onMapLoaded.
			mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
			if (hasLoadedOnce) {
				mGoogleMap.animateCamera(mCameraUpdate);
			}
			
		}
		
		// Registered on every setup, so the first load sets hasLoadedOnce and animates to whatever
		// bounds the latest setup left.
		mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				hasLoadedOnce = true;
				if (bounds != null) {
					mGoogleMap.animateCamera(mCameraUpdate);
				}
			}
		});

	}

	private void setUpMap() {
		// clear removes the markers of an earlier setup before setUpList adds the current ones,
		// since each onResume runs this again.
		mGoogleMap.setMyLocationEnabled(true);

		mGoogleMap.clear();

		Log.d(TAG, "mGoogleMap.getCameraPosition() = " + mGoogleMap.getCameraPosition().toString());

		setUpList();

	}

	@Override
	public void onResume() {
		super.onResume();
		loadMapPoints();
	}

	/**
	 * Supplies the whole window for a marker: getInfoWindow fills one view, inflated once per
	 * adapter, with the tinted icon and the marker's title. getInfoContents is not consulted
	 * because getInfoWindow never returns null.
	 */
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View v = mInflater.inflate(R.layout.custom_info_window,
				null);

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {

			final ImageView icon = (ImageView) v.findViewById(R.id.icon);
			icon.setImageBitmap(markerInfoWindowIconBitmap);

			final String title = marker.getTitle();

			FontTextView textViewTitle = (FontTextView) v
					.findViewById(R.id.title);
			textViewTitle.setText(title);

			return v;
		}
	}
	

}
