/*
 * Shows the push settings screen: a master switch that turns notifications on or off, and a list
 * with one switch row per notification item from AppSettings. After the view is created, init
 * reads the saved checked and unchecked tag sets, restores each row's state, tints the switches
 * and wires the listeners. Clicking a row copies that switch's state into the list's checked
 * state, then saveSettings rewrites both tag sets, updates the "all" flag and calls
 * NotificationManager.updateTags. The labels in the adapter and the tags list share index order,
 * so a list position maps directly to its tag.
 */
package com.zalverel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.ml.Montparnasse.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AppSettings;
import com.zalverel.config.Config;
import com.zalverel.config.model.Notification;
import com.zalverel.push.NotificationManager;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.Utils;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen with a master push switch and one switch per notification tag; selections are kept in the
 * "ZalverelPreferences" file as two tag sets.
 */
public class PushSettingsFragment extends Fragment {

    public static final String TAG_ALL = "all";

    /**
     * Keys for two string sets that saveSettings always writes together; after any save, each tag
     * is in exactly one of them.
     */
    public static final String CHECKED_TAGS = "checkedTags";
    public static final String UNCHECKED_TAGS = "uncheckedTags";

    private ListView listView;
    private ArrayAdapter<String> mainListAdapter;
    private SharedPreferences sharedPreferences;
    private MySharedPreferences preferences;
    /**
     * Tag for each adapter position, in the same order as the labels, so init and saveSettings can
     * look up a tag by row index.
     */
    private ArrayList<String> tags;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_push_settings,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    /**
     * Order matters here: listView, mainListAdapter and preferences must be assigned before
     * saveSettings or the master switch listener can run, because both use them.
     */
    private void init(View view) {
        Context context = BaseApplication.getContext();
        sharedPreferences = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        // These sets are only read; saveSettings builds new sets instead of changing the ones
        // SharedPreferences returned.
        Set<String> checkedTags = sharedPreferences.getStringSet(CHECKED_TAGS, new HashSet<String>());
        Set<String> uncheckedTags = sharedPreferences.getStringSet(UNCHECKED_TAGS, new HashSet<String>());

        List<String> labels = new ArrayList<>();

        tags = new ArrayList<>();

        for (Notification notification : AppSettings.instance().getNotificationItems()) {
            labels.add(notification.getLabel());
            tags.add(notification.getTag());
        }

        Switch switchNotification = view.findViewById(R.id.button_push_notifications);
        AppSettings appSettings = AppSettings.instance();
        final String activeSwitchColor = appSettings.getActiveSwitchColor();
        final String inactiveSwitchColor = appSettings.getInactiveSwitchColor();
        final String activeSwitchBackgroundColor = appSettings.getActiveSwitchBackgroundColor();
        final String inactiveSwitchBackgroundColor = appSettings.getInactiveSwitchBackgroundColor();

        Drawable drawableMainSwitch = DrawableCompat.wrap(switchNotification.getThumbDrawable());

        ColorStateList mainSwitchColors = Utils.selectorForColor(activeSwitchColor, inactiveSwitchColor);
        DrawableCompat.setTintList(drawableMainSwitch, mainSwitchColors);

        // The catch leaves the text direction unchanged when either view lookup yields null.
        if (Config.instance().isRtlEnabled()) {
            try {
                // The screen's content view is the activity's, not the fragment view's.
                getActivity().findViewById(android.R.id.content).setTextDirection(View.TEXT_DIRECTION_RTL);
                switchNotification.setTextDirection(View.TEXT_DIRECTION_RTL);
            } catch (NullPointerException e) {
            }
        }

        listView = view.findViewById(R.id.tag_list);
        String[] resources = labels.toArray(new String[labels.size()]);
        // Each row view is cast to Switch, so the row layout's root must be a Switch; every bind
        // attaches a new listener carrying the current position, which keeps recycled rows
        // pointing at the right tag.
        mainListAdapter = new ArrayAdapter<String>(getActivity(), R.layout.fragment_settings_push_item, resources) {
            @Override
            public
            @NonNull
            View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setOnClickListener(new SwitchClickedListener(position));

                ColorStateList colors = Utils.selectorForColor(activeSwitchColor, inactiveSwitchColor);
                Switch switchView = (Switch) view;
                Drawable drawable = DrawableCompat.wrap(switchView.getThumbDrawable());
                DrawableCompat.setTintList(drawable, colors);
                colors = Utils.selectorForColor(activeSwitchBackgroundColor, inactiveSwitchBackgroundColor);
                drawable = DrawableCompat.wrap(switchView.getTrackDrawable());
                DrawableCompat.setTintList(drawable, colors);

                return view;
            }
        };

