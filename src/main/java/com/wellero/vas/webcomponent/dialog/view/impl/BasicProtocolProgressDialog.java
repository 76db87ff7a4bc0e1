/*
 * Wraps an Android ProgressDialog and keeps its title, message, range, progress and style in
 * fields, so they can be set before the real dialog exists. createDialog copies the cached values
 * into a new ProgressDialog, and after that the setters also forward to it.
 */
package com.wellero.vas.webcomponent.dialog.view.impl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellero.vas.hybridprotocol.ui.view.dialog.ProtocolToolDialogInterface;

public class BasicProtocolProgressDialog extends ProtocolToolDialogInterface
{
    private int mProgressStyle = ProgressDialog.STYLE_SPINNER;
    private String mTitle;
    private String mMessage;
    private int mMax;
    private int mProgress;
    private boolean mIndeterminate;
    private ProgressDialog mProgressDialog;

    public BasicProtocolProgressDialog(Context context)
    {
        super(context);
    }

    // progress dialogs have no buttons
    @Override
    public void setButton(int whichButton, String text, DialogInterface.OnClickListener listener)
    {
    }

    /**
     * Each setter stores the value and, once createDialog has run, applies it to the live dialog
     * too.
     */
    @Override
    public void setTitle(String title)
    {
        mTitle = title;
        if (mProgressDialog != null)
            mProgressDialog.setTitle(mTitle);
    }

    @Override
    public void setMessage(String message)
    {
        mMessage = message;
        if (mProgressDialog != null)
            mProgressDialog.setMessage(mMessage);
    }

    /**
     * The style is read only in createDialog, so it must be set before the dialog is created.
     */
    public void setProgressStyle(int progressStyle)
    {
        mProgressStyle = progressStyle;
    }

    public void setMax(int max)
    {
        mMax = max;
        if (mProgressDialog != null)
            mProgressDialog.setMax(mMax);
    }

    public void setIndeterminate(boolean indeterminate)
    {
        mIndeterminate = indeterminate;
        if (mProgressDialog != null)
            mProgressDialog.setIndeterminate(mIndeterminate);
    }

    /**
     * A positive value switches the bar to determinate mode and anything 0 or below switches it
     * back to indeterminate; e.g. 25 fills a quarter of a max of 100, while 0 shows the animated
     * bar again.
     */
    public void setProgress(int progress)
    {
        mProgress = progress;
        if (progress > 0)
            setIndeterminate(false);
        else
            setIndeterminate(true);
        if (mProgressDialog != null)
            mProgressDialog.setProgress(progress);
    }

    /**
     * Keeps the new dialog in mProgressDialog so later setter calls reach the shown dialog.
     */
    @Override
    protected Dialog createDialog(Context context)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(mProgressStyle);
        dialog.setTitle(mTitle);
        dialog.setMessage(mMessage);
        dialog.setMax(mMax);
        dialog.setIndeterminate(mIndeterminate);
        dialog.setProgress(mProgress);
        mProgressDialog = dialog;
        return dialog;
    }
}
