/*
 * Stateless helpers: colour parsing with a fallback, used by the settings and toolbar code; dp to
 * pixel conversion; a tablet check; a checked/unchecked colour selector; and a height fix for
 * lists inside scrolling parents.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {
    /**
     * Parses "#RRGGBB" or a colour name; a missing or malformed value gives defaultColor.
     */
    public static int safeParseColor(String color, int defaultColor) {
        // Catching any RuntimeException, not only the IllegalArgumentException that parseColor
        // throws for an unknown colour, turns every parse failure into defaultColor.
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. At density 1.5, 10 dp gives 15 px, and 3 dp gives 4.5,
        // which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        // Uses the smaller screen side, so the answer is the same in portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Colours for a checkable control: active when checked, inactive otherwise.
     */
    public static ColorStateList selectorForColor(String activeColor, String inactiveColor) {
        // ColorStateList uses the first state set that matches. The checked set must therefore
        // come before the empty set, because the empty set matches every state.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{safeParseColor(activeColor, Color.DKGRAY), safeParseColor(inactiveColor, Color.LTGRAY)});
    }

    /**
     * Sizes a list inside a scroll view to the sum of its rows, so that all of them show.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // AT_MOST with the list's current width lets rows wrap as they would on screen. The width
        // is 0 until the list has been laid out.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Asks the adapter for a fresh view per row, with no recycled view, because the view
            // is only measured.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Three rows of 50 px with 2 px dividers give 150 + 2 × 2
        // = 154. max keeps an empty adapter at 0 instead of subtracting a divider.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