        listView.setAdapter(mainListAdapter);
        // Posted so the height is measured after the list has been laid out with its adapter.
        listView.post(new Runnable() {

            @Override
            public void run() {
                Utils.setListViewHeightBasedOnItems(listView);
            }
        });

        preferences = new MySharedPreferences(getActivity());
        boolean notificationsEnabled = preferences.getPreferencesPush();
        switchNotification.setChecked(notificationsEnabled);
        listView.setEnabled(notificationsEnabled);
        // Dims the list to one third opacity while notifications are off.
        listView.setAlpha((float) (notificationsEnabled ? 1.0 : .33));


        // Tags that were never saved count as checked
        int checked = 0;
        // Example: tags [a, b, c] with checked {a} and unchecked {b} give a on, b off, and c on
        // because it was never saved, so checked ends at 2.
        for (int i = 0; i < mainListAdapter.getCount(); i++) {
            if (checkedTags.contains(tags.get(i))) {
                listView.setItemChecked(i, true);
                checked++;
            } else if (uncheckedTags.contains(tags.get(i))) {
                listView.setItemChecked(i, false);
            } else {
                checked++;
                listView.setItemChecked(i, true);
            }
        }

        // With notifications on but no tag selected, select all of them
        if (notificationsEnabled && checked == 0) {
            for (int i = 0; i < mainListAdapter.getCount(); i++) {
                listView.setItemChecked(i, true);
                saveSettings();
            }
        }

        // Registered after setChecked so that restoring the saved state does not fire tracking or
        // a subscription change.
        switchNotification.setOnCheckedChangeListener(new ReceiveNotificationsCheckedChangeListener());

        // Stores the same value that was read above, so the stored preference is unchanged.
        preferences.setPreferencesPush(switchNotification.isChecked());

        switchNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    class SwitchClickedListener implements View.OnClickListener {

        private final int position;

        SwitchClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A Switch toggles itself before its click listener runs, so isChecked already holds
            // the new state.
            listView.setItemChecked(position, ((Switch) v).isChecked());
            saveSettings();
        }

    }

    private void saveSettings() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> checked = new HashSet<>();
        Set<String> unchecked = new HashSet<>();

        for (int i = 0;
             i < mainListAdapter.getCount();
             i++) {
            if (listView.isItemChecked(i)) {
                checked.add(tags.get(i));
            } else {
                unchecked.add(tags.get(i));
            }
        }

        editor.putStringSet(CHECKED_TAGS, checked);
        editor.putStringSet(UNCHECKED_TAGS, unchecked);
        editor.apply();

        // The "all" flag is true only when every row is checked; with zero rows, 0 == 0 also sets
        // it true.
        if (checked.size() == mainListAdapter.getCount()) {
            preferences.setPreferencesAll(true);
        } else {
            preferences.setPreferencesAll(false);
        }
        NotificationManager.updateTags();
    }

    class ReceiveNotificationsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Logs "notifications_enabled" or "notifications_disabled".
            EventsTracker.getTracker().trackSettingsAction("notifications_" + (isChecked ? "enabled" : "disabled"));

            preferences.setPreferencesPush(isChecked);
            // Reads back the value just stored, so the subscription matches isChecked.
            OneSignal.setSubscription(preferences.getPreferencesPush());

            // The tag list is usable only while notifications are on, with the same dimming as in
            // init.
            listView.setEnabled(isChecked);
            listView.setAlpha((float) (isChecked ? 1.0 : .33));

            NotificationManager.toggleNotifications(isChecked);
        }
    }
}
