/*
 * Pairs one booking field definition with the widget that shows it, and reads or resets that
 * widget's value. The constructor maps the field's category to one of three kinds: text, number
 * and long text become edit texts; location and date-time become read-only text views; a scroll
 * menu becomes a spinner. hasEmptyText, getEmailLine and resetTextAndSetHint all branch on that
 * kind and cast view to the matching widget, so the view passed in must be of that widget class.
 */
package com.alledex.ixlanix.booking;

import android.view.View;
import android.widget.Spinner;

import com.alledex.common.ApplicationContext;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseBooking;
import com.cydero.fontain.views.FontEditText;
import com.cydero.fontain.views.FontTextView;

public class
		BookingComponentElement {
	private static final int TYPE_EDIT_TEXT 	= 0;
	private static final int TYPE_TEXT_VIEW 	= 1;

	private static final int TYPE_SCROLL_MENU	= 2;
	private View 				view;
	int
		type;
	private boolean			isLongText = false;
	private ParseBooking  parseBooking;
	public BookingComponentElement(ParseBooking parseBooking,
								   View view) {
		// If no category matches, type keeps its default 0, which equals TYPE_EDIT_TEXT, so the
		// view is then handled as a FontEditText.
		if(parseBooking.isCategoryText())
		{
			this.type = TYPE_EDIT_TEXT;
		}
		else if(parseBooking.isCategoryNumber())
		{
			this.type = TYPE_EDIT_TEXT;
		}
		else if(parseBooking.isCategoryLongText())
		{
			this.type = TYPE_EDIT_TEXT;
			// Only long text sets this flag; resetTextAndSetHint uses it to choose the generic
			// "click to edit" hint instead of the title.
			isLongText = true;
		}
		else if(parseBooking.isCategoryLocation())
		{
			this.type = TYPE_TEXT_VIEW;
		}
		else if(parseBooking.isCategoryDateTime())
		{
			this.type = TYPE_TEXT_VIEW;
		}
		else if(parseBooking.isCategoryScrollMenu()) {
			this.type = TYPE_SCROLL_MENU;
		}
			
		this.parseBooking = parseBooking;
		this.view = view;
	}
	
	public View getView()
	{
		return view;
	}
	
	public boolean isMandatory()
	{
		return parseBooking.isMandatory();
	}
	
	public boolean hasEmptyText()
	{
		String text = "";
		if(isEditText())
		{
			FontEditText  	componentEditText 	= (FontEditText) 	view;
			text = componentEditText.getText().toString();
		}
		else if(isTextView())
		{
			FontTextView  componentTextView	= (FontTextView) 	view;
			text = componentTextView.getText().toString();
		}
		else if(isScrollMenu())
		{
			Spinner scrollMenu = (Spinner) view;
			// For a spinner, "empty" means the selected item's toString is an empty string.
			text = scrollMenu.getSelectedItem().toString();
		}
		// Both an empty field and one whose kind matched nothing give an empty string here, so
		// both count as empty.
		return text.length()==0;
	}
	
	public String getTitle()
	{
		return parseBooking.getTitle();
	}
	
	public boolean isEditText()
	{
		return type==TYPE_EDIT_TEXT;
	}
	
	public boolean isTextView()
	{
		return type==TYPE_TEXT_VIEW;
	}

	public boolean isScrollMenu()
	{
		return type==TYPE_SCROLL_MENU;
	}

	public String getEmailLine() {
		// Builds "title value" with one space between, e.g. title "Name" and entered "Ann" give
		// "Name Ann"; an empty field gives "Name ".
		String line = parseBooking.getTitle();
		if(isEditText())
		{
			FontEditText  	componentEditText 	= 
					(FontEditText) view;
			line += " "+componentEditText.getText();
		}
		else if(isTextView())
		{
			FontTextView  componentTextView	= (FontTextView) view;
			line += " "+componentTextView.getText();
		}
		else if(isScrollMenu())
		{
			Spinner scrollMenu = (Spinner) view;
			String text = scrollMenu.getSelectedItem().toString();
			line += " "+text;
		}
		return line;
	}

	public void resetTextAndSetHint() {
		if(isEditText())
		{
			FontEditText  	textEditView 	= 
					(FontEditText) view;
			textEditView.setText("");
			if(isLongText)
			{
				String strClickToEditText =
						ApplicationContext.getContext().getResources().
								getString(R.string.click_to_edit_text);
				textEditView.setHint(strClickToEditText);
			}
			else
			{
				textEditView.setHint(getTitle());
			}
		}
		else if(isTextView())
		{
			FontTextView  textView	= (FontTextView) view;
			textView.setText("");
			textView.setHint(getTitle());
		}
		else if(isScrollMenu())
		{
			Spinner scrollMenu = (Spinner) view;
			// Returning to position 0 resets the spinner to its first entry.
			scrollMenu.setSelection(0);
		}
	}
}
