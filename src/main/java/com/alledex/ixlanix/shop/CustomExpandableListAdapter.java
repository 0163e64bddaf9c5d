/*
 * Drives an expandable shop list in which each Category is a group and its ParseProduct children
 * are item rows. Group rows switch between a highlighted expanded layout and a default one, each
 * showing the category title and item count. Child rows show the product image, name, description,
 * price and quantity; the plus and minus buttons change the product's quantity in place and call
 * the shared callback with false, and tapping the image opens a details dialog with that callback.
 * The context, parent activity, callback and items label are static, so the static holder classes
 * read whatever the latest adapter set, and setParentActivity and setCallback must be called
 * before any child is clicked.
 */
package com.alledex.ixlanix.shop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alledex.common.ApplicationContext;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseProduct;
import com.cydero.fontain.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater          inflater;
	private List<Category>          categoriesList;
	/**
	 * Static so static holder code can reach it; each constructor call replaces it for every
	 * adapter.
	 */
	private static Context          context;
	private static Activity         parentActivity;

	/**
	 * Label appended to each group's item count, loaded again on every construction.
	 */
	private static String strItems;
	
	private static UpdateParentCallback callback;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor and helper methods
	// //////////////////////////////////////////////////////////////////////////////////////////////
	public CustomExpandableListAdapter(Context context, List<Category> list)
	{
		this.inflater = LayoutInflater.from(context);
		CustomExpandableListAdapter.context = context;
		this.categoriesList = list;
		// setResources fills strItems before any row can be drawn.
		setResources();
	}
	
	public void setParentActivity(Activity parentActivity)
	{
		CustomExpandableListAdapter.parentActivity = parentActivity;
	}
	
	public void setCallback(UpdateParentCallback callback)
	{
		CustomExpandableListAdapter.callback = callback;
	}

	private void setResources()
	{
		strItems = ApplicationContext.getContext().getString(R.string.items);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Getviews
	// //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView)
	{
		Category category = categoriesList.get(groupPosition);

		View row = convertView;
		GroupViewHolder holder;

		if (row == null)
		{
			row = inflater.inflate(R.layout.shop_group_row, parentView, false);
			holder = new GroupViewHolder();
			holder.row = (RelativeLayout) row;
			holder.findViews();

			row.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) row.getTag();
		}

		// Expanded state and category are pushed into the holder before updateViews, which reads
		// both.
		holder.setIsExpanded(isExpanded);
		holder.setCategory(category);

		holder.updateViews();

		return row;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parentView)
	{
		View row = convertView;
		ChildViewHolder holder;

		if (row == null)
		{
			row = inflater.inflate(R.layout.shop_child_row, parentView, false);
			holder = new ChildViewHolder();
			holder.row = (RelativeLayout) row;
			holder.findViews();

			row.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) row.getTag();
		}
		
		// The product is looked up fresh on every bind, so a recycled holder always points at the
		// product now at this position.
		holder.setChild(categoriesList.get(groupPosition).getChildren().get(childPosition));
		// The shop flag is re-read from the global settings on each bind, so a change takes effect
		// on the next redraw.
		holder.setIsShopActivated(GlobalSharedData.globalSettings.isShopActivated());
		holder.updateViews();
		// Listeners are reattached on each bind; they read the holder's child at click time, so
		// they act on the bound product.
		holder.setListeners();
		// Uses the static context set by the latest constructor.
		holder.loadImage(context);

		return row;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Getters
	// //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return categoriesList.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions within the group, just as getGroupId returns the group position.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int size = 0;
		// A category whose children are null reports zero children instead of failing.
		if (categoriesList.get(groupPosition).getChildren() != null)
		{
			size = categoriesList.get(groupPosition).getChildren().size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return categoriesList.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return categoriesList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty()
	{
		// A null list and an empty list both count as empty.
		return ((this.categoriesList == null) || this.categoriesList.isEmpty());
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Holder Classes
	// //////////////////////////////////////////////////////////////////////////////////////////////

	static class ChildViewHolder
	{
		RelativeLayout			row;
		ImageView				icon;
		FontTextView			name;
		FontTextView			details;
		FontTextView			price;
		FontTextView			minus;
		FontTextView			plus;
		FontTextView			quantity;
		RelativeLayout 			minusContainer;
		RelativeLayout 			plusContainer;
		RelativeLayout 			quantityContainer;
		/**
		 * The product this row shows; the quantity buttons change it directly, so the change lives
		 * in the shared category data.
		 */
		ParseProduct               child;

		boolean isShopActivated;

		// /////////////////////////////////////////////////////////////////////////////////////////////
		// Auxiliary listeners
		// /////////////////////////////////////////////////////////////////////////////////////////////

		View.OnClickListener iconOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the static parentActivity and callback, so both must already be set when
				// the image is tapped.
				SharedDialogs.showShopDetailsDialog(parentActivity, child, callback);
			}
		};

		View.OnClickListener minusOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The product's quantity changes first, the label is refreshed from it, and
				// callback.update(false) lets the parent react to the new quantity.
				child.decreaseQuantity();
				quantity.setText(child.getQuantityAsString());
				callback.update(false);
			}
		};

		View.OnClickListener plusOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				child.increaseQuantity();
				quantity.setText(child.getQuantityAsString());
				callback.update(false);
			}
		};

		// //////////////////////////////////////////////////////////////////////////////////////////
		// Auxiliary methods
		// //////////////////////////////////////////////////////////////////////////////////////////

		void setIsShopActivated(boolean isShopActivated)
		{
			this.isShopActivated = isShopActivated;
		}

		void setChild(ParseProduct child)
		{
		   this.child = child;
		}

		void loadImage(Context context)
		{
			// fit waits for the ImageView to be measured and centerCrop fills it; a transparent
			// placeholder shows while loading and a gray fill on error. Picasso replaces any
			// earlier request for the same ImageView, so a recycled row shows the new product's
			// image.
			Picasso.with(context).load(this.child.getPictureURL())
					.placeholder(R.color.transparent)
					.error(R.color.picasso_gray)
					.fit()
					.centerCrop()
					.into(this.icon);
		}

		void findViews()
		{
			this.icon = (ImageView) row.findViewById(R.id.icon);
			this.name = (FontTextView) row.findViewById(R.id.name);
			this.details = (FontTextView) row.findViewById(R.id.details);
			this.price = (FontTextView) row.findViewById(R.id.price);
			this.minus = (FontTextView) row.findViewById(R.id.minus_text);
			this.quantity = (FontTextView) row.findViewById(R.id.quantity);
			this.plus = (FontTextView) row.findViewById(R.id.plus_text);
			this.minusContainer = (RelativeLayout) row.findViewById(R.id.minus_container);
			this.plusContainer = (RelativeLayout) row.findViewById(R.id.plus_container);
			this.quantityContainer = (RelativeLayout) row.findViewById(R.id.quantity_container);
		}

		void setListeners()
		{
			// on click, show details
			this.icon.setOnClickListener(iconOnClickListener);
			this.minusContainer.setOnClickListener(minusOnClickListener);
			this.plusContainer.setOnClickListener(plusOnClickListener);
		}


		void updateViews()
		{
			// With the shop off, the quantity controls are hidden while the rest of the row is
			// still filled in.
			if (!isShopActivated)
			{
				this.quantityContainer.setVisibility(RelativeLayout.GONE);
			}
			else
			{
				this.quantityContainer.setVisibility(RelativeLayout.VISIBLE);
			}
			this.name.setText(this.child.getName());
			this.details.setText(this.child.getDescription());
			if (this.child.isPriceAvailable())
			{
				// A trailing space is appended to the formatted price; without a price a fixed
				// text from resources is shown.
				this.price.setText(this.child.getPriceFormatted() + " ");
			}
			else
			{
				this.price.setText(ApplicationContext.getContext().getResources().getString(R.string.price_not_available));
			}

			// Concatenating with "" turns the quantity into text, so 2 becomes "2".
			this.quantity.setText(this.child.getQuantity() + "");
		}
	}//ChildViewHolder

	static class GroupViewHolder
	{
		RelativeLayout 	row;
		RelativeLayout          rowSelected;
		RelativeLayout          rowDefault;
		Category                category;
		boolean isExpanded = false;

		void setIsExpanded(boolean isExpanded)
		{
			this.isExpanded = isExpanded;
		}

		void setCategory(Category category)
		{
			this.category = category;
		}

		void findViews()
		{
			this.rowSelected = (RelativeLayout) row.findViewById(R.id.shop_group_row_selected);
			this.rowDefault = (RelativeLayout) row.findViewById(R.id.shop_group_row_default);
		}

		void updateViews()
		{
			// Exactly one of the two layouts is visible, chosen by the expansion state.
			if (this.isExpanded)
			{
				this.rowSelected.setVisibility(RelativeLayout.VISIBLE);
				this.rowDefault.setVisibility(RelativeLayout.GONE);
			}
			else
			{
				this.rowSelected.setVisibility(RelativeLayout.GONE);
				this.rowDefault.setVisibility(RelativeLayout.VISIBLE);
			}

			if (this.isExpanded)
			{
				// Only the expanded layout is tinted with the main color; the default layout keeps
				// its own background.
				this.rowSelected.setBackgroundColor(GlobalSharedData.MAIN_COLOR);
				// The text views are looked up on every bind rather than cached in the holder.
				FontTextView textViewCategory = (FontTextView) row.findViewById(R.id.txtCategorySelected);
				textViewCategory.setText(category.getTitle());
				FontTextView textViewItems = (FontTextView) row.findViewById(R.id.txtItemsSelected);
				// For a category with 3 items this shows "3 " followed by the items label.
				textViewItems.setText(category.getNumberOfItems() + " " + strItems);
			}
			else
			{
				FontTextView textViewCategory = (FontTextView) row.findViewById(R.id.txtCategoryDefault);
				textViewCategory.setText(category.getTitle());
				FontTextView textViewItems = (FontTextView) row.findViewById(R.id.txtItemsDefault);
				textViewItems.setText(category.getNumberOfItems() + " " + strItems);
			}
		}
	}
}
