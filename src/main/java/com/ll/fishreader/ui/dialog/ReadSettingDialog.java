/*
 * Builds the reader settings sheet in onCreate: it pins the window to the bottom at full width,
 * loads the current values from the ReadSettings singleton, creates one swatch per day PageStyle
 * and one label per PageMode at run time, and wires each control to PageView or BrightnessUtils.
 * applyTheme is the single place that colours the sheet and marks the current choices; every style
 * pick, mode pick and night-mode change calls it again. setNightMode can come before or after the
 * dialog is built.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.utils.BrightnessUtils;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.widget.page.PageDayAndNightModule;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.PageView;
import com.ll.paofureader.R;

/**
 * The reader's settings at the bottom of the screen: brightness (or following the system), font
 * size, page colours and the page-turn mode. Each change goes to the page view at once.
 */
public class ReadSettingDialog extends Dialog {
    /**
     * Font size bounds in sp: changeFontSize refuses any step that would leave 12 to 36.
     */
    private static final int FONT_STEP_SP = 1;
    private static final int FONT_MIN_SP = 12;
    private static final int FONT_MAX_SP = 36;
    /**
     * Labels indexed by PageMode ordinal; onCreate reads MODE_NAMES[i] for the i-th PageMode
     * value, so this order has to follow PageMode's declaration order.
     */
    private static final int[] MODE_NAMES = {R.string.read_setting_mode_simulation, R.string.read_setting_mode_cover,
            R.string.read_setting_mode_slide, R.string.read_setting_mode_none, R.string.read_setting_mode_scroll};

    private final Activity activity;
    private final PageView pageView;
    /**
     * applyTheme and showFontSize read the current style, mode and font size from here, not from
     * the page view.
     */
    private final ReadSettings settings = ReadSettings.getInstance();
    /**
     * Chooses the day or night resource of each PageDayAndNightModule; set by setNightMode and
     * cleared when a style swatch is picked.
     */
    private boolean nightMode;

    private View root;
    private SeekBar brightnessBar;
    private CheckBox followSystem;
    private TextView fontSize;
    private LinearLayout styles;
    private LinearLayout modes;

    public ReadSettingDialog(Activity activity, PageView pageView) {
        super(activity, R.style.ReadSettingDialog);
        this.activity = activity;
        this.pageView = pageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_setting);
        // The window is sized after setContentView, so the sheet sits at the bottom edge at full
        // width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        root = findViewById(R.id.read_setting_root);
        brightnessBar = findViewById(R.id.read_setting_sb_brightness);
        followSystem = findViewById(R.id.read_setting_cb_brightness_auto);
        fontSize = findViewById(R.id.read_setting_tv_font);
        styles = findViewById(R.id.read_setting_ll_style);
        modes = findViewById(R.id.read_setting_ll_mode);

        // Shows the stored brightness. The listener ignores changes with fromUser false, so the
        // setProgress inside setBrightness does not loop back.
        brightnessBar.setProgress(settings.getBrightness());
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Steps of 10 on the 0 to 255 scale; setBrightness clamps them, so minus at 5 gives 0.
        findViewById(R.id.read_setting_iv_brightness_minus).setOnClickListener(v -> setBrightness(brightnessBar.getProgress() - 10));
        findViewById(R.id.read_setting_iv_brightness_plus).setOnClickListener(v -> setBrightness(brightnessBar.getProgress() + 10));
        // Checked before the listener is set, so restoring the saved state does not reapply any
        // brightness.
        followSystem.setChecked(settings.isAutoBrightness());
        followSystem.setOnCheckedChangeListener((button, checked) -> {
            settings.setAutoBrightness(checked);
            // Checked hands brightness back to the system default; unchecked applies the stored
            // manual value again.
            if (checked) {
                BrightnessUtils.setDefaultBrightness(activity);
            } else {
                BrightnessUtils.setBrightness(activity, settings.getBrightness());
            }
        });

        findViewById(R.id.read_setting_iv_font_minus).setOnClickListener(v -> changeFontSize(-FONT_STEP_SP));
        findViewById(R.id.read_setting_iv_font_plus).setOnClickListener(v -> changeFontSize(FONT_STEP_SP));
        showFontSize();

