package com.wellero.vas.hybridprotocol.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog shown for a protocol. The subclass builds the Dialog on the first show(), from what
 * was set before; the settings here are applied to it then.
 */
public abstract class ProtocolToolDialogInterface {
    private final Context mContext;
    private Dialog mDialog;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private DialogInterface.OnCancelListener mOnCancelListener;

    public ProtocolToolDialogInterface(Context context) {
        mContext = context;
    }

    protected abstract Dialog createDialog(Context context);

    /** Subclasses that show a title, a message or buttons override these. */
    public void setTitle(String title) {
    }

    public void setMessage(String message) {
    }

    public void setButton(int whichButton, String text, DialogInterface.OnClickListener listener) {
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) mDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        if (mDialog != null) mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        if (mDialog != null) mDialog.setOnCancelListener(listener);
    }

    public void show() {
        if (mDialog == null) {
            mDialog = createDialog(mContext);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            mDialog.setOnCancelListener(mOnCancelListener);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }
}
