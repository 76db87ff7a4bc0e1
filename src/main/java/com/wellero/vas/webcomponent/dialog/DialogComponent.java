/*
 * Turns dialog protocol requests into native Android dialogs and reports the user's answer back
 * through setResult and finish. onHandleProtocol routes first on the request's action (show, hide
 * or update) and then on its type (alert, progress, loading or action sheet), with one handler for
 * each pair. Every show handler reads its parameters from the Protocol, builds a dialog wrapper
 * and hands it to showDialog. showDialog first closes whatever mCurrentDialog holds, so at most
 * one dialog is tracked at a time. Hide requests all close that tracked dialog whatever its type,
 * and an update touches it only when it is a progress-dialog wrapper.
 */
package com.wellero.vas.webcomponent.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.R;
import com.wellero.vas.hybridprotocol.engine.ParameterChecker;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.component.ActiveProtocolComponent;
import com.wellero.vas.hybridprotocol.ui.view.dialog.ProtocolToolDialogInterface;
import com.wellero.vas.webcomponent.dialog.view.impl.BasicProtocolAlertDialog;
import com.wellero.vas.webcomponent.dialog.view.impl.BasicProtocolListDialog;
import com.wellero.vas.webcomponent.dialog.view.impl.BasicProtocolProgressDialog;

public class DialogComponent extends ActiveProtocolComponent
{
    /**
     * The one dialog this component currently shows, or null; set only by showDialog, cleared by
     * hideDialog, and read by onUpdateLoading to find the bar to update.
     */
    private ProtocolToolDialogInterface mCurrentDialog;

    public DialogComponent(Context context)
    {
        super(context);
    }

