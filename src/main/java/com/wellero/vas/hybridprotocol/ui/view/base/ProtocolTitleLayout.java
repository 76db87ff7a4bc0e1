/*
 * Builds a toolbar with three slots (left, center and right) on a RelativeLayout. The toolbar is
 * styled first from the ProtocolToolbarStyle theme attributes and then from the XML attributes.
 * The title is parsed as HTML into a centered TextView. The left and right actions map
 * BasicProtocol action codes to a back icon, a cancel label or a close icon. Each slot holds at
 * most one child, and setting a slot removes its previous occupant. Clicks on the left or right
 * slot view are passed to the listener with that slot's stored action code. The style setters only
 * affect views created after they are called.
 */
package com.wellero.vas.hybridprotocol.ui.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rokejits.android.tool.font.FontManager;
import com.rokejits.android.tool.utils.UiUtils;
import com.rokejits.android.tool.utils.ViewUtils;
import com.wellero.vas.hybridprotocol.R;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolTitleView;

public class ProtocolTitleLayout extends RelativeLayout implements ProtocolTitleView {

    /**
     * Slot codes that setLeftView, setCenterView and setRightView pass to setView to pick the
     * field and the positioning rules.
     */
    private static final int LEFT_VIEW = 0;
    private static final int CENTER_VIEW = 1;
    private static final int RIGHT_VIEW = 2;

    /**
     * Integer.MAX_VALUE marks "no height configured", so setLayoutParams leaves the caller's
     * height alone.
     */
    private int protocolToolbarHeight = Integer.MAX_VALUE;
    private String protocolTitleCancel;

    private int protocolCloseIcon;
    private int protocolBackIcon;

    private float protocolTitleTextSize;
    /**
     * Integer.MAX_VALUE marks "no color configured", so initTextView keeps the TextView's default
     * color; the sub-menu color below uses the same sentinel.
     */
    private int protocolTitleTextColor = Integer.MAX_VALUE;
    private Typeface protocolTitleTextFont;

    private float protocolSubMenuTextSize;
    private int protocolSubMenuTextColor = Integer.MAX_VALUE;
    private Typeface protocolSubMenuTextFont;

    private String title;
    private int leftAction;
    private int rightAction;
    private View centerView;
    private View leftView;
    private View rightView;

    private OnMenuActionClickListener onMenuActionClickListener;

