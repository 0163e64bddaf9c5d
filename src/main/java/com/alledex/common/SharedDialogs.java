/*
 * Builds and shows the app's custom-layout dialogs: info and error messages, yes/no and warning
 * prompts, text and email entry, a product detail view with an image pager, and a card entry form.
 * Every dialog is created from an AlertDialog whose view is inflated from a layout, and its
 * reference is stored in the shared static alertDialog, so dismissDialog closes whichever dialog
 * was created last. The progress spinner is a separate fragment kept in its own static field.
 * Button handlers dismiss the dialog and then, in most cases, call the caller's listener, passing
 * entered text through the clicked view's tag. The card form keeps its parsed values in public
 * static fields that each field's text watcher refreshes before it recolours fields and enables or
 * disables the save button.
 */
package com.alledex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlanix.curves.R;
import com.alledex.common.viewpager.CirclePageIndicator;
import com.alledex.common.viewpager.CustomPagerAdapter;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.data.ParseProduct;
import com.alledex.ixlanix.shop.UpdateParentCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.cydero.fontain.views.FontEditText;
import com.cydero.fontain.views.FontTextView;
import com.stripe.android.model.Card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All state is static, so only one alert dialog and one progress fragment are tracked at a time;
 * opening a new dialog overwrites the reference without closing the earlier one unless the method
 * calls dismissDialog first.
 */
public class SharedDialogs {

    /**
     * Button codes passed to ShareSaveAlertListener.onOtherButtonClick so a single callback can
     * tell which share/save button was pressed.
     */
    public static final int SHARE_SAVE_SHARE_BUTTON = 0;
    public static final int SHARE_SAVE_SAVE_BUTTON = 1;

    /**
     * Holds the most recently created dialog; button handlers and dismissDialog act on this field
     * rather than on the dialog they were built with.
     */
    private static AlertDialog alertDialog;
    private static DialogFragmentIosStyle dialogFragment;
    private static GestureDetector tapGestureDetector;