    /**
     * Shows a message dialog with a positive button and an optional negative one; here cancelable
     * defaults to true, while the other dialog types default to false.
     */
    protected boolean onShowAlertDialog(Protocol protocol)
    {
        String title = protocol.getStringParam("title");
        String message = protocol.getStringParam("message");
        String okButtonText = protocol.getStringParam("okBtn");
        String cancelButtonText = protocol.getStringParam("cancelBtn");
        boolean cancelable = protocol.getBooleanParam("dialogCancelable", true);
        boolean outSideCancelable = protocol.getBooleanParam("dialogCancelable", true);
        // With no okBtn the localized OK text is used, so the positive button is added whenever
        // that resource text is non-empty.
        if (TextUtils.isEmpty(okButtonText))
            okButtonText = getContext().getString(R.string.protocol_dialog_ok);

        // One listener serves both buttons and cancellation, turning each into a dialogAction code
        // in the result.
        OnProtocolDialogListener listener = new OnProtocolDialogListener();
        BasicProtocolAlertDialog alertDialog = new BasicProtocolAlertDialog(getContext());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(outSideCancelable);
        if (!TextUtils.isEmpty(okButtonText))
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okButtonText, listener);
        // The negative button appears only when cancelBtn is given and non-empty.
        if (!TextUtils.isEmpty(cancelButtonText))
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, listener);
        alertDialog.setOnCancelListener(listener);
        // Returns true as soon as the dialog is shown; the user's answer arrives later through the
        // listener.
        showDialog(alertDialog);
        return true;
    }

    /**
     * Shows a progress dialog in the wrapper's default spinner style; unless dialogCancelable is
     * passed, the user cannot dismiss it with back or an outside touch.
     */
    protected boolean onShowProgress(Protocol protocol)
    {
        String title = protocol.getStringParam("title");
        String message = protocol.getStringParam("message");
        boolean cancelable = protocol.getBooleanParam("dialogCancelable", false);
        boolean outSideCancelable = protocol.getBooleanParam("dialogCancelable", false);
        // An empty or missing message falls back to the localized loading text.
        if (TextUtils.isEmpty(message))
            message = getContext().getString(R.string.protocol_dialog_loading);

        OnProtocolDialogListener listener = new OnProtocolDialogListener();
        BasicProtocolProgressDialog dialog = new BasicProtocolProgressDialog(getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.setOnCancelListener(listener);

        showDialog(dialog);
        return true;
    }

    /**
     * Shows a horizontal bar out of 100 that starts indeterminate; onUpdateLoading later sets its
     * percentage.
     */
    protected boolean onShowLoading(Protocol protocol)
    {
        String title = protocol.getStringParam("title");
        String message = protocol.getStringParam("message");
        boolean cancelable = protocol.getBooleanParam("dialogCancelable", false);
        boolean outSideCancelable = protocol.getBooleanParam("dialogCancelable", false);
        if (TextUtils.isEmpty(message))
            message = getContext().getString(R.string.protocol_dialog_loading);

        OnProtocolDialogListener listener = new OnProtocolDialogListener();
        BasicProtocolProgressDialog dialog = new BasicProtocolProgressDialog(getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Stays indeterminate until an update sends a percentLoading above 0.
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.setOnCancelListener(listener);

        showDialog(dialog);
        return true;
    }

    /**
     * Shows a list of choices and reports the picked item; the dialog is built only when choices
     * passes CHOICES_CHECKER, yet true is returned either way.
     */
    private boolean onShowActionSheet(Protocol protocol)
    {
        if (checkParameter(protocol, new ParameterChecker[]{DialogProtocol.CHOICES_CHECKER}))
        {
            String title = protocol.getStringParam("title");
            // choices arrives as a JSON array and is handed to the dialog as a plain list.
            JSONArrayBuilder choices = JSONArrayBuilder.create(protocol.getJSONArray("choices"));
            boolean cancelable = protocol.getBooleanParam("dialogCancelable", false);
            boolean outSideCancelable = protocol.getBooleanParam("dialogCancelable", false);

            OnProtocolDialogListener listener = new OnProtocolDialogListener();
            BasicProtocolListDialog dialog = new BasicProtocolListDialog(getContext());
            dialog.setTitle(title);
            dialog.setList(choices.toList());
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(outSideCancelable);
            // Picking a row bypasses the shared listener and sends value and selectedIndex instead
            // of a dialogAction code.
            dialog.setOnClickListener(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Relies on the list dialog being an AlertDialog; any other Dialog type here
                    // would throw ClassCastException.
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    // which is the tapped row's index, so with choices ["A","B"] tapping the
                    // second row yields value "B" and selectedIndex 1; the cast expects every
                    // choice to be a String.
                    String value = (String) alertDialog.getListView().getAdapter().getItem(which);
                    JSONObjectBuilder result = JSONObjectBuilder.create()
                            .put("value", value)
                            .put("selectedIndex", which);
                    setResult(1, result);
                    finish();
                }
            });
            dialog.setOnCancelListener(listener);

            showDialog(dialog);
        }
        return true;
    }

    /**
     * Acts only when the tracked dialog is a progress-dialog wrapper, which both progress and
     * loading dialogs are; with no such dialog the request is still reported as handled.
     */
    protected boolean onUpdateLoading(Protocol protocol)
    {
        if (mCurrentDialog != null && (mCurrentDialog instanceof BasicProtocolProgressDialog))
        {
            // Title and message change only when the request carries them, so an update with just
            // percentLoading keeps the current text.
            String title = protocol.hasParam("title") ? protocol.getStringParam("title") : null;
            String message = protocol.hasParam("message") ? protocol.getStringParam("message") : null;
            BasicProtocolProgressDialog dialog = (BasicProtocolProgressDialog) mCurrentDialog;
            // A missing percentLoading counts as 0, which setProgress turns back into
            // indeterminate mode; 40 shows 40 of the loading bar's 100.
            dialog.setProgress(protocol.getIntParam("percentLoading", 0));
            if (title != null)
                dialog.setTitle(title);
            if (message != null)
                dialog.setMessage(message);
        }
        return true;
    }

    /**
     * Each hide handler closes whatever dialog is tracked, regardless of the type named in the
     * request.
     */
    protected boolean onHideAlertDialog(Protocol protocol)
    {
        hideDialog();
        return true;
    }

    protected boolean onHideProgressDialog(Protocol protocol)
    {
        hideDialog();
        return true;
    }

    protected boolean onHideLoadingDialog(Protocol protocol)
    {
        hideDialog();
        return true;
    }

    private boolean onHideActionSheetDialog(Protocol protocol)
    {
        hideDialog();
        return true;
    }

    /**
     * Dismisses and forgets the tracked dialog; with nothing shown it does nothing.
     */
    protected void hideDialog()
    {
        if (mCurrentDialog != null)
        {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
    }

    /**
     * Closing the previous dialog first keeps a single tracked dialog; without it the old one
     * would stay on screen with no reference left to dismiss it. A null argument just clears the
     * current dialog.
     */
    protected void showDialog(ProtocolToolDialogInterface dialogInterface)
    {
        hideDialog();
        mCurrentDialog = dialogInterface;
        if (mCurrentDialog != null)
        {
            mCurrentDialog.show();
        }
    }

    /**
     * Returns false for any action and type pair not listed, including update for anything but
     * loading, so such requests are reported as unhandled.
     */
    @Override
    protected boolean onHandleProtocol(Protocol protocol)
    {
        switch (protocol.action)
        {
            case DialogProtocol.ACTION_SHOW:
                switch (protocol.type)
                {
                    case DialogProtocol.TYPE_ALERT:
                        return onShowAlertDialog(protocol);
                    case DialogProtocol.TYPE_PROGRESS:
                        return onShowProgress(protocol);
                    case DialogProtocol.TYPE_LOADING:
                        return onShowLoading(protocol);
                    case DialogProtocol.TYPE_ACTION_SHEET:
                        return onShowActionSheet(protocol);
                }
                break;
            case DialogProtocol.ACTION_HIDE:
                switch (protocol.type)
                {
                    case DialogProtocol.TYPE_ALERT:
                        return onHideAlertDialog(protocol);
                    case DialogProtocol.TYPE_PROGRESS:
                        return onHideProgressDialog(protocol);
                    case DialogProtocol.TYPE_LOADING:
                        return onHideLoadingDialog(protocol);
                    case DialogProtocol.TYPE_ACTION_SHEET:
                        return onHideActionSheetDialog(protocol);
                }
                break;
            case DialogProtocol.ACTION_UPDATE:
                if (protocol.type == DialogProtocol.TYPE_LOADING)
                    return onUpdateLoading(protocol);
                break;
        }
        return false;
    }

    /**
     * Maps dialog events to dialogAction codes: 0 for the positive button, 1 for the negative
     * button, 2 for cancel and 3 for dismiss.
     */
    private class OnProtocolDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Any other button sends nothing.
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    callback(0);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    callback(1);
                    break;
            }
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            callback(2);
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            callback(3);
        }

        /**
         * Builds {"dialogAction": action}, e.g. {"dialogAction": 2} after a back-press cancel,
         * sends it with code 1 and ends the request through finish.
         */
        private void callback(int action)
        {
            JSONObjectBuilder result = JSONObjectBuilder.create()
                    .put("dialogAction", action);
            setResult(1, result);
            finish();
        }
    }
}