    /**
     * One shared listener is attached to every slot view, the center view included. A click on the
     * center view matches neither branch, so nothing is dispatched. The action codes are read at
     * click time, so the listener always reports the latest code passed to setLeftAction or
     * setRightAction.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onMenuActionClickListener != null) {
                if (v.equals(leftView)) {
                    onMenuActionClickListener.onMenuAction(leftAction);
                } else if (v.equals(rightView)) {
                    onMenuActionClickListener.onMenuAction(rightAction);
                }
            }
        }
    };

    public ProtocolTitleLayout(Context context) {
        super(context);
        init(null);
    }
    public ProtocolTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * The theme-level values are applied first and the XML attributes second. Both passes write
     * the same fields, so any attribute set in XML overrides the theme value.
     */
    private void init(AttributeSet attrs) {
        TypedArray themeTypeArray = getContext().obtainStyledAttributes(R.styleable.ProtocolToolbarStyle);
        if (themeTypeArray != null) {
            initTypeArray(themeTypeArray);
            themeTypeArray.recycle();
        }
        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProtocolToolbarStyle);
            if (typeArray != null) {
                initTypeArray(typeArray);
                typeArray.recycle();
            }
        }
    }

    /**
     * Only the attributes actually present in the array are visited, so an attribute missing from
     * the second pass keeps the value from the theme pass or the field's default.
     */
    private void initTypeArray(TypedArray typeArray) {
        if (typeArray != null) {
            int count = typeArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = typeArray.getIndex(i);
                if (attr == R.styleable.ProtocolToolbarStyle_protocolToolbarHeight) {
                    // getLayoutDimension accepts match_parent and wrap_content as well as a
                    // dimension. The value is kept for setLayoutParams to force onto this view's
                    // height.
                    protocolToolbarHeight = typeArray.getLayoutDimension(attr, Integer.MAX_VALUE);
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolToolbarBackground) {
                    Drawable drawable = typeArray.getDrawable(attr);
                    // The background may be a drawable reference or a plain color. When no
                    // drawable resolves, the color is tried, and the -1 default means no color was
                    // found.
                    if (drawable == null) {
                        int color = typeArray.getColor(attr, -1);
                        if (color != -1) {
                            drawable = new ColorDrawable(color);
                        }
                    }
                    if (drawable != null) {
                        setBg(this, drawable);
                    }
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolToolbarPadding) {
                    int padding = typeArray.getDimensionPixelSize(attr, 0);
                    // One dimension is applied to all four sides, replacing any padding set
                    // earlier.
                    setPadding(padding, padding, padding, padding);
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolTitleCancel) {
                    protocolTitleCancel = typeArray.getString(attr);
                    // An empty or missing string falls back to the library's cancel string
                    // resource.
                    if (TextUtils.isEmpty(protocolTitleCancel)) {
                        protocolTitleCancel = getContext().getString(R.string.title_protocol_string_cancel);
                    }
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolCloseIcon) {
                    setProtocolCloseIcon(typeArray.getResourceId(attr, 0));
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolBackIcon) {
                    setProtocolBackIcon(typeArray.getResourceId(attr, 0));
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolTitleTextSize) {
                    // The -1 default means "unset"; initTextView applies only sizes above zero.
                    // getDimension returns pixels, which is why the size is later set in
                    // COMPLEX_UNIT_PX.
                    setProtocolTitleTextSize(typeArray.getDimension(attr, -1));
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolTitleTextColor) {
                    setProtocolTitleTextColor(typeArray.getColor(attr, Integer.MAX_VALUE));
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolTitleTextFont) {
                    String fontName = typeArray.getString(attr);
                    // The font name is resolved only when a FontManager instance exists; otherwise
                    // the title font stays as it was.
                    if (FontManager.getInstance() != null) {
                        setProtocolTitleTextFont(FontManager.getInstance().getTypeface(fontName));
                    }
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolSubMenuTextSize) {
                    setProtocolSubMenuTextSize(typeArray.getDimension(attr, -1));
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolSubMenuTextColor) {
                    setProtocolSubMenuTextColor(typeArray.getColor(attr, Integer.MAX_VALUE));
                } else if (attr == R.styleable.ProtocolToolbarStyle_protocolSubMenuTextFont) {
                    String fontName = typeArray.getString(attr);
                    if (FontManager.getInstance() != null) {
                        setProtocolSubMenuTextFont(FontManager.getInstance().getTypeface(fontName));
                    }
                }
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // A configured height overrides whatever height the incoming params carry, including
        // params supplied during inflation. The caller's params object itself is modified.
        if (protocolToolbarHeight != Integer.MAX_VALUE) {
            params.height = protocolToolbarHeight;
        }
        super.setLayoutParams(params);
    }

    private void setBg(View view, Drawable drawable) {
        // setBackground exists only from Jelly Bean on; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns the raw string last passed to setTitle. setTitleText renders text without updating
     * this field.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public TextView setTitleText(int resId) {
        String title = getResources().getString(resId);
        return setTitleText(title);
    }

    /**
     * A null or empty title leaves the text null, so the center slot still gets a fresh, empty
     * TextView. Otherwise the markup is parsed, so "<b>Pay</b>" shows a bold "Pay". Each call
     * builds a new TextView and replaces the old center view.
     */
    public TextView setTitleText(String title) {
        Spanned spannedTitle = null;
        if (!TextUtils.isEmpty(title)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spannedTitle = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spannedTitle = Html.fromHtml(title);
            }
        }
        TextView titleTextView = initTextView(protocolTitleTextSize, protocolTitleTextColor, protocolTitleTextFont);
        titleTextView.setText(spannedTitle);
        setCenterView(titleTextView);
        return titleTextView;
    }

    public ImageView setLeftMenuIcon(int resId) {
        return setLeftMenuIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    public ImageView setLeftMenuIcon(Drawable leftIcon) {
        ImageView leftImage = new ImageView(getContext());
        leftImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leftImage.setImageDrawable(leftIcon);
        setLeftView(leftImage);
        return leftImage;
    }

    public TextView setRightMenuText(int resId) {
        String text = getResources().getString(resId);
        return setRightMenuText(text);
    }

    public TextView setRightMenuText(String text) {
        // Right-hand text uses the sub-menu size, color and font rather than the title style.
        TextView rightTextView = initTextView(protocolSubMenuTextSize, protocolSubMenuTextColor, protocolSubMenuTextFont);
        rightTextView.setText(text);
        setRightView(rightTextView);
        return rightTextView;
    }

    public ImageView setRightMenuIcon(int resId) {
        return setRightMenuIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    public ImageView setRightMenuIcon(Drawable rightIcon) {
        ImageView rightImage = new ImageView(getContext());
        rightImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightImage.setImageDrawable(rightIcon);
        setRightView(rightImage);
        return rightImage;
    }

    /**
     * Each style value is applied only when it differs from its "unset" marker: a size above zero,
     * a color other than Integer.MAX_VALUE, and a non-null typeface.
     */
    private TextView initTextView(float textSize, int textColor, Typeface typeface) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(ViewUtils.getLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColor != Integer.MAX_VALUE) {
            textView.setTextColor(textColor);
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        return textView;
    }

    /**
     * Only stores the value; a title already on screen keeps its style until setTitleText builds a
     * new TextView.
     */
    public void setProtocolTitleTextSize(float protocolTitleTextSize) {
        this.protocolTitleTextSize = protocolTitleTextSize;
    }

    public void setProtocolTitleTextColor(int protocolTitleTextColor) {
        this.protocolTitleTextColor = protocolTitleTextColor;
    }

    public void setProtocolTitleTextFont(Typeface protocolTitleTextFont) {
        this.protocolTitleTextFont = protocolTitleTextFont;
    }

    public void setProtocolBackIcon(int protocolBackIcon) {
        this.protocolBackIcon = protocolBackIcon;
    }

    public void setProtocolCloseIcon(int protocolCloseIcon) {
        this.protocolCloseIcon = protocolCloseIcon;
    }

    public void setProtocolSubMenuTextSize(float protocolSubMenuTextSize) {
        this.protocolSubMenuTextSize = protocolSubMenuTextSize;
    }

    public void setProtocolSubMenuTextColor(int protocolSubMenuTextColor) {
        this.protocolSubMenuTextColor = protocolSubMenuTextColor;
    }

    public void setProtocolSubMenuTextFont(Typeface protocolSubMenuTextFont) {
        this.protocolSubMenuTextFont = protocolSubMenuTextFont;
    }

    public void setLeftView(View view) {
        setView(view, LEFT_VIEW);
    }

    public void setCenterView(View view) {
        setView(view, CENTER_VIEW);
    }

    public void setRightView(View view) {
        setView(view, RIGHT_VIEW);
    }

    /**
     * Layout params are rebuilt here on every call, replacing any the caller set on the view. The
     * old occupant of the slot is removed before the new view is added, so repeated calls never
     * stack children. Passing null just empties the slot.
     */
    private void setView(View view, int type) {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View removeView = null;
        switch (type) {
            case CENTER_VIEW:
                removeView = centerView;
                centerView = view;
                layoutParams.addRule(CENTER_IN_PARENT);
                break;
            case LEFT_VIEW:
                removeView = leftView;
                leftView = view;
                layoutParams.addRule(ALIGN_PARENT_LEFT);
                layoutParams.addRule(CENTER_VERTICAL);
                break;
            case RIGHT_VIEW:
                removeView = rightView;
                rightView = view;
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                break;
        }

        if (removeView != null) {
            removeView(removeView);
        }

        if (view != null) {
            // This replaces any click listener the caller set on the view before passing it in.
            view.setOnClickListener(onClickListener);
            view.setLayoutParams(layoutParams);
            addView(view);
        }
    }

    @Override
    public void setTitle(String title) {
        // The raw string is kept for getTitle, while the rendered, HTML-parsed version goes into
        // the center slot.
        this.title = title;
        setTitleText(title);
    }

    @Override
    public void setLeftAction(int leftAction) {
        // Zero and negative codes are ignored entirely, leaving both the stored action and the
        // left slot unchanged. The ACTION_NONE case can only run if that constant is positive.
        if (leftAction > 0) {
            this.leftAction = leftAction;
            ImageView leftImage = null;
            // A positive code not listed below is stored for click dispatch, but the current left
            // view stays as it is.
            switch (leftAction) {
                case BasicProtocol.ACTION_NONE:
                    setLeftView(null);
                    break;
                case BasicProtocol.ACTION_BACK:
                    // A back icon id of 0 means none was configured, so the library's light back
                    // drawable is used instead.
                    if (protocolBackIcon != 0) {
                        leftImage = setLeftMenuIcon(protocolBackIcon);
                    } else {
                        leftImage = setLeftMenuIcon(R.drawable.ic_protocol_back_light);
                    }
                    break;
            }
            if (leftImage != null) {
                // Adds 5dp of horizontal padding, converted to pixels by UiUtils. At a density of
                // 2.0 this gives 10px on the left and right, while the top and bottom padding are
                // kept.
                int imagePadding = (int) UiUtils.convertDpiToPixel(getContext(), 5);
                leftImage.setPadding(imagePadding, leftImage.getPaddingTop(), imagePadding, leftImage.getPaddingBottom());
            }
        }
    }

    @Override
    public void removeLeftAction() {
        // Clears the view only; the stored leftAction is kept, but no view remains that could
        // report it.
        setLeftView(null);
    }

    @Override
    public void setRightAction(int rightAction) {
        // The same rules as setLeftAction apply: codes at or below zero are ignored, and unlisted
        // positive codes are stored without changing the right slot.
        if (rightAction > 0) {
            this.rightAction = rightAction;
            switch (rightAction) {
                case BasicProtocol.ACTION_NONE:
                    setRightView(null);
                    break;
                case BasicProtocol.ACTION_CANCEL:
                    // The cancel label comes from the style attribute when one was given,
                    // otherwise from the string resource.
                    if (!TextUtils.isEmpty(protocolTitleCancel)) {
                        setRightMenuText(protocolTitleCancel);
                    } else {
                        setRightMenuText(R.string.title_protocol_string_cancel);
                    }
                    break;
                case BasicProtocol.ACTION_CLOSE:
                    // A close icon id of 0 means none was configured, so the library's light close
                    // drawable is shown.
                    if (protocolCloseIcon != 0) {
                        setRightMenuIcon(protocolCloseIcon);
                    } else {
                        setRightMenuIcon(R.drawable.ic_protocol_close_light);
                    }
                    break;
            }
        }
    }

    @Override
    public void removeRightAction() {
        // Only the view is removed; rightAction keeps its last value.
        setRightView(null);
    }

    @Override
    public void setOnMenuActionClickListener(OnMenuActionClickListener onMenuActionClickListener) {
        // The listener is read when a click happens, so it can be set before or after the slot
        // views are created.
        this.onMenuActionClickListener = onMenuActionClickListener;
    }
}
