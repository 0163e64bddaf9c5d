/*
 * Builds a booking form from records fetched from a Parse table, then sends the entered values by
 * email through a Parse cloud function. loadObjects either reuses the static per-table cache or
 * queries the table sorted by "Order", and in both cases hands off to inflateScreen, which on the
 * UI thread adds one row per record plus a separator, then wires the send button. Every input row
 * is recorded in globalElements in display order, and validation, email text, focus chaining and
 * reset all walk that list. Location and date rows store the clicked view in globalView so that
 * eventReceived can later write the chosen value into it.
 */
package com.alledex.ixlanix.booking;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alledex.common.ApplicationContext;
import com.alledex.common.DateUtils;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseBooking;
import com.alledex.ixlanix.fragments.BaseFragment;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.cydero.fontain.views.FontEditText;
import com.cydero.fontain.views.FontTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookingFragment extends BaseFragment  {

	private static final String TAG = BookingFragment.class.getCanonicalName();

	// booking lists already loaded, keyed by table name
	private static HashMap<String, List<ParseBooking>> bookingCache = new HashMap<String,List<ParseBooking>>();
	/**
	 * Either a freshly built list or the very list object held in bookingCache, so changes to its
	 * items are seen by later loads of the same table.
	 */
	private List<ParseBooking> globalListFromServer = null;
	
	/**
	 * Input rows in display order, rebuilt by each inflateList; separators are not included, so an
	 * index here can differ from the record index passed to the inflate methods.
	 */
	List<BookingComponentElement>  globalElements;
	
	// views and layouts
	private LinearLayout mMainLinearLayoutContainer;

	/**
	 * Target for the next eventReceived; only one pending location or date row can be tracked, the
	 * last one clicked.
	 */
	View globalView;

	// strings
	private String strClickToEditText;
	private String strEmailSent;
	private String strInternetConnectionIssue;
	private String strNextFieldsAreMandatory;
	private String strPleaseFillInAllOfTheRequiredFields;

	// sizes
	private int textHeightInPixels;
	private int longTextHeightInPixels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_booking, container, false);
		mRootView = (ViewGroup) rootView;

		// setResources must run before loadObjects, because inflation adds rows to the container
		// and sizes them with the heights it reads.
		setResources();
		loadObjects();

		return rootView;
	}

	private void setResources() {
		mMainLinearLayoutContainer = (LinearLayout) mRootView.findViewById(R.id.main_linear_layout_container);
		LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mMainLinearLayoutContainer.setLayoutParams(linearLayoutParams);

		strClickToEditText = ApplicationContext.getContext().getResources().getString(R.string.click_to_edit_text);
		strEmailSent = ApplicationContext.getContext().getResources().getString(R.string.email_sent);
		strInternetConnectionIssue = ApplicationContext.getContext().getResources().getString(R.string.internet_connection_issue);
		strNextFieldsAreMandatory = ApplicationContext.getContext().getResources().getString(R.string.next_fields_are_mandatory);
		strPleaseFillInAllOfTheRequiredFields = ApplicationContext.getContext().getResources().getString(R.string.please_fill_in_all_of_the_required_fields);
		
		// Text, number, location, date and scroll menu rows use the first height; only long text
		// rows use the second.
		textHeightInPixels = ApplicationContext.getContext().getResources().getDimensionPixelOffset(R.dimen.booking_text_height);
		longTextHeightInPixels = ApplicationContext.getContext().getResources().getDimensionPixelOffset(R.dimen.booking_long_text_height);
	}
	
	private void inflateScreen() {
		// loadObjects can call this from the Parse callback, so view work is posted to the UI
		// thread; inflateBottomComponent runs last so its focus request on the button wins over
		// the first-field focus set by inflateList.
		parentActivity.runOnUiThread(new Runnable() {
			public void run() {
				inflateList();
				inflateBottomComponent();
			}
		});
	}

	protected void loadObjects() {
		// Cache miss shows a progress dialog and queries the server; a hit inflates straight from
		// memory with no network call.
		if (bookingCache.get(getTableName()) == null) {
			SharedDialogs.showProgressDialogIosStyle(parentActivity);
			ParseQuery<ParseObject> query = ParseQuery.getQuery(getTableName());
			query.orderByAscending("Order");
			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> list, ParseException e) {
					SharedDialogs.dismissDialog();
					if (e != null) {
						// On error nothing is cached or inflated, so the next loadObjects for this
						// table queries again.
						SharedDialogs.showAlertDialogOnParseException(parentActivity, "loadObjects", e);
					} else {
						Log.d(TAG, "loaded ParseBooking list");
						globalListFromServer = new ArrayList<ParseBooking>();
						for (ParseObject parseObject : list) {
							ParseBooking parseBooking = new ParseBooking(parseObject);
							globalListFromServer.add(parseBooking);
						}
						bookingCache.put(getTableName(), globalListFromServer);
						inflateScreen();
					}
				}
			});
		} else {
			globalListFromServer = bookingCache.get(getTableName());
			inflateScreen();
		}
	}

	private void inflateComponentScrollMenu(ParseBooking parseBooking, int id) {
		View component = mInflater.inflate(R.layout.component_booking_scrollmenu, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, textHeightInPixels);
		component.setLayoutParams(layoutParams);
		FontTextView label = (FontTextView) component.findViewById(R.id.label);
		label.setText(parseBooking.getTitle());
		label.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
		Spinner spinner = (Spinner) component.findViewById(R.id.spinner);
		// Puts an empty first entry in front so the spinner starts with no choice; a list whose
		// first entry is already empty is left alone, so a list that is inflated again does not
		// gain a second blank.
		if (parseBooking.getScrollMenu().get(0).length() > 0) {
			parseBooking.getScrollMenu().add(0, "");
		}
		ScrollMenuAdapter<String> adapter = new ScrollMenuAdapter<String>(parentActivity,parseBooking.getScrollMenu());
		spinner.setAdapter(adapter);
		BookingComponentElement componentElement = new BookingComponentElement(parseBooking, spinner);
		globalElements.add(componentElement);
		mMainLinearLayoutContainer.addView(component);
	}
 
	private void inflateComponentText(ParseBooking parseBooking, int id) {
		View component = mInflater.inflate(R.layout.component_booking_text, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, textHeightInPixels);
		component.setLayoutParams(layoutParams);
		FontTextView label = (FontTextView) component.findViewById(R.id.label);
		label.setText(parseBooking.getTitle());
		label.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
		FontEditText valueEditText = (FontEditText) component.findViewById(R.id.value);
		valueEditText.setHint(parseBooking.getTitle());
		// The tag is the field's position in globalElements, where requestFocus looks for the next
		// element.
		valueEditText.setTag(new Integer(globalElements.size()));
		// Next or Done on the keyboard moves focus to the following row through requestFocus.
		valueEditText.setOnEditorActionListener(editorActionListenerTextView);
		BookingComponentElement componentElement = new BookingComponentElement(parseBooking, valueEditText);
		globalElements.add(componentElement);
		mMainLinearLayoutContainer.addView(component);
	}

	private void inflateComponentLongText(ParseBooking parseBooking, int id) {
		View component = mInflater.inflate(R.layout.component_booking_longtext, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, longTextHeightInPixels);
		component.setLayoutParams(layoutParams);
		FontTextView label = (FontTextView) component.findViewById(R.id.label);
		label.setText(parseBooking.getTitle());
		label.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
		FontEditText valueEditText = (FontEditText) component.findViewById(R.id.value);
		// Long text rows show the shared click-to-edit hint instead of the title and get no tag or
		// editor listener, so they take no part in Next/Done focus chaining.
		valueEditText.setHint(strClickToEditText);
		BookingComponentElement componentElement = new BookingComponentElement(parseBooking, valueEditText);
		globalElements.add(componentElement);
		mMainLinearLayoutContainer.addView(component);
	}

	private void inflateComponentNumber(ParseBooking parseBooking, int id) {
		View component = mInflater.inflate(R.layout.component_booking_number, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, textHeightInPixels);
		component.setLayoutParams(layoutParams);
		FontTextView label = (FontTextView) component.findViewById(R.id.label);
		label.setText(parseBooking.getTitle());
		label.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
		FontEditText valueEditText = (FontEditText) component.findViewById(R.id.value);
		// Number rows get no tag or editor listener either, unlike text rows.
		valueEditText.setHint(parseBooking.getTitle());
		BookingComponentElement componentElement = new BookingComponentElement(parseBooking, valueEditText);
		globalElements.add(componentElement);
		mMainLinearLayoutContainer.addView(component);
	}

	private void inflateComponentLocation(ParseBooking parseBooking, final int id) {
		View component = mInflater.inflate(R.layout.component_booking_location, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, textHeightInPixels);
		component.setLayoutParams(layoutParams);
		FontTextView label = (FontTextView) component.findViewById(R.id.label);
		label.setText(parseBooking.getTitle());
		label.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
		FontTextView valueTextView = (FontTextView) component.findViewById(R.id.value);
		valueTextView.setHint(parseBooking.getTitle());
		// The id sent to the address search activity is this record's index in the server list;
		// the chosen address comes back through eventReceived into globalView.
		valueTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				globalView = view;
				EventsManager.startAddressSearchActivity(parentActivity, id);
			}
		});
		BookingComponentElement componentElement = new BookingComponentElement(parseBooking, valueTextView);
		globalElements.add(componentElement);
		mMainLinearLayoutContainer.addView(component);
	}

	/**
	 * Formats the picked date for the booking and routes it through eventReceived into the last
	 * clicked date row; cancelling leaves that row unchanged.
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			eventReceived(DateUtils.getStringFromDateForBooking(date));
		}

		@Override
		public void onDateTimeCancel() {
		}
	};
	
	private void inflateComponentDate(ParseBooking parseBooking, final int id) {
		// Date rows reuse the location layout; only the click handler differs, opening a picker
		// that starts at the current date and time.
		View component = mInflater.inflate(R.layout.component_booking_location, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, textHeightInPixels);
		component.setLayoutParams(layoutParams);
		FontTextView label = (FontTextView) component.findViewById(R.id.label);
		label.setText(parseBooking.getTitle());
		label.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
		FontTextView valueTextView = (FontTextView) component.findViewById(R.id.value);
		valueTextView.setHint(parseBooking.getTitle());
		// Handle a click on the edit text
		valueTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	globalView = view;
            	new SlideDateTimePicker.Builder(parentActivity.getFragmentManager())
                .setListener(listener)
                .setInitialDate(new Date())
                .build()
                .show();
            }
        });
		BookingComponentElement componentElement = new BookingComponentElement(parseBooking, valueTextView);
		globalElements.add(componentElement);
		mMainLinearLayoutContainer.addView(component);
	}
	
	// separator
	private void inflateComponentSeparator() {
		View separatorComponent = mInflater.inflate(R.layout.component_booking_separator, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		separatorComponent.setLayoutParams(layoutParams);
		mMainLinearLayoutContainer.addView(separatorComponent);
	}

	private void inflateList() {
		globalElements = new ArrayList<BookingComponentElement>();
		// Records matching none of the categories add no input row but still get a separator.
		for (int i = 0; i < globalListFromServer.size(); i++) {
			ParseBooking parseBooking = globalListFromServer.get(i);
			if (parseBooking.isCategoryText()) {
				inflateComponentText(parseBooking, i);
			} else if (parseBooking.isCategoryNumber()) {
				inflateComponentNumber(parseBooking, i);
			} else if (parseBooking.isCategoryLongText()) {
				inflateComponentLongText(parseBooking, i);
			} else if (parseBooking.isCategoryLocation()) {
				inflateComponentLocation(parseBooking, i);
			} else if (parseBooking.isCategoryDateTime()) {
				inflateComponentDate(parseBooking, i);
			} else if (parseBooking.isCategoryScrollMenu()) {
				inflateComponentScrollMenu(parseBooking, i);
			}
			inflateComponentSeparator();
		}
		// Passing -1 focuses element 0 when any row exists; for three elements, -1 < 2 so get(0)
		// gets focus.
		requestFocus(-1);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	protected void eventReceived(final String param) {
		// Posted to the UI thread because results may arrive from other threads; it writes into
		// whichever row was clicked last.
		parentActivity.runOnUiThread(new Runnable() {
			public void run() {
				FontTextView v = (FontTextView) globalView;
				v.setText(param);
			}
		});
	}

	OnEditorActionListener editorActionListenerTextView = new OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The tag is only set on text rows, giving the position to advance from.
			final Integer index = (Integer) v.getTag();
			boolean handled = false;
			if ((actionId == EditorInfo.IME_ACTION_NEXT)
					|| (actionId == EditorInfo.IME_ACTION_DONE)) {
				requestFocus(index);
				handled = true;
			}
			// Returning false for other actions lets the default editor handling proceed.
			return handled;
		}
	};

	/**
	 * Builds a comma-separated list of titles of mandatory rows left empty, for example "Name,
	 * Phone"; an empty string means the form may be sent.
	 */
	private String getEmptyMandatoryFields() {
		StringBuilder result = new StringBuilder();
		for (BookingComponentElement bookingComponentElement : globalElements) {
			if (bookingComponentElement.isMandatory() && bookingComponentElement.hasEmptyText()) {
				if (result.length() > 0) {
					result.append(", ");
				}
				result.append(bookingComponentElement.getTitle());
			}
		}
		return result.toString();
	}

	private void requestFocus(int index) {
		// Moves focus to the element after index; with four elements, index 2 focuses element 3,
		// while index 3 is the last and nothing happens.
		if (index < globalElements.size() - 1) {
			globalElements.get(index + 1).getView().requestFocus();
		}
	}

	private void inflateBottomComponent() {
		View reserverButton = mRootView.findViewById(R.id.booking_reserver_button);
		FontTextView text = (FontTextView) mRootView.findViewById(R.id.reserver_text);
		text.setText(ApplicationContext.getContext().getResources().getString(R.string.envoyer));
		reserverButton.setVisibility(View.VISIBLE);
		reserverButton.setBackgroundColor(GlobalSharedData.MAIN_COLOR);
		reserverButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String emptyMandatoryFields = getEmptyMandatoryFields();
				// The alert joins the mandatory-fields message, the missing titles and the
				// please-fill-in message into one sentence.
				if (emptyMandatoryFields.length() > 0) {
					SharedDialogs.showOkAlertDialog(parentActivity, 
							strNextFieldsAreMandatory + " " + emptyMandatoryFields + ". " + strPleaseFillInAllOfTheRequiredFields );
				} else {
					// The progress dialog shown here is dismissed inside the sendBookingEmail
					// callback, on success or failure.
					SharedDialogs.showProgressDialogIosStyle(parentActivity);
					String email = createEmail();
					sendBookingEmail(email);
				}
			}
		});
		reserverButton.requestFocus();
	}

	private String createEmail() {
		// One line per element from getEmailLine, each followed by a newline, in display order.
		StringBuilder result = new StringBuilder();
		for (BookingComponentElement bookingComponentElement : globalElements) {
			result.append(bookingComponentElement.getEmailLine());
			result.append("\n");
		}
		return result.toString();
	}

	private void sendBookingEmail(String message) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("subject", "Demande de réservation");
		// The recipient is the support address from the global settings.
		params.put("to", GlobalSharedData.globalSettings.getEmailSupport());
		params.put("from", "no-reply@booking.example");
		params.put("message", message);
		// Any exception shows the connection message whatever its cause, and the entered values
		// are kept; only success resets the form.
		ParseCloud.callFunctionInBackground("sendBookingEmail", params,
				new FunctionCallback<String>() {
					public void done(String response, ParseException exception) {
						SharedDialogs.dismissDialog();
						Log.d(TAG, "sendBookingEmail response = " + response);
						if (exception == null) {
							SharedDialogs
									.showOkAlertDialog(parentActivity, strEmailSent);
							resetElements();
						} else {
							SharedDialogs.showOkAlertDialog(parentActivity,
									strInternetConnectionIssue);
						}
					}
				});
	}

	/**
	 * Wraps the given list without copying it, so entries added to that list show up in the
	 * spinner; item ids are simply positions.
	 */
	public class ScrollMenuAdapter<T> extends BaseAdapter
			implements SpinnerAdapter {

		private List<T> list;
		private Activity activity;

		public ScrollMenuAdapter(Activity activity, List<T> list) {
			this.activity = activity;
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View spinView;
			// Reuses convertView when the spinner supplies one and only inflates a new row
			// otherwise.
			if (convertView == null) {
				spinView = activity.getLayoutInflater().inflate(R.layout.booking_simple_spinner_dropdown_item, null);
			} else {
				spinView = convertView;
			}

			FontTextView t1 = (FontTextView) spinView.findViewById(R.id.text1);
			t1.setText(list.get(position).toString());

			return spinView;
		}
	}

	private void resetElements() {
		// Called from the Parse callback, so the reset of each row's text and hint is posted to
		// the UI thread.
		parentActivity.runOnUiThread( new Runnable() {
			public void run() {
				for (BookingComponentElement bookingComponentElement : globalElements) {
					bookingComponentElement.resetTextAndSetHint();
				}
			}
		});
	}
	
}
