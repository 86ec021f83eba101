/*
 * Colours the status bar, the toolbar background and an added title view from InterfaceSettings.
 * Each configured string goes through Utils.safeParseColor, so a missing or malformed colour gives
 * a fixed default instead of an exception.
 */
package com.zalverel.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zalverel.config.InterfaceSettings;

/**
 * Applies the configured interface colours to the status bar and toolbars.
 */
public class ToolbarUtils {
    public static void changeStatusBarColor(Activity activity) {
        // Window.setStatusBarColor exists only from API 21 onward, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(
                    Utils.safeParseColor(InterfaceSettings.instance().getStatusBarColor(), Color.BLACK));
        }
    }

    public static void setBackgroundColor(Activity activity, Toolbar toolbar) {
        toolbar.setBackgroundColor(
                Utils.safeParseColor(InterfaceSettings.instance().getActionBarBackgroundColor(), Color.DKGRAY));
    }

    /**
     * Adds the title as a view of its own, since the screens turn the built-in title off.
     */
    public static void setTitle(Toolbar toolbar, String title) {
        TextView titleView = new TextView(toolbar.getContext());
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        // Uses the same setting and white default as SettingsUtils.isActionBarTextDark, so that
        // check describes this title's colour.
        titleView.setTextColor(Utils.safeParseColor(InterfaceSettings.instance().getActionBarTextColor(), Color.WHITE));
        // The title is appended after the toolbar's existing children. The size 18 is in scaled
        // pixels, the default unit of setTextSize.
        toolbar.addView(titleView);
    }
}
