/*
 * Holds a title, item texts and one click listener, and builds a new AlertDialog list from them on
 * each createDialog call.
 */
package com.wellero.vas.webcomponent.dialog.view.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellero.vas.hybridprotocol.ui.view.dialog.ProtocolToolDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A list to choose one item from; its items are the list's values as text.
 */
public class BasicProtocolListDialog extends ProtocolToolDialogInterface
{
    private String mTitle;
    private final List<String> mItems = new ArrayList<>();
    private DialogInterface.OnClickListener mOnClickListener;

    public BasicProtocolListDialog(Context context)
    {
        super(context);
    }

    @Override
    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setList(List<?> list)
    {
        // Replaces the earlier items instead of adding to them. Each item is turned into text with
        // String.valueOf, so a null item shows as "null". A null list throws.
        mItems.clear();
        for (Object item : list)
            mItems.add(String.valueOf(item));
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        mOnClickListener = listener;
    }

    @Override
    protected Dialog createDialog(Context context)
    {
        // The listener receives the index of the clicked item, in the order that setList was
        // given.
        return new AlertDialog.Builder(context).setTitle(mTitle)
                .setItems(mItems.toArray(new String[0]), mOnClickListener).create();
    }
}
