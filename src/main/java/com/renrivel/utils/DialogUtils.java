package com.renrivel.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.renrivel.interfaces.IDialogCallback;

/**
 * Each call builds a new dialog and shows it. The caller keeps the returned dialog to dismiss it
 * later.
 */
public class DialogUtils {

    /**
     * This function displays the alertDialog based on the title, message, Possitivebutton, Negative button the user provides
     *
     * @param Title          - Title of the Alertdialog
     * @param Message        - Message to be displayed
     * @param PossitiveBtn   - Text of the positive button
     * @param cancel         - Negative Button
     * @param dialogListener - Interface which provides a callback when a button is clicked
     * @param dialogID       - ID which identifies through which action the dialogbox was generated
     */
    public AlertDialog showAlertDialog(Context context, String Title, String Message, String PossitiveBtn, String cancel, final IDialogCallback dialogListener, final int dialogID) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(Title);
        alertDialog.setMessage(Message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, PossitiveBtn,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // dialogListener must be non-null or the click throws. dialogID is passed
                        // back so one listener can serve several dialogs. AlertDialog closes
                        // itself after a button click.
                        dialogListener.onPositiveButtonClicked(dialogID);
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before the callback runs, so the callback sees the dialog
                        // already closed.
                        dismissDialog(alertDialog);
                        dialogListener.onNegativeButtonClicked(dialogID);

                    }
                });
        // A dialog from create() is not yet showing, so this branch always shows it.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * This function displays the ProgressDialog based on the title, message, the user provides
     *
     * @param Title   - Title of the ProgressDialog
     * @param Message - Message to be displayed
     */
    public ProgressDialog showProgressDialog(Context context, String Title, String Message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(Title);
        dialog.setMessage(Message);
        // Touches outside do not close it. The back key still cancels it unless
        // setCancelable(false) is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * This function dismisses the Dialog, the user provides
     *
     * @param dialog - Which dialog to be dismissed
     */
    public void dismissDialog(Dialog dialog) {
        // Accepts null and does nothing if the dialog is already hidden, so repeated calls have no
        // effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
