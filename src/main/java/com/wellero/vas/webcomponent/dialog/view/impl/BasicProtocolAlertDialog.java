/*
 * Collects the title, message and buttons through the setters, then builds a new AlertDialog from
 * them on each createDialog call. A setter call therefore affects only dialogs created after it.
 */
package com.wellero.vas.webcomponent.dialog.view.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellero.vas.hybridprotocol.ui.view.dialog.ProtocolToolDialogInterface;

import java.util.LinkedHashMap;
import java.util.Map;

public class BasicProtocolAlertDialog extends ProtocolToolDialogInterface
{
    private String mTitle;
    private String mMessage;
    /**
     * Keyed by which button. Setting the same button again replaces its text and listener but
     * keeps its first place in insertion order.
     */
    private final Map<Integer, String> mButtonTexts = new LinkedHashMap<>();
    private final Map<Integer, DialogInterface.OnClickListener> mButtonListeners = new LinkedHashMap<>();

    public BasicProtocolAlertDialog(Context context)
    {
        super(context);
    }

    @Override
    public void setTitle(String title)
    {
        mTitle = title;
    }

    @Override
    public void setMessage(String message)
    {
        mMessage = message;
    }

    @Override
    public void setButton(int whichButton, String text, DialogInterface.OnClickListener listener)
    {
        mButtonTexts.put(whichButton, text);
        mButtonListeners.put(whichButton, listener);
    }

    @Override
    protected Dialog createDialog(Context context)
    {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(mTitle).setMessage(mMessage).create();
        // setButton always writes both maps together, so each text is paired with the listener
        // stored under the same key, which may be null.
        for (Map.Entry<Integer, String> button : mButtonTexts.entrySet())
            dialog.setButton(button.getKey(), button.getValue(), mButtonListeners.get(button.getKey()));
        return dialog;
    }
}
