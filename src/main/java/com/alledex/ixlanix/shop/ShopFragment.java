/*
 * Shop screen that loads Product rows from Parse in ascending Order, groups the enabled ones by
 * category name and shows them in an expandable list where only one category is open at a time.
 * Loaded lists are cached in a static map keyed by getTableName(), so a later view creation reuses
 * them without a query. When the shop is activated, a bottom bar shows the selected item count and
 * total price, recomputed from each product's quantity whenever the adapter reports a change. Its
 * button opens the command screen once something is selected, and a reset event clears every
 * quantity.
 */
package com.alledex.ixlanix.shop;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.alledex.common.ApplicationContext;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseProduct;
import com.alledex.ixlanix.fragments.BaseFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.cydero.fontain.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopFragment extends BaseFragment {

	private static final String TAG = ShopFragment.class.getCanonicalName();

	protected LayoutInflater mInflater;

	/**
	 * Public and static, so the last loaded list outlives this fragment; updateNumberAndSum sums
	 * over it.
	 */
	public static List<ParseProduct> globalListFromServer;

	/**
	 * Static cache keyed by getTableName(); an entry is written only after a successful query, so
	 * a failed load is retried on the next view creation.
	 */
	private static HashMap<String, List<ParseProduct>> shopCache = new HashMap<String, List<ParseProduct>>();

	ArrayList<Category> categoriesList;

	private ExpandableListView expandableListView;
	private CustomExpandableListAdapter expandableListAdapter;

	RelativeLayout bottomBarButton;
	FontTextView bottomBarDetails;

	/**
	 * Both totals are recomputed from scratch by updateNumberAndSum; the bottom button reads
	 * numberOfSelectedItems to decide whether to proceed.
	 */
	private int numberOfSelectedItems = 0;
	private double totalSum = 0;
	private String strElementsSelectionesAndTotal;
	private String strItems;
	private String strSelectItemFirst;
	private String strCommandExecuted;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	protected void customOnCreateView() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		startMainCounter();

		mInflater = inflater;
		// With the shop off, a list-only layout is used and the bottom bar is never looked up.
		if (!GlobalSharedData.globalSettings.isShopActivated()) {
			mRootView = (ViewGroup) mInflater.inflate(
					R.layout.fragment_shop_list_only, parent, false);
		} else {
			mRootView = (ViewGroup) mInflater.inflate(mLayoutId, parent, false);
		}
		customOnCreateView();

		// Strings and bottom-bar views are set up before loading, since the cached path can call
		// updateNumberAndSum at once.
		setResources();
		setViewsForBottomComponent();

		loadParseObjects();

		logMainCounter();
		return mRootView;
	}

	private void setResources() {
		strElementsSelectionesAndTotal = ApplicationContext.getContext()
				.getString(R.string.elements_selectionnes_and_total);
		strItems = ApplicationContext.getContext().getString(R.string.items);
		strSelectItemFirst = ApplicationContext.getContext().getString(
				R.string.select_item_first);
		strCommandExecuted = ApplicationContext.getContext().getResources()
				.getString(R.string.command_executed);
	}

	private void loadParseObjects() {
		// A null entry means nothing has been loaded yet for this table name; an empty list from
		// the server still counts as loaded.
		if (shopCache.get(getTableName()) == null) {

			SharedDialogs.showProgressDialogIosStyle(parentActivity);

			ParseQuery<ParseProduct> query = ParseQuery.getQuery("Product");
			// Server-side sorting by Order fixes the order in which categories first appear and
			// the order of products within each category.
			query.orderByAscending("Order");
			query.findInBackground(new FindCallback<ParseProduct>() {
				@Override
				public void done(List<ParseProduct> objects, ParseException e) {

					// The progress dialog closes before either outcome is handled.
					SharedDialogs.dismissDialog();

					if (e != null) {

						SharedDialogs.showAlertDialogOnParseException(
								parentActivity, "loadObjects", e);

					} else {
						Log.d(TAG, "loaded ParseProduct list");

						globalListFromServer = objects;
						// Only a successful result is cached, and the categories are built before
						// the UI post so inflateList finds them ready.
						shopCache.put(getTableName(), globalListFromServer);
						createCategoriesList();

						parentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								inflateList();
								updateNumberAndSum();
							}
						});
					}
				}
			});
		} else {
			globalListFromServer = shopCache.get(getTableName());
			createCategoriesList();

			// onCreateView runs on the UI thread, so runOnUiThread runs this at once and the list
			// is in place before the root view is returned.
			parentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					inflateList();
					updateNumberAndSum();
				}
			});
		}
	}

	private void createCategoriesList() {
		// Rebuilt on every load, and each enabled product's quantity is reset to 0, so reopening
		// the shop starts with an empty selection.
		categoriesList = new ArrayList<Category>();

		for (ParseProduct product : globalListFromServer) {

			if (product.getEnabled()) {

				Category category = null;

				// Linear search by title: products A and C in category X and B in Y, in that
				// order, give X with 2 children followed by Y with 1.
				for (int i = 0; i < categoriesList.size(); i++) {
					if (categoriesList.get(i).getTitle()
							.equals(product.getCategoryName())) {
						category = categoriesList.get(i);
						break;
					}
				}

				if (category == null) {
					category = new Category(product.getCategoryName(), 1);
					categoriesList.add(category);
				} else {
					category.increaseNumberOfItems();
				}

				product.setQuantity(0);

				category.addChild(product);
			}
		}
	}

	private void inflateList() {
		expandableListView = (ExpandableListView) mRootView
				.findViewById(R.id.expandable_list_view);
		// Removes the group arrow and the dividers, leaving a divider height of 1 pixel.
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);
		expandableListView.setChildDivider(null);
		expandableListView.setDividerHeight(1);

		expandableListAdapter = new CustomExpandableListAdapter(parentActivity,
				categoriesList);

		expandableListAdapter.setParentActivity(parentActivity);
		// The adapter reports quantity changes through update, which recomputes the totals and
		// redraws on the UI thread; add is not used here.
		expandableListAdapter.setCallback(new UpdateParentCallback() {

			@Override
			public void update(boolean hasError) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateNumberAndSum();
						expandableListAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void add(boolean hasError,
					HashMap<String, Object> parameters) {

			}
		});

		expandableListView.setAdapter(expandableListAdapter);
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

						// Collapsing every other group keeps at most one category open.
						for (int i = 0; i < categoriesList.size(); i++) {
							if (i != groupPosition) {
								expandableListView.collapseGroup(i);
							}
						}
					}
				});
	}

	/**
	 * Guarded like setViewsForBottomComponent, because bottomBarDetails is only looked up when the
	 * shop is activated.
	 */
	private void updateNumberAndSum() {
		if (GlobalSharedData.globalSettings.isShopActivated()) {
			numberOfSelectedItems = 0;
			totalSum = 0;
			for (ParseProduct product : globalListFromServer) {
				if (product.getQuantity() > 0) {
					// Example: 2 items at 3.50 and 1 at 1.25 give 3 items and a total of 8.25;
					// %.2f follows the default locale, so the decimal separator may be a comma.
					numberOfSelectedItems += product.getQuantity();
					double partialSum = product.getQuantity()
							* product.getPriceAsDouble();
					totalSum += partialSum;
				}
			}

			bottomBarDetails.setText(numberOfSelectedItems + " "
					+ strElementsSelectionesAndTotal + " "
					+ String.format("%.2f", totalSum) + " \u20ac");
		}
	}

	@Override
	protected void eventReceived(String s) {
		// Any other event string is ignored.
		if (s.equals("reset")) {
			// Quantities are cleared through the category children; the totals are then recomputed
			// and every group collapsed before the confirmation dialog.
			for (Category category : categoriesList) {
				List<ParseProduct> products = category.getChildren();
				for (ParseProduct parseProduct : products) {
					parseProduct.setQuantity(0);
				}
			}

			updateNumberAndSum();
			for (int i = 0; i < categoriesList.size(); i++) {
				expandableListView.collapseGroup(i);

			}
			expandableListAdapter.notifyDataSetChanged();
			SharedDialogs.showOkAlertDialog(parentActivity, strCommandExecuted);
		}
	}

	private void setViewsForBottomComponent() {
		if (GlobalSharedData.globalSettings.isShopActivated()) {
			bottomBarButton = (RelativeLayout) mRootView
					.findViewById(R.id.shop_bottom_bar_button);
			bottomBarDetails = (FontTextView) mRootView
					.findViewById(R.id.shop_bottom_bar_text_details);
			bottomBarButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With nothing selected it shows a prompt instead of opening the command
					// screen.
					if (numberOfSelectedItems == 0) {
						SharedDialogs.showOkAlertDialog(parentActivity,
								strSelectItemFirst);
					} else {
						EventsManager.createEvent(parentActivity,
								EventsManager.EVENT_OPEN_COMMAND_ACTIVITY, null, null);
					}
				}
			});
		}

	}

}
