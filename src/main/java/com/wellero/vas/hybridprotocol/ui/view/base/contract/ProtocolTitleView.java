package com.wellero.vas.hybridprotocol.ui.view.base.contract;

/**
 * A title bar: a title, and a left and a right action (codes of BasicProtocol) shown as menu items.
 */
public interface ProtocolTitleView {

    interface OnMenuActionClickListener {
        void onMenuAction(int action);
    }

    String getTitle();

    void setTitle(String title);

    void setLeftAction(int action);

    void removeLeftAction();

    void setRightAction(int action);

    void removeRightAction();

    void setOnMenuActionClickListener(OnMenuActionClickListener listener);
}