        // NIGHT gets no swatch; night colours come through setNightMode instead.
        for (PageStyle style : PageStyle.values()) {
            if (style == PageStyle.NIGHT) {
                continue;
            }
            View swatch = new View(getContext());
            // 36 dp squares with weight 1 and 6 dp margins on each side, so the swatches share the
            // row.
            int size = DensityUtils.dp(36);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size, 1);
            params.setMargins(DensityUtils.dp(6), 0, DensityUtils.dp(6), 0);
            // The tag carries the style for applyTheme, which fills and outlines each swatch from
            // it.
            swatch.setTag(style);
            swatch.setOnClickListener(v -> {
                pageView.setPageStyle(style);
                // Picking a day style leaves night mode within this dialog.
                nightMode = false;
                applyTheme();
            });
            styles.addView(swatch, params);
        }
        for (int i = 0; i < PageMode.values().length; i++) {
            PageMode mode = PageMode.values()[i];
            TextView item = new TextView(getContext());
            item.setText(MODE_NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, DensityUtils.dp(8), 0, DensityUtils.dp(8));
            // The tag carries the mode for applyTheme's match against the current setting.
            item.setTag(mode);
            item.setOnClickListener(v -> {
                pageView.setPageMode(mode);
                applyTheme();
            });
            // Width 0 with weight 1, so every mode label gets an equal share of the row.
            modes.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs once after all swatches and labels exist, because applyTheme walks them.
        applyTheme();
    }

    public boolean isFollowSystemBrightness() {
        return settings.isAutoBrightness();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // root is set in onCreate; before the dialog is first built only the flag is stored, and
        // the applyTheme at the end of onCreate uses it.
        if (root != null) {
            applyTheme();
        }
    }

    private void setBrightness(int brightness) {
        // Clamped to 0 to 255: from progress 250, plus asks for 260 and sets 255.
        int value = Math.max(0, Math.min(255, brightness));
        brightnessBar.setProgress(value);
        // Unchecking fires the checkbox listener when the state changes, which stores auto off and
        // applies the old stored brightness; the lines below then store and apply the new value.
        followSystem.setChecked(false);
        settings.setBrightness(value);
        BrightnessUtils.setBrightness(activity, value);
    }

    private void changeFontSize(int stepSp) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // The stored font size is divided by scaledDensity to get sp: with scaledDensity 3 and 48
        // stored, sp is 16, and plus makes 17, which goes to the page view through
        // DensityUtils.sp.
        int sp = Math.round(settings.getFontSize() / scale) + stepSp;
        // Out-of-range steps are ignored without feedback: at 36 sp, plus does nothing.
        if (sp < FONT_MIN_SP || sp > FONT_MAX_SP) {
            return;
        }
        pageView.changeFontSize(DensityUtils.sp(sp));
        // Refreshes the label from the value read back from settings.
        showFontSize();
    }

    private void showFontSize() {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Shown in whole sp, rounded, using the same conversion as changeFontSize.
        fontSize.setText(String.valueOf(Math.round(settings.getFontSize() / scale)));
    }

    /** Colours the dialog for day or night and marks the chosen style and mode. */
    private void applyTheme() {
        // Every colour and drawable here follows nightMode, so calling this method again after a
        // flag change repaints the whole sheet.
        root.setBackgroundColor(color(PageDayAndNightModule.DIALOG_READ_SETTING_BG_COLOR));
        int text = color(PageDayAndNightModule.DIALOG_READ_SETTING_TEXT_COLOR);
        fontSize.setTextColor(text);
        followSystem.setTextColor(text);
        image(R.id.read_setting_iv_brightness_minus, PageDayAndNightModule.DIALOG_READ_SETTING_BRIGHTNESS_MINUS_DRAWABLE);
        image(R.id.read_setting_iv_brightness_plus, PageDayAndNightModule.DIALOG_READ_SETTING_BRIGHTNESS_PLUS_DRAWABLE);
        image(R.id.read_setting_iv_font_minus, PageDayAndNightModule.DIALOG_READ_SETTING_FONT_MINUS_DRAWABLE);
        image(R.id.read_setting_iv_font_plus, PageDayAndNightModule.DIALOG_READ_SETTING_FONT_PLUS_DRAWABLE);
        brightnessBar.setProgressDrawable(ContextCompat.getDrawable(getContext(),
                PageDayAndNightModule.DIALOG_READ_SETTING_BRIGHTNESS_PROGRESS_DRAWABLE.getResoures(nightMode)));
        brightnessBar.setThumb(ContextCompat.getDrawable(getContext(),
                PageDayAndNightModule.DIALOG_READ_SETTING_BRIGHTNESS_THUMB_DRAWABLE.getResoures(nightMode)));
        findViewById(R.id.read_setting_line).setBackgroundColor(color(PageDayAndNightModule.DIALOG_READ_SETTING_LINE_COLOR));

        PageStyle chosen = settings.getPageStyle();
        for (int i = 0; i < styles.getChildCount(); i++) {
            View swatch = styles.getChildAt(i);
            PageStyle style = (PageStyle) swatch.getTag();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Each swatch is filled with its style's background colour.
            circle.setColor(ContextCompat.getColor(getContext(), style.getBgColor()));
            // The current style gets the accent outline only in day mode; in night mode every
            // swatch is outlined in the text colour.
            circle.setStroke(DensityUtils.dp(2), style == chosen && !nightMode
                    ? ContextCompat.getColor(getContext(), R.color.tab_text_pressed) : text);
            swatch.setBackground(circle);
        }
        PageMode mode = settings.getPageMode();
        for (int i = 0; i < modes.getChildCount(); i++) {
            TextView item = (TextView) modes.getChildAt(i);
            // Tags hold enum constants, so == picks out the current mode, which is shown in the
            // accent colour.
            item.setTextColor(item.getTag() == mode ? ContextCompat.getColor(getContext(), R.color.tab_text_pressed) : text);
        }
    }

    private int color(PageDayAndNightModule module) {
        // getResoures picks the day or night resource id for the current nightMode.
        return ContextCompat.getColor(getContext(), module.getResoures(nightMode));
    }

    private void image(int id, PageDayAndNightModule module) {
        ((ImageView) findViewById(id)).setImageResource(module.getResoures(nightMode));
    }
}