    /**
     * Dismisses both the alert dialog and the progress fragment. The fields are not cleared
     * afterwards, so a later call dismisses the same objects again, and any exception thrown while
     * dismissing is swallowed.
     */
    public static void dismissDialog() {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the stored progress fragment with a new one shown under the "dialog" tag; a
     * fragment that is already showing is not dismissed here.
     */
    public static void showProgressDialogIosStyle(Activity parentActivity) {
        dialogFragment = DialogFragmentIosStyle.newInstance("title title");
        dialogFragment.setParentActivity(parentActivity);
        dialogFragment.show(parentActivity.getFragmentManager(), "dialog");
    }

    public static void showProgressDialogIosStyleForVideoPlayer(Activity parentActivity) {
        dialogFragment = DialogFragmentIosStyle.newInstance("title title");
        dialogFragment.setParentActivity(parentActivity);
        // The only difference from showProgressDialogIosStyle is this extra call, made before the
        // fragment is shown.
        dialogFragment.setFinishCurrentActivityOnBackPressed();
        dialogFragment.show(parentActivity.getFragmentManager(), "dialog");
    }

    /**
     * Dismisses only the progress fragment and leaves any alert dialog open, which lets error
     * dialogs replace a spinner without tracking both.
     */
    public static void dismissProgressDialogIosStyle() {
        try {
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public static void showAlertDialogOnException(Context context, String title, String exceptionMessage) {
        // Closes both the spinner and any earlier alert first, so the error replaces whatever was
        // on screen.
        SharedDialogs.dismissDialog();

        String ok = ApplicationContext.getContext().getResources().getString(R.string.ok);
        alertDialog = new AlertDialog.Builder(context).create();

        // Inflates through the application context rather than the passed context; the dialog
        // itself is still built on the passed context.
        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.custom_info_dialog, null);

        alertDialog.setView(dialog_view);

        FontTextView textViewTitle = (FontTextView) dialog_view.findViewById(R.id.title);
        // Title and exception message share one text view, separated by a newline.
        textViewTitle.setText(title + "\n" + exceptionMessage);

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.button_ok);
        button.setText(ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        alertDialog.show();
    }

    public static void showConnexionInternetRequiseDialog(Context context, final UpdateParentCallback callback) {
        // Only the progress fragment is closed here, not a previous alert dialog, before the alert
        // field is overwritten.
        SharedDialogs.dismissProgressDialogIosStyle();

        String title = "Connexion internet requise";
        String message = "Veuillez vous connecter à internet puis réessayer";
        String ok = ApplicationContext.getContext().getResources().getString(R.string.ok);
        alertDialog = new AlertDialog.Builder(context).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.custom_info_connexion_error, null);

        alertDialog.setView(dialog_view);

        FontTextView textViewTitle = (FontTextView) dialog_view.findViewById(R.id.title);
        textViewTitle.setText(title);

        FontTextView textViewMessage = (FontTextView) dialog_view.findViewById(R.id.message);
        textViewMessage.setText(message);

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.button_ok);
        button.setText(ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
                // The callback is optional here and gets false after the dialog closes.
                if (callback != null) {
                    callback.update(false);
                }
            }
        });

        alertDialog.show();
    }

    public static void showAlertDialogOnParseException(Context context, String title, ParseException exception) {
        SharedDialogs.dismissDialog();

        String ok = ApplicationContext.getContext().getResources().getString(R.string.ok);
        alertDialog = new AlertDialog.Builder(context).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.custom_info_dialog, null);

        alertDialog.setView(dialog_view);

        FontTextView textViewTitle = (FontTextView) dialog_view.findViewById(R.id.title);

        // Parse error messages are read as JSON of the form {"error":{"message":...}}; only the
        // inner message is shown.
        String details = "";
        try {
            JSONObject jsonObject = new JSONObject(exception.getMessage());
            details = jsonObject.getJSONObject("error").getString("message");
        } catch (Exception exc) {
            // Any failure (a message that isn't JSON, or missing keys) leaves details empty, so
            // the dialog shows the title followed by a blank line.
            details = "";
        }
        textViewTitle.setText(title + "\n" + details);

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.button_ok);
        button.setText(ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        alertDialog.show();
    }

    /**
     * Unlike the exception dialogs, this one does not dismiss a previous dialog before overwriting
     * the stored reference.
     */
    public static void showOkAlertDialog(Context context, String message) {
        String ok = ApplicationContext.getContext().getResources().getString(R.string.ok);
        alertDialog = new AlertDialog.Builder(context).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.custom_info_dialog, null);

        alertDialog.setView(dialog_view);

        FontTextView textViewTitle = (FontTextView) dialog_view.findViewById(R.id.title);
        textViewTitle.setText(message);

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.button_ok);
        button.setText(ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        alertDialog.show();
    }

    /**
     * The share and save handlers are attached after show(); the views belong to the same inflated
     * layout, so this still takes effect.
     */
    public static void showShareSaveAlertDialog(Context context, final ShareSaveAlertListener listener) {
        alertDialog = new AlertDialog.Builder(context).create();
        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.custom_share_save_dialog, null);

        alertDialog.setView(dialog_view);

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        alertDialog.show();


        FontTextView btnShare = (FontTextView) dialog_view.findViewById(R.id.button_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Share notifies the listener before dismissing, while save (below) dismisses
                // first and then notifies.
                listener.onOtherButtonClick(SHARE_SAVE_SHARE_BUTTON);
                SharedDialogs.dismissDialog();
            }
        });

        FontTextView btnSave = (FontTextView) dialog_view.findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
                listener.onOtherButtonClick(SHARE_SAVE_SAVE_BUTTON);
            }
        });
    }

    /**
     * The caller supplies the button label; the dialog is dismissed before the listener runs, and
     * the listener receives the button view.
     */
    public static void showAlertDialog(Context context, String message, String button_text, final View.OnClickListener dialogClickListener) {
        alertDialog = new AlertDialog.Builder(context).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.custom_info_dialog, null);

        alertDialog.setView(dialog_view);

        FontTextView textViewTitle = (FontTextView) dialog_view.findViewById(R.id.title);
        textViewTitle.setText(message);

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.button_ok);
        button.setText(button_text);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
                dialogClickListener.onClick(v);
            }
        });

        alertDialog.show();
    }

    public static void showYesNoAlertDialog(Context context, String message, final View.OnClickListener dialogClickListener) {
        // Yes/no labels come from the passed context's resources, whereas the layout is inflated
        // through the application context.
        String yes = context.getResources().getString(R.string.yes);
        String no = context.getResources().getString(R.string.no);
        alertDialog = new AlertDialog.Builder(context).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.custom_are_you_sure_dialog, null);

        alertDialog.setView(dialog_view);

        FontTextView textViewTitle = (FontTextView) dialog_view.findViewById(R.id.title);
        textViewTitle.setText(message);

        FontTextView buttonNo = (FontTextView) dialog_view.findViewById(R.id.button_no);
        buttonNo.setText(no);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        // Only the yes button reaches the listener; no just closes the dialog without any
        // callback.
        FontTextView buttonYes = (FontTextView) dialog_view.findViewById(R.id.button_yes);
        buttonYes.setText(yes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
                dialogClickListener.onClick(v);
            }
        });

        alertDialog.show();
    }
    //
    // Edit Profile Property
    //
    private static SoftKeyboard softKeyboard = null;

    /**
     * Replaces the shared softKeyboard helper with one bound to this dialog's root view; both
     * callbacks are empty, so it is used only to open and close the keyboard.
     */
    private static void setSoftKeyboard(Activity activity, ViewGroup rootView) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        SharedDialogs.softKeyboard = new SoftKeyboard(rootView, im);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
            }

            @Override
            public void onSoftKeyboardShow() {
            }
        });
    }

    /**
     * The typed text is handed back as the tag of the clicked button view, so the listener must
     * read v.getTag() as a String.
     */
    public static void showEditPropertyAlertDialog(Activity activity, String title, String propertyValue, final View.OnClickListener dialogClickListener) {
        alertDialog = new AlertDialog.Builder(activity).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) li.inflate(R.layout.custom_edit_profile_property_dialog, null);

        alertDialog.setView(rootView);

        FontTextView textViewTitle = (FontTextView) rootView.findViewById(R.id.title);
        textViewTitle.setText(title);

        final EditText input = (EditText) rootView.findViewById(R.id.property_value);
        // Input is capped at 40 characters, including any longer initial value passed as
        // propertyValue.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        input.setText(propertyValue);
        input.requestFocus();
        // Asks the window to show the keyboard when the dialog appears, alongside the explicit
        // open below.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        FontTextView buttonOk = (FontTextView) rootView.findViewById(R.id.button_envoyer);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is set before dismissing so it is already there when the listener reads
                // it.
                v.setTag(input.getText().toString());
                // Relies on setSoftKeyboard having run at dialog creation; the click handler uses
                // the static field, so it closes whichever helper was created last.
                softKeyboard.closeSoftKeyboard();
                SharedDialogs.dismissDialog();
                dialogClickListener.onClick(v);
            }
        });

        // Must come before the button can be clicked, because the click handler dereferences
        // softKeyboard.
        setSoftKeyboard(activity, rootView);
        softKeyboard.openSoftKeyboard();

        alertDialog.show();
    }

    /**
     * Same layout and 40-character limit as the property dialog, but the OK button only completes
     * when the text is a valid email address.
     */
    public static void showEnterEmailAlertDialog(final Activity activity, String title, String propertyValue, final View.OnClickListener dialogClickListener) {
        final String textEnterValidEmailAddress = ApplicationContext.getContext().getString(R.string.enter_valid_email_address);

        alertDialog = new AlertDialog.Builder(activity).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) li.inflate(R.layout.custom_edit_profile_property_dialog, null);

        alertDialog.setView(rootView);

        FontTextView textViewTitle = (FontTextView) rootView.findViewById(R.id.title);
        textViewTitle.setText(title);

        final EditText input = (EditText) rootView.findViewById(R.id.property_value);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        input.setText(propertyValue);
        input.requestFocus();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        FontTextView buttonOk = (FontTextView) rootView.findViewById(R.id.button_envoyer);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String emailAddress = input.getText().toString();
                if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    v.setTag(input.getText().toString());
                    SharedDialogs.dismissDialog();
                    dialogClickListener.onClick(v);
                } else {
                    // On invalid input the dialog stays open and only a toast is shown; the
                    // listener is not called.
                    GlobalUtils.showToastMessageOnUiThread(activity, textEnterValidEmailAddress);
                }
            }
        });

        alertDialog.show();
    }

    /**
     * data must hold at least four strings in the order title, details, yes label, no label; a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static void showShopWarningDialog(Context context, String[] data, final View.OnClickListener dialogClickListener) {
        String title = data[0];
        String details = data[1];
        String yes = data[2];
        String no = data[3];

        alertDialog = new AlertDialog.Builder(context).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = li.inflate(R.layout.shop_warning_dialog, null);

        alertDialog.setView(dialog_view);

        FontTextView textViewTitle = (FontTextView) dialog_view.findViewById(R.id.title);
        textViewTitle.setText(title);

        FontTextView textViewDetails = (FontTextView) dialog_view.findViewById(R.id.details);
        textViewDetails.setText(details);

        FontTextView buttonNo = (FontTextView) dialog_view.findViewById(R.id.button_no);
        buttonNo.setText(no);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        FontTextView buttonYes = (FontTextView) dialog_view.findViewById(R.id.button_yes);
        buttonYes.setText(yes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
                dialogClickListener.onClick(v);
            }
        });

        alertDialog.show();
    }

    private static CirclePageIndicator indicator;
    private static List<String> urls;

    /**
     * Shows a product's images, name, price, description and quantity controls; callback must be
     * non-null because the plus and minus handlers call it without a check.
     */
    public static void showShopDetailsDialog(final Activity activity,
                                             final ParseProduct product,
                                             final UpdateParentCallback callback) {
        alertDialog = new AlertDialog.Builder(activity).create();

        // Inflates with the dialog's own inflater, unlike the other methods, which use the
        // application context.
        LayoutInflater li = alertDialog.getLayoutInflater();
        View dialog_view = li.inflate(R.layout.shop_details_dialog, null);

        alertDialog.setView(dialog_view);

        final ViewPager viewPager = (ViewPager) dialog_view.findViewById(R.id.view_pager);
        // urls is static so the touch listener below can look up the current page; opening another
        // details dialog replaces the list.
        urls = new ArrayList<String>();

        // The main picture is always page 0, followed by any complementary images in their stored
        // order.
        urls.add(product.getPictureURL());
        if (product.hasComplementaryImages()) {
            for (ParseFile file : product.getComplementaryImages()) {
                urls.add(file.getUrl());
            }
        }

        CustomPagerAdapter imagesPagerAdapter = new CustomPagerAdapter(activity, urls);
        viewPager.setAdapter(imagesPagerAdapter);
        indicator = (CirclePageIndicator) dialog_view.findViewById(R.id.indicator);
        // With a single image the indicator is hidden and not attached; with two or more it also
        // becomes the pager's page change listener.
        if (urls.size() <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setRadius(8.0f);
            indicator.setViewPager(viewPager);
            viewPager.setOnPageChangeListener(indicator);
        }
        viewPager.setCurrentItem(0);


        FontTextView name = (FontTextView) dialog_view.findViewById(R.id.name);
        name.setText(product.getName());

        FontTextView price = (FontTextView) dialog_view.findViewById(R.id.price);
        if (product.isPriceAvailable()) {
            // A space is appended after the formatted price.
            price.setText(product.getPriceFormatted() + " ");
        } else {
            price.setText(ApplicationContext.getContext().getResources().getString(R.string.price_not_available));
        }

        RelativeLayout rl = (RelativeLayout) dialog_view.findViewById(R.id.ok_container);
        rl.setBackgroundColor(GlobalSharedData.MAIN_COLOR);

        FontTextView details = (FontTextView) dialog_view.findViewById(R.id.details);
        details.setText(product.getDescription());

        final FontTextView quantity = (FontTextView) dialog_view.findViewById(R.id.quantity);
        quantity.setText(product.getQuantityAsString());

        RelativeLayout rlMinus = (RelativeLayout) dialog_view.findViewById(R.id.minus_container);
        rlMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                product.decreaseQuantity();
                quantity.setText(product.getQuantityAsString());
                // The parent is told after each change so it can refresh; the callback gets false,
                // as it does from the plus button.
                callback.update(false);
            }
        });

        RelativeLayout rlPlus = (RelativeLayout) dialog_view.findViewById(R.id.plus_container);
        rlPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                product.increaseQuantity();
                quantity.setText(product.getQuantityAsString());
                callback.update(false);
            }
        });

        // When the shop is not activated the whole quantity block is hidden, so the plus and minus
        // handlers cannot be reached.
        if (!GlobalSharedData.globalSettings.isShopActivated()) {
            RelativeLayout rlQuantity = (RelativeLayout) dialog_view.findViewById(R.id.quantity_container);
            rlQuantity.setVisibility(View.GONE);
        }

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        // Separates taps from swipes: a horizontal movement under sens pixels between down and up
        // counts as a tap and opens the current image.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            float oldX = 0, newX = 0;
            float sens = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener sees the raw touch events only; the pager still receives them
                // afterwards unless true is returned.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        newX = event.getX();
                        // Example: down at x=100 and up at x=103 differ by 3, which is below 5, so
                        // it is a tap; up at x=160 is a swipe and is left to the pager.
                        if (Math.abs(oldX - newX) < sens) {
                            String url = urls.get(viewPager.getCurrentItem());
                            EventsManager.createEvent(activity, EventsManager.EVENT_OPEN_IMAGE_DISPLAY_ACTIVITY, url, null);
                            // Returning true consumes the up event, so the pager does not also
                            // treat the tap as a drag.
                            return true;
                        }
                        // Reset only after a swipe; after a tap the next ACTION_DOWN overwrites
                        // oldX anyway.
                        oldX = 0;
                        newX = 0;
                        break;
                }
                return false;
            }

        });

        alertDialog.show();
    }

    /**
     * Like the profile email dialog, but the field starts empty, the layout adds a details line,
     * and the valid address is returned through the button's tag.
     */
    public static void showShopEnterEmailAlertDialog(final Activity activity, String title, String details, final View.OnClickListener dialogClickListener) {
        final String textEnterValidEmailAddress = ApplicationContext.getContext().getString(R.string.enter_valid_email_address);

        alertDialog = new AlertDialog.Builder(activity).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) li.inflate(R.layout.shop_enter_email_dialog, null);

        alertDialog.setView(rootView);

        FontTextView textViewTitle = (FontTextView) rootView.findViewById(R.id.title);
        textViewTitle.setText(title);

        FontTextView textViewDetails = (FontTextView) rootView.findViewById(R.id.details);
        textViewDetails.setText(details);


        final FontEditText input = (FontEditText) rootView.findViewById(R.id.email_value);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        input.requestFocus();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        FontTextView buttonOk = (FontTextView) rootView.findViewById(R.id.button_envoyer);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String emailAddress = input.getText().toString();
                if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    v.setTag(input.getText().toString());
                    SharedDialogs.dismissDialog();
                    dialogClickListener.onClick(v);
                } else {
                    GlobalUtils.showToastMessageOnUiThread(activity, textEnterValidEmailAddress);
                }
            }
        });

        alertDialog.show();
    }

    //
    // card
    //
    private static FontEditText editTextNumber;
    private static FontEditText editTextCVC;
    private static FontEditText editTextExpDate;
    private static FontTextView buttonRegister;

    /**
     * Removes every whitespace character, so "4242 4242" becomes "42424242".
     */
    private static String getNumber(String num) {
        return num.replaceAll("\\s", "");
    }

    /**
     * Reads the first two characters as the month whenever a slash is present; for "12/2" it
     * returns 12, and for "1/" it returns -1 because "1/" is not a number. -1 means no month.
     */
    private static int getMM(String mmYY) {
        int mm = -1;
        if (mmYY.contains("/")) {
            try {
                String mmstr = mmYY.substring(0, 2);
                mm = Integer.parseInt(mmstr);
            } catch (Exception e) {
            }
        }
        return mm;
    }

    private static int getYY(String mmYY) {
        int yy = -1;
        // The year is read only from a complete "MM/YY" string of 5 characters, so "12/2" gives -1
        // and "12/25" gives 25.
        if (mmYY.length() == 5 && mmYY.contains("/")) {
            try {
                String yystr = mmYY.substring(3, 5);
                yy = Integer.parseInt(yystr);
            } catch (Exception e) {
            }
        }
        return yy;
    }

    /**
     * The three cheap length checks must all pass before a Card is built from the shared values: 3
     * CVC digits, 19 number characters (16 digits plus 3 spaces) and 5 date characters.
     */
    private static boolean isValidCard() {
        boolean validation = false;

        if (editTextCVC.getText() != null && editTextCVC.getText().length() == 3) {
            if (editTextNumber.getText() != null && editTextNumber.getText().length() == 19) {
                if (editTextExpDate.getText() != null && editTextExpDate.getText().length() == 5) {
                    // Uses the shared parsed values rather than the raw field text; they are
                    // refreshed by updateSharedValues before each validation call.
                    final Card card = new Card(sharedNumber, sharedMM, sharedYY, sharedCVC);
                    validation = card.validateCard();
                }
            }
        }
        return validation;
    }

    /**
     * Enables the save button and turns its text black only when the whole card passes; otherwise
     * it is disabled and grey.
     */
    private static void validateCard() {
        if (isValidCard()) {
            buttonRegister.setEnabled(true);
            buttonRegister.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
        } else {
            buttonRegister.setEnabled(false);
            buttonRegister.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.grey));
        }
    }

    /**
     * A number is judged only once all 16 digits are present; shorter input stays black so partial
     * typing is never shown in red.
     */
    private static void validateNumber() {
        if (sharedNumber.length() == 16) {
            Card card = new Card(sharedNumber, sharedMM, sharedYY, sharedCVC);
            if (card.validateNumber()) {
                editTextNumber.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
            } else {
                editTextNumber.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.red));
            }
        } else {
            editTextNumber.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
        }
    }

    private static void validateExpDate() {
        Card card = new Card(sharedNumber, sharedMM, sharedYY, sharedCVC);
        // -1 from getMM or getYY means the date is incomplete or unparsable, which keeps the
        // neutral black colour instead of red.
        if (sharedMM != -1 && sharedYY != -1) {
            if (card.validateExpMonth()&& card.validateExpYear()) {
                editTextExpDate.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
            } else {
                editTextExpDate.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.red));
            }
        } else {
            editTextExpDate.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
        }
    }

    private static void validateCVC() {
        Card card = new Card(sharedNumber, sharedMM, sharedYY, sharedCVC);
        // The CVC is checked only at exactly 3 characters, the same limit as the field's length
        // filter.
        if (sharedCVC.length() == 3) {
            if (card.validateCVC()) {
                editTextCVC.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
            } else {
                editTextCVC.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.red));
            }
        } else {
            editTextCVC.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.black));
        }
    }

    /**
     * Parsed card values shared between the watchers, the validators and the caller's save
     * handler, which can read them after the save button is enabled.
     */
    public static String sharedNumber;
    public static int sharedMM;
    public static int sharedYY;
    public static String sharedCVC;

    /**
     * Re-reads all three fields, so editTextNumber, editTextExpDate and editTextCVC must already be
     * assigned before any watcher fires.
     */
    private static void updateSharedValues() {
        sharedNumber = SharedDialogs.getNumber(editTextNumber.getText().toString());
        sharedMM = SharedDialogs.getMM(editTextExpDate.getText().toString());
        sharedYY = SharedDialogs.getYY(editTextExpDate.getText().toString());
        sharedCVC = editTextCVC.getText().toString();
    }

    private static String oldmmyy = "";

    /**
     * Each call reassigns the static field references and shared values, so only the most recently
     * opened card dialog is tracked.
     */
    public static void showShopAddCardDialog(final Activity activity, final View.OnClickListener dialogClickListener) {
        oldmmyy = "";
        alertDialog = new AlertDialog.Builder(activity).create();

        LayoutInflater li = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialog_view = (LinearLayout) li.inflate(R.layout.shop_add_credit_card_dialog, null);

        alertDialog.setView(dialog_view);

        editTextNumber = (FontEditText) dialog_view.findViewById(R.id.number);
        // 19 characters allow 16 digits plus the three grouping spaces the watcher inserts.
        editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        editTextNumber.addTextChangedListener(new TextWatcher() {

            // Regroups the digits into blocks of four after every edit, then validates the number
            // and the whole card.
            public void afterTextChanged(Editable s) {
                sharedNumber = SharedDialogs.getNumber(editTextNumber.getText().toString());
                // Refreshes all shared values, not just the number, so the card check below sees
                // the current date and CVC too.
                SharedDialogs.updateSharedValues();

                String originalNumber = editTextNumber.getText().toString();
                String tempNumber = SharedDialogs.getNumber(editTextNumber.getText().toString());
                String newNumber = "";
                int start = 0;
                // Example: "12345678" gives "1234 " and then "5678", so the result is "1234 5678".
                for (int i = 4; i < tempNumber.length(); i += 4) {
                    newNumber += tempNumber.substring(start, i);
                    newNumber += " ";
                    start = i;
                }
                newNumber += tempNumber.substring(start, tempNumber.length());
                // setText re-triggers this watcher; the nested call finds the lengths equal and
                // stops, which prevents endless recursion.
                if (newNumber.length() > 0 && newNumber.length() != originalNumber.length()) {
                    // The cursor is moved to the end because replacing the text would otherwise
                    // reset its position.
                    editTextNumber.setText(newNumber);
                    editTextNumber.setSelection(newNumber.length());
                }

                SharedDialogs.validateNumber();
                SharedDialogs.validateCard();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        editTextNumber.requestFocus();

        editTextExpDate = (FontEditText) dialog_view.findViewById(R.id.mmyy);
        // 5 characters fit the "MM/YY" form that getYY requires.
        editTextExpDate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editTextExpDate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                sharedMM = SharedDialogs.getMM(editTextExpDate.getText().toString());
                sharedYY = SharedDialogs.getYY(editTextExpDate.getText().toString());
                SharedDialogs.updateSharedValues();

                String originalText = editTextExpDate.getText().toString();
                // Slashes are stripped and reinserted after every two digits, so "1225" becomes
                // "12/25" and "123" becomes "12/3".
                String tempText = editTextExpDate.getText().toString().replace("/", "");

                String newText = "";
                int start = 0;
                for (int i = 2; i < tempText.length(); i += 2) {
                    newText += tempText.substring(start, i);
                    newText += "/";
                    start = i;
                }
                newText += tempText.substring(start, tempText.length());
                // Deleting back to "12/" rebuilds it as "12", so the slash is removed along with
                // the digit after it.
                if (newText.length() > 0 && newText.length() != originalText.length()) {
                    editTextExpDate.setText(newText);
                    editTextExpDate.setSelection(newText.length());
                }

                SharedDialogs.validateExpDate();
                SharedDialogs.validateCard();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editTextCVC = (FontEditText) dialog_view.findViewById(R.id.cvc);
        // The CVC field has no reformatting; its watcher only refreshes the values and recolours
        // the field.
        editTextCVC.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        editTextCVC.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                sharedCVC = editTextCVC.getText().toString();
                SharedDialogs.updateSharedValues();

                SharedDialogs.validateCVC();
                SharedDialogs.validateCard();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        FontTextView button = (FontTextView) dialog_view.findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedDialogs.dismissDialog();
            }
        });

        // Save starts disabled and greyed out until validateCard accepts the card.
        buttonRegister = (FontTextView) dialog_view.findViewById(R.id.button_save);

        buttonRegister.setEnabled(false);
        buttonRegister.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.gray));
        // The caller's listener runs on save without any dismissal here, so the caller must close
        // the dialog, for example through dismissDialog.
        buttonRegister.setOnClickListener(dialogClickListener);

        // Shows the keyboard with the dialog so the number field, which requested focus above, can
        // be typed in at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }
}
