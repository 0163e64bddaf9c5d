/*
 * Builds a loading dialog that cannot be cancelled by default. newInstance creates the fragment
 * with cancelling off, and onCreateDialog builds a borderless window holding a spinner on a
 * rounded translucent black square. setFinishCurrentActivityOnBackPressed turns cancelling on, so
 * back reaches onCancel, which finishes the activity given to setParentActivity.
 */
package com.alledex.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner on a dark rounded square, shown while something loads. It cannot be cancelled, unless
 * setFinishCurrentActivityOnBackPressed was called: then back closes it and finishes the activity.
 */
public class DialogFragmentIosStyle extends DialogFragment {

    private Activity parentActivity;
    private boolean finishCurrentActivityOnBackPressed = false;

    /**
     * The title is not shown.
     */
    public static DialogFragmentIosStyle newInstance(String title) {
        DialogFragmentIosStyle fragment = new DialogFragmentIosStyle();
        // The title argument is ignored; cancelling stays off until
        // setFinishCurrentActivityOnBackPressed turns it back on.
        fragment.setCancelable(false);
        return fragment;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setFinishCurrentActivityOnBackPressed() {
        finishCurrentActivityOnBackPressed = true;
        // Cancelling must be on, or back would never reach onCancel.
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 24 dp in pixels, e.g. 72 px at density 3, which makes the corner radius 36 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2);
        ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setBackground(background);
        dialog.setContentView(progressBar);
        // The window's own background is cleared so only the rounded square shows around the
        // spinner.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Even when back-closing is enabled, a touch outside never closes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Null when setParentActivity was never called; then only the dialog closes.
        if (finishCurrentActivityOnBackPressed && parentActivity != null) {
            parentActivity.finish();
        }
    }
}
