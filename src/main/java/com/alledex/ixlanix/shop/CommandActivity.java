/*
 * Shows the order recap for the cart in ShopFragment.globalListFromServer, collects the buyer's
 * name, phone, optional e-mail, delivery address and delivery details, and then submits the order.
 * onCreate builds the screen in a fixed order and sums doubleTotal while the product rows are
 * inflated, so the total row can print it. The order button runs tryToExecuteCommandAction, which
 * validates the form and hands off to startCommandAction. That method either finishes at once or,
 * when payment is required, passes through checkIfCardIsSelected, a fresh product query and a
 * Stripe charge. finishCommand e-mails the summary through a Parse cloud function and broadcasts a
 * reset on the local event channel.
 */
package com.alledex.ixlanix.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alledex.common.ApplicationContext;
import com.alledex.common.GlobalConstants;
import com.alledex.common.GlobalUtils;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.IxlaNixApplication;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.components.TopBarComponent;
import com.alledex.ixlanix.data.ParseProduct;
import com.alledex.location.FullAddress;
import com.alledex.location.LocationConverter;
import com.alledex.location.LocationConverterCallback;
import com.alledex.location.LocationConverterObject;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.cydero.fontain.views.FontEditText;
import com.cydero.fontain.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CommandActivity extends FragmentActivity
{
    /**
     * Log tag for the product query and e-mail callbacks, built from the fully qualified class
     * name.
     */
    private static final String TAG = CommandActivity.class.getCanonicalName();
    private RelativeLayout mainContainer;
    private LinearLayout mMainLinearLayoutContainer;
    private LayoutInflater mInflater;

    /**
     * The same object as this, kept so that anonymous listeners, Runnables and callbacks can hand
     * the activity to dialogs and events.
     */
    private CommandActivity instance;
    /**
     * Maps product objectId to quantity for the payment call. It is rebuilt from scratch on every
     * pass through the product query in checkIfCardIsSelected, so an aborted attempt leaves no
     * stale entries for the next one. Only products with quantity above zero that are still
     * enabled are added.
     */
    private HashMap<String, Object> content;    // payment

    private FontEditText enterFirstName;
    private FontEditText enterLastName;
    private FontEditText enterPhoneNumber;
    private FontEditText enterEmailAddress;
    /**
     * Never edited. Every editor listener and setCommanderButton move focus here to take it off
     * the text fields.
     */
    private FontTextView addressTitle;
    /**
     * Holds the chosen delivery address text and is filled only in onActivityResult. While it is
     * empty, tryToExecuteCommandAction shows the no-location warning instead of ordering.
     */
    private FontTextView addressValue;
    /**
     * Free-text delivery details for the whole order, sent as DeliveryAddressDetails and printed
     * in the e-mail. It is separate from the per-product complementary info fields in the recap
     * rows.
     */
    private FontEditText enterComplementaryInfo;
    private RelativeLayout enterAddressContainer;

    private TopBarComponent topBarComponent;
    FontTextView bottomTotal;
    FontTextView bottomCommanderButton;

    /**
     * Sum of getTotalCostAsDouble over the inflated product rows, accumulated by inflateList. It
     * is never reset, so inflateList runs once per activity and before inflateTotal, createEmail
     * and the charge read the value.
     */
    private double doubleTotal = 0;
    /**
     * Card row inflated by inflateAddCreditCardButton, and only in payment mode.
     * updateCardBottomView shows either the edit-card item or the add-card button inside it.
     */
    private View bottomCardView;
    RelativeLayout containerEditCard;
    RelativeLayout containerAddCard;

    private String strShopFillComplementaryInfo;
    private String strUserInfo;
    private String strFirstName;
    private String strLastName;
    private String strPhoneNumber;
    private String strEmailAddress;
    private String strFillUserInfo;
    private String strTotal;
    private String strPaymentMode;
    private String strEnterEmailTitle;
    private String strEnterEmailDetails;
    private String strAddCreditCard;
    private String strCommandEmailSent;
    private String strInternetConnectionIssue;
    private String strCommandFailed;
    private String strPurchaseSummary;
    private String strPurchaseReceived;
    private String strPurchaseFinalized;
    private String strDeliveryGeolocation;
    private String strDeliveryAddress;
    private String strDeliveryAddressDetails;
    private String strPricing;
    private String strCartContent;
    private String strProductNotAvailable;
    private String strEnterValidEmailAddress;

    /**
     * Four strings passed together as one array to SharedDialogs.showShopWarningDialog when no
     * delivery address is set.
     */
    private String[] strArrayNoLocation;
    /**
     * Warning text for empty delivery details. Its last two entries are no, then yes.
     */
    private String[] strArrayComplementaryInfo;
    /**
     * Warning text for a missing card. Unlike strArrayComplementaryInfo, its last two entries are
     * yes, then no.
     */
    private String[] strArrayCreditCard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        // Strings are loaded before the layout because later setup steps, such as inflateTotal and
        // inflatePaymentMethod, put them into views.
        setResources();
        setContentView(R.layout.shop_command_recap);
        mInflater = LayoutInflater.from(this);
        // Both containers are looked up before any setup step. The top bar and the order button
        // hang off mainContainer, and the form fields and inflated rows off
        // mMainLinearLayoutContainer.
        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        mMainLinearLayoutContainer = (LinearLayout) findViewById(R.id.details_container);
        setTopBarComponent();
        setRecapitulatif();
        setUserInfo();
        setEnterAddress();
        setComplementaryInfo();
        // inflateList must come before inflateTotal, because doubleTotal is summed there and
        // inflateTotal prints the value only once.
        inflateList();
        inflateTotal();
        // Payment widgets are added only when the settings require payment. The same flag later
        // decides whether the e-mail comes from the form or from StripeUser, and whether the card
        // path runs.
        if (GlobalSharedData.globalSettings.isPaymentRequired()) {
            inflatePaymentMethod();
            inflateCreditCardList();
        }
        // Runs after setEnterAddress because it moves focus to addressTitle, which is null until
        // that method has run.
        setCommanderButton();
        // Registered here and removed in onDestroy, so LOCAL_EVENT broadcasts refresh the card row
        // for the whole life of the activity.
        registerLocalEventReceiver();
    }

    /**
     * Reads every user-facing string once from the application context, so listeners and callbacks
     * can use the fields directly.
     */
    private void setResources() {
        strShopFillComplementaryInfo = ApplicationContext.getContext().getResources().getString(R.string.shop_fill_complementary_info);
        strEnterValidEmailAddress = ApplicationContext.getContext().getString(R.string.enter_valid_email_address);
        strUserInfo = ApplicationContext.getContext().getResources().getString(R.string.user_info);
        strFirstName = ApplicationContext.getContext().getResources().getString(R.string.first_name);
        strLastName = ApplicationContext.getContext().getResources().getString(R.string.last_name);
        strPhoneNumber = ApplicationContext.getContext().getResources().getString(R.string.phone_number);
        strEmailAddress = ApplicationContext.getContext().getResources().getString(R.string.email_address);
        strFillUserInfo = ApplicationContext.getContext().getResources().getString(R.string.fill_user_info);
        strEnterEmailTitle = ApplicationContext.getContext().getResources().getString(R.string.stripe_email_title);
        strEnterEmailDetails = ApplicationContext.getContext().getResources().getString(R.string.stripe_email_details);
        strTotal = ApplicationContext.getContext().getResources().getString(R.string.total);
        strPaymentMode = ApplicationContext.getContext().getResources().getString(R.string.payment_mode);
        strAddCreditCard = ApplicationContext.getContext().getResources().getString(R.string.add_a_credit_card);
        strCommandEmailSent = ApplicationContext.getContext().getResources().getString(R.string.command_email_sent);
        strInternetConnectionIssue = ApplicationContext.getContext().getResources().getString(R.string.internet_connection_issue);
        strCommandFailed = ApplicationContext.getContext().getResources().getString(R.string.command_failed);
        strPurchaseSummary = ApplicationContext.getContext().getResources().getString(R.string.purchase_summary);
        strDeliveryGeolocation = ApplicationContext.getContext().getResources().getString(R.string.delivery_geolocation);
        strDeliveryAddress = ApplicationContext.getContext().getResources().getString(R.string.delivery_address);
        strDeliveryAddressDetails = ApplicationContext.getContext().getResources().getString(R.string.delivery_address_details);
        strPricing = ApplicationContext.getContext().getResources().getString(R.string.pricing);
        strCartContent = ApplicationContext.getContext().getResources().getString(R.string.cart_content);
        strPurchaseReceived = ApplicationContext.getContext().getResources().getString(R.string.purchase_received);
        strPurchaseFinalized = ApplicationContext.getContext().getResources().getString(R.string.purchase_finalized);
        strProductNotAvailable = ApplicationContext.getContext().getResources().getString(R.string.product_not_available);

        strArrayNoLocation = new String[4];
        strArrayNoLocation[0] = ApplicationContext.getContext().getResources().getString(R.string.no_location);
        strArrayNoLocation[1] = ApplicationContext.getContext().getResources().getString(R.string.please_add_location);
        strArrayNoLocation[2] = ApplicationContext.getContext().getResources().getString(R.string.add_location);
        strArrayNoLocation[3] = ApplicationContext.getContext().getResources().getString(R.string.back);

        strArrayComplementaryInfo = new String[4];
        strArrayComplementaryInfo[0] = ApplicationContext.getContext().getResources().getString(R.string.complementary_info);
        strArrayComplementaryInfo[1] = ApplicationContext.getContext().getResources().getString(R.string.complementary_info_question);
        strArrayComplementaryInfo[2] = ApplicationContext.getContext().getResources().getString(R.string.no);
        strArrayComplementaryInfo[3] = ApplicationContext.getContext().getResources().getString(R.string.yes);

        strArrayCreditCard = new String[4];
        strArrayCreditCard[0] = ApplicationContext.getContext().getResources().getString(R.string.payment_mode);
        strArrayCreditCard[1] = ApplicationContext.getContext().getResources().getString(R.string.please_add_credit_card);
        strArrayCreditCard[2] = ApplicationContext.getContext().getResources().getString(R.string.yes);
        strArrayCreditCard[3] = ApplicationContext.getContext().getResources().getString(R.string.no);
    }

    /**
     * Entry point once the form checks pass. In payment mode it runs the card and availability
     * checks in checkIfCardIsSelected. Otherwise the order is finished at once, with no server
     * check of the products.
     */
    private void startCommandAction() {
        if (GlobalSharedData.globalSettings.isPaymentRequired()) {
            checkIfCardIsSelected();
        } else {
            finishCommand();
        }
    }

    private void setCommanderButton() {
        bottomCommanderButton = (FontTextView) mainContainer.findViewById(R.id.commander_button);
        bottomCommanderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                tryToExecuteCommandAction();
            }
        });

        // Initial focus goes to the address title, the same target the editor listeners use after
        // an action.
        addressTitle.requestFocus();
    }

    /**
     * Checks run in order: the required user fields, then the delivery address, then the delivery
     * details, and only the first failing check shows a dialog. In payment mode the e-mail field
     * is hidden and not required. Example: first name filled and last name empty shows the
     * fill-user-info alert, and nothing is saved to UserInfo.
     */
    private void tryToExecuteCommandAction() {
        if (enterFirstName.getText().length() == 0 || enterLastName.getText().length() == 0 || enterPhoneNumber.getText().length() == 0 ||
                (!GlobalSharedData.globalSettings.isPaymentRequired() && enterEmailAddress.getText().length() == 0)) {
            SharedDialogs.showOkAlertDialog(instance, strFillUserInfo);

        } else if (addressValue.getText().length() == 0) {
            SharedDialogs.showShopWarningDialog(instance, strArrayNoLocation, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    addressTitle.requestFocus();
                    // Request code 1. onActivityResult ignores the code and reads the selected
                    // address from GlobalSharedData instead.
                    EventsManager.startAddressSearchActivity(instance, 1);
                }
            });
        } else {
            // Save user values
            if (enterFirstName.getText().length() > 0) {
                // Values saved to UserInfo prefill the form the next time setUserInfo runs. A
                // blank field never overwrites a stored value.
                UserInfo.setFirstName(enterFirstName.getText().toString());
            }
            if (enterLastName.getText().length() > 0) {
                UserInfo.setLastName(enterLastName.getText().toString());
            }
            if (enterPhoneNumber.getText().length() > 0) {
                UserInfo.setPhoneNumber(enterPhoneNumber.getText().toString());
            }
            // The e-mail is saved only in normal mode, because in payment mode the field is hidden
            // and may still be empty.
            if (!GlobalSharedData.globalSettings.isPaymentRequired() && enterEmailAddress.getText().length() > 0) {
                UserInfo.setEmailAddress(enterEmailAddress.getText().toString());
            }
            // Empty delivery details are allowed, but the user is warned before the order goes on.
            if (enterComplementaryInfo.getText().length() == 0) {
                SharedDialogs.showShopWarningDialog(instance, strArrayComplementaryInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        enterComplementaryInfo.requestFocus();
                        enterComplementaryInfo.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.showSoftInput(enterComplementaryInfo, 0);
                            }
                        }, 200);
                        // The order proceeds right away inside this listener. The keyboard request
                        // is only posted and runs 200 ms later, after startCommandAction has
                        // already begun.
                        startCommandAction();
                    }
                });
            } else {
                startCommandAction();
            }
        }
    }

    /**
     * Scans the fresh server list by objectId. It returns false only when a matching entry has
     * enabled set to false; a product missing from the list, or listed as enabled, counts as still
     * enabled. With duplicate ids, the first disabled match decides.
     */
    private boolean isProductStillEnabled(final ParseProduct product, final List<ParseProduct> listFromServiceAfterCommand) {
        boolean result = true;

        for (final ParseProduct tempProduct : listFromServiceAfterCommand) {
            if (product.getObjectId().equals(tempProduct.getObjectId())) {
                if (tempProduct.getEnabled() == false) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Ends the order: it closes the activity, e-mails the summary and broadcasts a reset. finish()
     * only schedules the teardown, so the views that createEmail and the e-mail check read below
     * still hold their text.
     */
    private void finishCommand() {
        instance.finish();

        // The summary is built once and reused for both the support mail and the customer mail.
        String message = createEmail();
        sendCommandEmailToSupport(message);

        // With payment, sendCommandEmailToSupport mails the customer at the Stripe e-mail instead.
        if (!GlobalSharedData.globalSettings.isPaymentRequired()) {
            String email = enterEmailAddress.getText().toString();

            // In normal mode an invalid e-mail only shows a toast and skips the customer mail. The
            // support mail and the reset broadcast still go out.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                GlobalUtils.showToastMessageOnUiThread(instance, strEnterValidEmailAddress);
            } else {
                sendCommandEmailToCustomer(message, enterEmailAddress.getText().toString());
            }
        }

        // Reset broadcast on the shared local event action. LocalBroadcastManager keeps one
        // instance per application, so this activity's own mLocalEventReceiver, while still
        // registered, also receives it.
        Intent intent = new Intent(GlobalConstants.LOCAL_EVENT);
        intent.putExtra("param", "reset");
        LocalBroadcastManager.getInstance(IxlaNixApplication.instance).sendBroadcast(intent);
    }

    /**
     * Out-value of hasEmptyComplementaryInfos: the comma-separated names of ordered products whose
     * required info is blank. checkIfCardIsSelected reads it right after the call.
     */
    private String temporaryText;

    /**
     * True when any product with quantity above zero shows a complementary info field left null or
     * empty. temporaryText is cleared on every call. Example: Pizza and Salad both blank give
     * 'Pizza, Salad', because the separator goes only before the second and later names.
     */
    private boolean hasEmptyComplementaryInfos() {
        boolean result = false;

        temporaryText = "";

        for (ParseProduct product : ShopFragment.globalListFromServer) {
            if (product.getQuantity() > 0) {
                if (product.hasComplementaryInfoVisibility()) {
                    if (product.getComplementaryInfoValue() == null || product.getComplementaryInfoValue().length() == 0) {
                        result = true;

                        if (temporaryText.length() > 0) {
                            temporaryText += ", ";
                        }
                        temporaryText += product.getName();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Payment path, checked in order: a Stripe e-mail is stored, the per-product info is filled,
     * and a card is selected. The first failing step shows its dialog or opens the card list, and
     * returns. Only when all steps pass does it re-query the products and charge.
     */
    private void checkIfCardIsSelected() {
        if (StripeUser.getStripeEmail() == null) {
            SharedDialogs.showShopEnterEmailAlertDialog(instance, strEnterEmailTitle, strEnterEmailDetails, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SharedDialogs.dismissDialog();
                    String email = (String)v.getTag();
                    StripeUser.setStripeEmail(email);

                    // After the e-mail is stored, the card list opens. The order is not resumed
                    // from here, so the user taps the order button again.
                    EventsManager.createEvent(instance, EventsManager.EVENT_OPEN_CARD_LIST_ACTIVITY, null, null);
                }
            });

        }  else if (hasEmptyComplementaryInfos()){
            // Produces a message of the form '<fill-info text> : Pizza, Salad' from the names
            // gathered in temporaryText.
            SharedDialogs.showOkAlertDialog(instance, strShopFillComplementaryInfo + " : " + temporaryText);

        } else if (StripeUser.getSelectedCardId() == null) {
            SharedDialogs.showShopWarningDialog(instance, strArrayCreditCard, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EventsManager.createEvent(instance, EventsManager.EVENT_OPEN_CARD_LIST_ACTIVITY, null, null);
                }
            });

        } else {
            // The progress dialog covers the product query and is dismissed first thing in the
            // callback, whatever the outcome.
            SharedDialogs.showProgressDialogIosStyle(instance);
            // Fresh query of all Product objects sorted by Order. It is compared with the local
            // cart so that a product disabled since the cart was loaded blocks the charge.
            ParseQuery<ParseProduct> parseQueryNew = ParseQuery.getQuery("Product");
            parseQueryNew.orderByAscending("Order");

            parseQueryNew.findInBackground(new FindCallback<ParseProduct>() {
                @Override
                public void done(final List<ParseProduct> listFromServer, final ParseException parseException) {
                    SharedDialogs.dismissDialog();
                    if (parseException == null) {
                        Log.d(TAG, "loaded before executing command");
                        content = new HashMap<>();
                        boolean canCommand = true;

                        // Walks the local cart, not the server list: quantities come from the
                        // local objects and the enabled flag from the server copy. It stops at the
                        // first disabled product and records that product's name for the message.
                        for (ParseProduct product : ShopFragment.globalListFromServer) {
                            if (product.isDataAvailable() == true) {
                                if (product.getQuantity() > 0) {
                                    if (!isProductStillEnabled(product, listFromServer)) {
                                        missingItemName = product.getName();
                                        canCommand = false;
                                        break;
                                    } else {
                                        content.put(product.getObjectId(), product.getQuantity());
                                    }
                                }
                            }
                        }

                        if (canCommand == true) {
                            // A second progress dialog covers the charge and is dismissed in
                            // update().
                            SharedDialogs.showProgressDialogIosStyle(instance);
                            HashMap<String, Object> deliveryDictionary = new HashMap<>();
                            deliveryDictionary.put("DeliveryGeolocation", GlobalSharedData.getSelectedAddress().getStripeLocation());
                            deliveryDictionary.put("DeliveryAddress", addressValue.getText().toString());
                            deliveryDictionary.put("DeliveryAddressDetails", enterComplementaryInfo.getText().toString());
                            // Pricing is sent in integer cents and rounded rather than truncated.
                            // 19.99 * 100 is 1998.9999999999998 in double arithmetic, which
                            // Math.round turns into 1999, where a plain int cast would give 1998.
                            deliveryDictionary.put("Pricing", (int) Math.round(doubleTotal * 100));
                            deliveryDictionary.put("Content", content);

                            // Static reference set to this activity just before each charge.
                            StripeCalls.parentActivity = instance;
                            // The result is read in update(error). On failure the command-failed
                            // alert shows and the screen stays open, so the user can retry; on
                            // success finishCommand runs. add() is left empty.
                            StripeCalls.callSaveCartAndChargeInSameTime(StripeUser.getStripeCustomerId(), StripeUser.getSelectedCardId(), deliveryDictionary, new UpdateParentCallback() {
                                @Override
                                public void update(final boolean error) {
                                    SharedDialogs.dismissDialog();
                                    if (error) {
                                        SharedDialogs.showOkAlertDialog(instance, strCommandFailed);
                                    } else {
                                        finishCommand();
                                    }
                                }

                                @Override
                                public void add(final boolean error, final HashMap<String, Object> result) {

                                }
                            });
                        } else {
                            // missingItemName fills the format argument of strProductNotAvailable,
                            // and nothing is charged.
                            String message = String.format(strProductNotAvailable, missingItemName);
                            SharedDialogs.showOkAlertDialog(instance, message);
                        }
                    } else {
                        // On a query failure the Parse error dialog is shown under the
                        // LoadProducts label, and nothing is charged.
                        SharedDialogs.showAlertDialogOnParseException(instance, "LoadProducts", parseException);
                    }
                }
            });
        }
    }

    /**
     * Prefills name, phone and, in normal mode, e-mail from UserInfo, and wires the keyboard
     * action on each field. A DONE or NEXT action moves focus to addressTitle, hides the keyboard
     * 200 ms later and returns true, so the editor's default action does not run. Any other action
     * returns false.
     */
    private void setUserInfo() {
        enterFirstName = (FontEditText) mMainLinearLayoutContainer.findViewById(R.id.first_name);
        String firstName = UserInfo.getFirstName();
        if (firstName != null) {
            enterFirstName.setText(firstName);
        }
        enterFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    addressTitle.requestFocus();
                    result = true;
                    enterFirstName.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The window token comes from enterComplementaryInfo. These fields
                            // share one window, so any of their tokens hides the keyboard.
                            keyboard.hideSoftInputFromWindow(enterComplementaryInfo.getWindowToken(), 0);
                        }
                    }, 200);
                }
                return result;
            }
        });

        enterLastName = (FontEditText) mMainLinearLayoutContainer.findViewById(R.id.last_name);
        String lastName = UserInfo.getLastName();
        if (lastName != null) {
            enterLastName.setText(lastName);
        }
        enterLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    addressTitle.requestFocus();
                    result = true;
                    enterLastName.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(enterComplementaryInfo.getWindowToken(), 0);
                        }
                    }, 200);
                }
                return result;
            }
        });

        enterPhoneNumber = (FontEditText) mMainLinearLayoutContainer.findViewById(R.id.phone_number);
        String phoneNumber = UserInfo.getPhoneNumber();
        if (phoneNumber != null) {
            enterPhoneNumber.setText(phoneNumber);
        }
        enterPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    addressTitle.requestFocus();
                    result = true;
                    enterPhoneNumber.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(enterComplementaryInfo.getWindowToken(), 0);
                        }
                    }, 200);
                }
                return result;
            }
        });

        // ... Payment mode ...
        enterEmailAddress = (FontEditText) mMainLinearLayoutContainer.findViewById(R.id.email_address);
        // Payment mode hides the e-mail field and its divider line. The customer e-mail is then
        // taken from StripeUser, which asks for it in a dialog.
        if (GlobalSharedData.globalSettings.isPaymentRequired()) {
            enterEmailAddress.setVisibility(View.GONE);
            View line = mMainLinearLayoutContainer.findViewById(R.id.email_address_line);
            line.setVisibility(View.GONE);
        } else {  // ... Normal mode ...
            enterEmailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    boolean result = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        String email = enterEmailAddress.getText().toString();

                        // An invalid address is cleared on the spot, so the field holds either a
                        // matching e-mail or nothing. tryToExecuteCommandAction then treats a
                        // cleared field as missing.
                        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            enterEmailAddress.getText().clear();
                            GlobalUtils.showToastMessageOnUiThread(instance, strEnterValidEmailAddress);
                        }
                        addressTitle.requestFocus();
                        result = true;
                        enterEmailAddress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.hideSoftInputFromWindow(enterComplementaryInfo.getWindowToken(), 0);
                            }
                        }, 200);
                    }
                    return result;
                }
            });

            // The saved e-mail is prefilled after the listener is set. setText fires no editor
            // action, so the stored value is not validated again here.
            String email = UserInfo.getEmailAddress();
            if (email != null) {
                enterEmailAddress.setText(email);
            }
        }
     }

    /**
     * Tapping the address row opens the address search with request code 1, and the result arrives
     * in onActivityResult.
     */
    private void setEnterAddress() {
        addressTitle = (FontTextView) mMainLinearLayoutContainer.findViewById(R.id.addresse_title);
        addressValue = (FontTextView) mMainLinearLayoutContainer.findViewById(R.id.addresse_value);
        enterAddressContainer = (RelativeLayout) mMainLinearLayoutContainer.findViewById(R.id.addresse_value_container);
        enterAddressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventsManager.startAddressSearchActivity(instance, 1);
            }
        });
    }

    /**
     * Only the keyboard action is wired here. The text itself is read when needed by
     * tryToExecuteCommandAction, createEmail and the charge payload.
     */
    private void setComplementaryInfo() {
        enterComplementaryInfo = (FontEditText) mMainLinearLayoutContainer.findViewById(R.id.complementary_info);
        enterComplementaryInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    addressTitle.requestFocus();
                    result = true;
                    enterComplementaryInfo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(enterComplementaryInfo.getWindowToken(), 0);
                        }
                    }, 200);
                }
                return result;
            }
        });
    }

    /**
     * Top bar with back handling, the translated order title and buttons tinted with MAIN_COLOR.
     */
    private void setTopBarComponent() {
        topBarComponent = new TopBarComponent(this, mainContainer);
        topBarComponent.setListenerBackButton();
        String title = ApplicationContext.getContext().getResources().getString(R.string.commande);
        topBarComponent.setTitle(title);
        topBarComponent.changeButtonsColor(GlobalSharedData.MAIN_COLOR);
    }

    /**
     * Colors the recap header with the app's MAIN_COLOR.
     */
    private void setRecapitulatif() {
        RelativeLayout recapitulatif = (RelativeLayout) mainContainer.findViewById(R.id.recapitulatif_container);
        recapitulatif.setBackgroundColor(GlobalSharedData.MAIN_COLOR);
    }

    /**
     * Appends one total row showing doubleTotal with two decimals in the default locale. For
     * example, 12.5 gives '12.50 €', or '12,50 €' where the locale uses a decimal comma.
     */
    private void inflateTotal() {
        int height = ApplicationContext.getContext().getResources().getDimensionPixelOffset(R.dimen.shop_component_total_height);
        View view = mInflater.inflate(R.layout.shop_component_total, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);

        FontTextView total = (FontTextView) view.findViewById(R.id.total);
        total.setText( strTotal + " " + String.format("%.2f", doubleTotal) + " €");
        total.setBackgroundColor(GlobalSharedData.MAIN_COLOR);

        mMainLinearLayoutContainer.addView(view);
    }

    /**
     * Section header above the card row, using the same fixed height as the total row.
     */
    private void inflatePaymentMethod() {
        int height = ApplicationContext.getContext().getResources().getDimensionPixelOffset(R.dimen.shop_component_total_height);
        View view = mInflater.inflate(R.layout.shop_component_title, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);

        FontTextView total = (FontTextView) view.findViewById(R.id.title);
        total.setText(strPaymentMode);

        mMainLinearLayoutContainer.addView(view);
    }

    /**
     * Inflates both card states in one view and wires them. The add-card button asks for a Stripe
     * e-mail first when none is stored, then opens the card list; the edit-card item opens the
     * card list straight away. updateCardBottomView decides which one is visible.
     */
    private void inflateAddCreditCardButton() {
        int height = ApplicationContext.getContext().getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
        bottomCardView = mInflater.inflate(R.layout.shop_command_card_bottom, null);
        containerEditCard = (RelativeLayout) bottomCardView.findViewById(R.id.shop_command_card_item);
        containerAddCard = (RelativeLayout) bottomCardView.findViewById(R.id.shop_command_add_credit_card_button);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        bottomCardView.setLayoutParams(params);

        FontTextView buttonAddCard = (FontTextView) bottomCardView.findViewById(R.id.add_credit_card);
        buttonAddCard.setText(strAddCreditCard);
        buttonAddCard.setTextColor(GlobalSharedData.MAIN_COLOR);

        containerAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (StripeUser.getStripeEmail() == null) {
                    SharedDialogs.showShopEnterEmailAlertDialog(instance, strEnterEmailTitle, strEnterEmailDetails, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            SharedDialogs.dismissDialog();
                            String email = (String)v.getTag();
                            StripeUser.setStripeEmail(email);

                            EventsManager.createEvent(instance, EventsManager.EVENT_OPEN_CARD_LIST_ACTIVITY, null, null);
                        }
                    });
                } else {
                    EventsManager.createEvent(instance, EventsManager.EVENT_OPEN_CARD_LIST_ACTIVITY, null, null);
                }
            }
        });

        containerEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventsManager.createEvent(instance, EventsManager.EVENT_OPEN_CARD_LIST_ACTIVITY, null, null);
            }
        });

        mMainLinearLayoutContainer.addView(bottomCardView);
    }

    /**
     * A null cardId shows only the add-card button. Otherwise only the edit item shows, labelled
     * like '<brand> **** **** **** 1234' from the brand passed as name and the last four digits.
     */
    private void updateCardBottomView(final String cardId, String name, String cardLast4) {
        if (cardId == null) {
            containerAddCard.setVisibility(View.VISIBLE);
            containerEditCard.setVisibility(View.GONE);
        } else {
            containerEditCard.setVisibility(View.VISIBLE);
            containerAddCard.setVisibility(View.GONE);

            FontTextView nameView = (FontTextView) bottomCardView.findViewById(R.id.name);
            nameView.setText(name + " **** **** **** " + cardLast4);
        }
    }

    /**
     * Any LOCAL_EVENT broadcast, whatever its extras, refreshes the card row in payment mode from
     * the card StripeUser currently has selected.
     */
    private BroadcastReceiver mLocalEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (GlobalSharedData.globalSettings.isPaymentRequired()) {
                updateCardBottomView(StripeUser.getSelectedCardId(), StripeUser.getSelectedCardBrand(), StripeUser.getSelectedCardLast4());
            }
        }
    };

    @Override
    protected void onResume() {
        // Refreshes the card row every time the screen comes back, for example from the card list,
        // so that a card picked there appears. This relies on inflateCreditCardList having run in
        // onCreate under the same payment flag.
        super.onResume();
        StripeUser.debugLogAllValues();
        if (GlobalSharedData.globalSettings.isPaymentRequired()) {
            if (StripeUser.getSelectedCardId() != null) {
                updateCardBottomView(StripeUser.getSelectedCardId(), StripeUser.getSelectedCardBrand(), StripeUser.getSelectedCardLast4());
            } else {
                updateCardBottomView(null, null, null);
            }
        }
    }

    /**
     * Builds only the add/edit card row.
     */
    private void inflateCreditCardList() {
        inflateAddCreditCardButton();
    }

    /**
     * Name of the first disabled product found in checkIfCardIsSelected, shown in the
     * not-available message.
     */
    private String missingItemName;

    /**
     * Adds one recap row: the picture loaded by Picasso with a transparent placeholder and a gray
     * error color, 'x' plus the quantity as a badge, the name, and the formatted line cost.
     */
    private void inflateProduct(final ParseProduct product) {
        int height = ApplicationContext.getContext().getResources().getDimensionPixelOffset(R.dimen.shop_child_row_height);
        View view = mInflater.inflate(R.layout.shop_recap_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        Picasso.with(this)
                .load(product.getPictureURL())
                .placeholder(R.color.transparent)
                .error(R.color.picasso_gray)
                .fit()
                .centerCrop()
                .into(icon);

        FontTextView badge = (FontTextView) view.findViewById(R.id.badge);
        badge.setText("x" + product.getQuantity());

        FontTextView name = (FontTextView) view.findViewById(R.id.name);
        name.setText(product.getName());

        FontTextView price = (FontTextView) view.findViewById(R.id.price);
        price.setText(product.getTotalCostFormatted());

        final FontEditText complementaryInfo = (FontEditText) view.findViewById(R.id.complementary_info);
        // The per-product field writes every edit straight back into the product.
        // hasEmptyComplementaryInfos and createEmail later read that value from the shared cart
        // list, not from the view.
        if (product.hasComplementaryInfoVisibility()) {
            complementaryInfo.setVisibility(View.VISIBLE);
            complementaryInfo.setHint(product.getComplementaryInfoHint());

            complementaryInfo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    product.setComplementaryInfoValue(complementaryInfo.getText().toString());
                }
            });

        } else {
            complementaryInfo.setVisibility(View.GONE);
        }

        mMainLinearLayoutContainer.addView(view);
    }

    /**
     * The rows and the total use the same filter, data available and quantity above zero, so the
     * lines shown and doubleTotal always match. For example, line costs 7.0 and 4.0 give
     * doubleTotal 11.0.
     */
    private void inflateList() {
        for (ParseProduct product : ShopFragment.globalListFromServer) {
            if (product.isDataAvailable() == true) {
                if (product.getQuantity() > 0) {
                    inflateProduct(product);
                    doubleTotal += product.getTotalCostAsDouble();
                }
            }
        }
    }

    /**
     * Runs for any request and result code. Whenever GlobalSharedData has a selected address, its
     * text is shown. If that address lacks coordinates, LocationConverter geocodes the text, then
     * on the UI thread replaces the selected address with one carrying latitude and longitude as
     * strings. The charge payload later reads getStripeLocation from that address.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (GlobalSharedData.hasSelectedAddress() == true) {
            addressValue.setText(GlobalSharedData.getSelectedAddress().getAddress());
            // Look up coordinates for an address that has none
            if (GlobalSharedData.getSelectedAddress().hasLocation() == false) {
                LocationConverter locationConverter = new LocationConverter(instance);
                locationConverter.setCallback(new LocationConverterCallback()
                {
                    @Override
                    public void callback(final LocationConverterObject locationConverterObject) {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (locationConverterObject.hasLocation()) {
                                    FullAddress fullAddress = new FullAddress();
                                    fullAddress.setValues(GlobalSharedData.getSelectedAddress().getAddress(),
                                            locationConverterObject.getLocation().getLatitude() + "",
                                            locationConverterObject.getLocation().getLongitude() + "");
                                    // The new FullAddress keeps the same address text, so
                                    // addressValue needs no update.
                                    GlobalSharedData.setSelectedAddress(fullAddress);
                                }
                            }
                        });
                    }
                });
                locationConverter.setGetLocationFromCity(GlobalSharedData.getSelectedAddress().getAddress());
                locationConverter.execute();
            }
        }
    }

    /**
     * Builds a plain-text summary: a header, the user fields (e-mail only in normal mode), the
     * delivery address and details, the total, then one line per ordered product. Numbers use
     * Java's default double formatting, not two decimals, so a total of 12.5 prints '12.5 Eur'.
     */
    private String createEmail() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(strPurchaseSummary);
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        stringBuilder.append(strFirstName + " : " + enterFirstName.getText().toString());
        stringBuilder.append("\n");
        stringBuilder.append(strLastName + " : " + enterLastName.getText().toString());
        stringBuilder.append("\n");
        stringBuilder.append(strPhoneNumber + " : " + enterPhoneNumber.getText().toString());
        stringBuilder.append("\n");

        if (!GlobalSharedData.globalSettings.isPaymentRequired()) {
            stringBuilder.append(strEmailAddress + " : " + enterEmailAddress.getText().toString());
            stringBuilder.append("\n");
        }

        stringBuilder.append(strDeliveryAddress + " " + addressValue.getText().toString());
        stringBuilder.append("\n");
        stringBuilder.append(strDeliveryAddressDetails + " " + enterComplementaryInfo.getText().toString());
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        stringBuilder.append(strPricing + " " + doubleTotal + " Eur");
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        stringBuilder.append(strCartContent);
        stringBuilder.append("\n");
        stringBuilder.append("\n");

        for (ParseProduct product : ShopFragment.globalListFromServer) {
            if (product.isDataAvailable() == true) {
                if (product.getQuantity() > 0) {
                    // The line cost is recomputed here as quantity times price instead of using
                    // the formatted cost shown on screen. For example, 3 x 2.5 prints '7.5 Eur'.
                    double productSum = product.getQuantity() * product.getPriceAsDouble();
                    String complementary_info = "";

                    // The info appears in parentheses only when the product shows the field and
                    // its value is non-empty, e.g. '2 x Pizza ( no onions ) = 17.0 Eur'.
                    if ((product.hasComplementaryInfoVisibility()) && product.getComplementaryInfoValue() != null
                            && (product.getComplementaryInfoValue().length() > 0)) {
                        complementary_info = " ( " + product.getComplementaryInfoValue() + " )";
                    }
                    stringBuilder.append(product.getQuantity() + " x " + product.getName() + complementary_info + " = " + productSum + " Eur");
                    stringBuilder.append("\n");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Sends the summary to the support address from the settings through the sendBookingEmail
     * cloud function. In payment mode the customer mail to the StripeUser e-mail is sent from this
     * callback, after the support call ends, whether it succeeded or failed. Errors are only
     * logged.
     */
    private void sendCommandEmailToSupport(final String message) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("subject", strPurchaseReceived);
        params.put("to", GlobalSharedData.globalSettings.getEmailSupport());
        params.put("from", "no-reply@shop.example");
        params.put("message", message);

        ParseCloud.callFunctionInBackground("sendBookingEmail", params, new FunctionCallback<String>() {
            @Override
            public void done(String response, ParseException e) {
                Log.d(TAG, "sendCommandEmailToSupport response = " + response);
                if (e == null) {
                    Log.d(TAG, "sendCommandEmailToSupport success");
                } else {
                    Log.d(TAG, "sendCommandEmailToSupport error");
                }
                if (GlobalSharedData.globalSettings.isPaymentRequired()) {
                    sendCommandEmailToCustomer(message, StripeUser.getStripeEmail());
                }
            }
        });
    }

    /**
     * Uses the same cloud function with the purchase-finalized subject. The outcome is only logged
     * and never shown to the user.
     */
    private void sendCommandEmailToCustomer(final String message, final String email) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("subject", strPurchaseFinalized);
        params.put("to", email);
        params.put("from", "no-reply@shop.example");
        params.put("message", message);

        ParseCloud.callFunctionInBackground("sendBookingEmail", params, new FunctionCallback<String>() {
            @Override
            public void done(String response, ParseException e) {
                Log.d(TAG, "sendCommandEmailToCustomer response = " + response);
                if (e == null) {
                    Log.d(TAG, "sendCommandEmailToCustomer success");
                } else {
                    Log.d(TAG, "sendCommandEmailToCustomer error");
                }
            }
        });
    }

    /**
     * Listens on GlobalConstants.LOCAL_EVENT, the same action that finishCommand broadcasts.
     */
    private void registerLocalEventReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mLocalEventReceiver,
                new IntentFilter(GlobalConstants.LOCAL_EVENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so broadcasts stop updating this activity's views
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalEventReceiver);
    }
}
