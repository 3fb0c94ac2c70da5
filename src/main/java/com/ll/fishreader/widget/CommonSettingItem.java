/*
 * Inflates a settings row into itself, sets the title from the title styled attribute, and passes
 * switch changes to a listener along with the key given at registration. The tip and the switch
 * share one place, and showToggle hides the tip and shows the switch. Only changes made while the
 * switch is pressed are reported, which is what lets setToggleState change it quietly.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ll.paofureader.R;

/**
 * A settings row: its title (attribute title), a tip on the right and, once showToggle is
 * called, a switch in place of the tip that reports the user's changes under a key.
 */
public class CommonSettingItem extends RelativeLayout {
    public interface OnSettingToggledListener {
        void onSettingToggled(View parent, boolean isOpen, String key);
    }

    private final TextView tipsView;
    private final CompoundButton toggle;
    private String key;
    private OnSettingToggledListener toggledListener;

    public CommonSettingItem(Context context) {
        this(context, null);
    }

    public CommonSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_setting_item, this, true);
        TextView titleView = findViewById(R.id.common_setting_item_title);
        tipsView = findViewById(R.id.common_setting_item_tips);
        toggle = findViewById(R.id.common_setting_item_toggle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItem);
        titleView.setText(a.getString(R.styleable.CommonSettingItem_title));
        // The TypedArray has to be recycled once its values are read.
        a.recycle();
        toggle.setOnCheckedChangeListener((button, checked) -> {
            // isPressed is true only during a user press, so setChecked called from code is not
            // reported; key is null if setOnSettingToggledListener was never called.
            if (button.isPressed() && toggledListener != null) {
                toggledListener.onSettingToggled(this, checked, key);
            }
        });
    }

    /**
     * The key and listener are stored as a pair, and calling this again replaces both.
     */
    public void setOnSettingToggledListener(String key, OnSettingToggledListener listener) {
        this.key = key;
        this.toggledListener = listener;
    }

    public void showToggle() {
        toggle.setVisibility(VISIBLE);
        tipsView.setVisibility(GONE);
    }

    /** Sets the switch without telling the listener. */
    public void setToggleState(boolean open) {
        toggle.setChecked(open);
    }

    public void setTipsText(String text) {
        tipsView.setText(text);
    }
}
