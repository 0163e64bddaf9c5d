/*
 * Lists the user's saved payment cards, marks the selected one and lets the user select or delete
 * a card. getView reuses rows through ViewHolder, binding each to a card map read by the keys
 * "id", "brand" and "last4", and shades the row gray when its id matches the selected card id. A
 * row tap, after confirmation, makes that card selected, broadcasts a local event and refreshes. A
 * delete tap, after confirmation, sends the card delete request and on success removes the card
 * from the list, picks a new selected card, refreshes and calls the save callback. The list,
 * adapter instance, strings, callback and icon are static, so the most recently constructed
 * adapter and the last set callback serve every holder.
 */
package com.alledex.ixlanix.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alledex.common.ApplicationContext;
import com.alledex.common.GlobalConstants;
import com.alledex.common.ImageUtils;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.IxlaNixApplication;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.cydero.fontain.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CardListAdapter extends ArrayAdapter<HashMap<String, Object>>
{
	private static final String	TAG	 = CardListAdapter.class.getCanonicalName();
	protected Context			context;
	protected int				layoutResourceId;
	/**
	 * Static so the static ViewHolder listeners can remove deleted cards from it; each new adapter
	 * replaces it with the list it was given.
	 */
	protected static ArrayList<HashMap<String, Object>> data;
	protected Activity			parentActivity;
	private static String		strAreYouSureYouWantToDeleteThisCard;
	private static String		strChangeSelectedCard;
	/**
	 * Lets static ViewHolder code call notifyDataSetChanged on the latest adapter.
	 */
	private static CardListAdapter	instance;
	/**
	 * Invoked after a successful delete so the caller can persist the changed card list.
	 */
	private static SaveStripeUserToParse callback;
	/**
	 * Read by findViews when a row is first inflated, so rows created before generateBitmap keep
	 * whatever value was here at that moment.
	 */
	private static Bitmap		closeIconBitmap;

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////////////////////////////

	public CardListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, Object>> data)
	{
		super(context, layoutResourceId, data);
		instance = this;

		this.context = context;
		this.layoutResourceId = layoutResourceId;
		CardListAdapter.data = data;

		strAreYouSureYouWantToDeleteThisCard = ApplicationContext.getContext().getResources().getString(R.string.delete_card);
		strChangeSelectedCard = ApplicationContext.getContext().getResources().getString(R.string.change_selected_card);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Generate bitmap
	// /////////////////////////////////////////////////////////////////////////////////////////////

	public void generateBitmap()
	{
		// Rebuilds the close icon with this orange replaced by the app's main color; it reads
		// parentActivity, so setParentActivity should run first.
		int orange = Color.parseColor("#F8991D");
		int mainColor = GlobalSharedData.MAIN_COLOR;
		closeIconBitmap = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.close_icon, orange, mainColor);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Get view
	// /////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder;

		if (row == null)
		{
			// context must be an Activity, since the inflater is taken from it by cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.row = (RelativeLayout) row;
			holder.findViews();
			// A new holder copies parentActivity once, so later calls to setParentActivity do not
			// reach rows that already exist.
			holder.setParentActivity(parentActivity);
			holder.setListeners();

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}
		HashMap<String, Object> item = data.get(position);

		// Recycled holders are rebound to the item at this position, and the listeners created
		// with the holder read this field at click time, so they act on the current card.
		holder.item = item;

		holder.updateViews();
		// Recomputes isSelected for the new item; the delete listener captures this flag.
		holder.checkIfIsSelected();

		return row;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Auxiliary UI methods
	// /////////////////////////////////////////////////////////////////////////////////////////////

	public void setParentActivity(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}

	public static void setCallback(SaveStripeUserToParse callback)
	{
		CardListAdapter.callback = callback;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Inner class
	// ////////////////////////////////////////////////////////////////////////////////////////

	static class ViewHolder
	{
		HashMap<String, Object> item;
		Activity		 		parentActivity;
		RelativeLayout			row;
		FontTextView			name;
		RelativeLayout			deleteContainer;
		ImageView				deleteIcon;

		boolean isSelected;

		// /////////////////////////////////////////////////////////////////////////////////////////////
		// Auxiliary data
		// /////////////////////////////////////////////////////////////////////////////////////////////

		View.OnClickListener deleteOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedDialogs.showYesNoAlertDialog(parentActivity, strAreYouSureYouWantToDeleteThisCard, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SharedDialogs.dismissDialog();
						SharedDialogs.showProgressDialogIosStyle(parentActivity);

						// The holder may be rebound to another card before the delete completes.
						final HashMap<String, Object> card = item;
						// Like card, the selected flag is captured now because the holder may be
						// rebound before the request answers.
						final boolean cardIsSelected = isSelected;
						// Each card map must carry a String "id"; a missing or non-String value
						// fails here.
						String cardId = (String) item.get("id");

						StripeCalls.callStripeCustomerDeleteCard(StripeUser.getStripeCustomerId(), cardId, new UpdateParentCallback()
						{
							@Override
							public void update(boolean isCancel)
							{
								SharedDialogs.dismissDialog();
								// On isCancel only the progress dialog closes; the list, the
								// selection and the save callback are left untouched.
								if (!isCancel)
								{
									// remove from data
									data.remove(card);

									// The selection is cleared before searchForNewSelectedCard
									// runs on the remaining cards whenever the deleted card was
									// the selected one.
									if (cardIsSelected)
									{
										StripeUser.setSelectedCard(null);
									}

									// searchForNewSelectedCard
									StripeUser.searchForNewSelectedCard(data);

									// Refresh UI
									instance.notifyDataSetChanged();

									// call callback (save user to Parse with changes, etc)
									callback.save();
								}
							}

							@Override
							public void add(boolean isCancel, HashMap<String, Object> item) {
								// nothing
							}
						});

					}
				});
			}
		};

		// /////////////////////////////////////////////////////////////////////////////////////////////
		// Auxiliary listeners
		// /////////////////////////////////////////////////////////////////////////////////////////////

		View.OnClickListener changeSelectedCardOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedDialogs.showYesNoAlertDialog(parentActivity, strChangeSelectedCard, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Selects whichever item the holder is bound to at the moment the user
						// confirms.
						StripeUser.setSelectedCard(item);

						// notify local listeners that a card was selected
						Intent intent = new Intent(GlobalConstants.LOCAL_EVENT);
						intent.putExtra("param", "cardSelected");
						// The "param" value "cardSelected" tells receivers of LOCAL_EVENT which
						// event this is.
						LocalBroadcastManager.getInstance(IxlaNixApplication.instance).sendBroadcast(intent);

						// Refresh UI
						instance.notifyDataSetChanged();
					}
				});
			}
		};

		// /////////////////////////////////////////////////////////////////////////////////////////////
		// Auxiliary Methods
		// /////////////////////////////////////////////////////////////////////////////////////////////

		void checkIfIsSelected()
		{
			String cardId = (String) item.get("id");
			// equals is called on the card's id, so a null selected id simply gives false, while a
			// card without an id throws.
			if (cardId.equals(StripeUser.getSelectedCardId()))
			{
				isSelected = true;
			}
			else
			{
				isSelected = false;
			}
		}

		void findViews()
		{
			this.name = (FontTextView) row.findViewById(R.id.name);
			this.deleteContainer = (RelativeLayout) row.findViewById(R.id.delete_icon_container);
			this.deleteIcon = (ImageView) row.findViewById(R.id.delete_icon);
			this.deleteIcon.setImageBitmap(closeIconBitmap);
		}

		void setListeners()
		{
			this.deleteContainer.setOnClickListener(deleteOnClickListener);
			this.row.setOnClickListener(changeSelectedCardOnClickListener);
		}

		void updateViews()
		{
			// For brand "Visa" and last4 "1234" the row reads "Visa **** **** **** 1234"; a
			// missing key prints as "null".
			this.name.setText(item.get("brand") + " **** **** **** " + item.get("last4"));

			// Check if is selected
			String cardId = (String) item.get("id");
			// Same id test as checkIfIsSelected, used here to pick the background: gray for the
			// selected card, transparent for the rest.
			if (cardId.equals(StripeUser.getSelectedCardId()))
			{
				this.row.setBackgroundColor(ApplicationContext.getContext().getResources().getColor(R.color.gray));
			}
			else
			{
				this.row.setBackgroundColor(ApplicationContext.getContext().getResources().getColor(R.color.transparent));
			}
		}

		void setParentActivity(Activity parentActivity)
		{
			this.parentActivity = parentActivity;
		}
	}
}
