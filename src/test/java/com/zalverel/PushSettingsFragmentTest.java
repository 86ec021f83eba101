/*
 * Checks PushSettingsFragment inside PushSettingsActivity. The three notification tags from the
 * cached config appear as Switch rows. Toggling a row or the master switch updates shared
 * preferences (the CHECKED_TAGS and UNCHECKED_TAGS sets and the "all" and "push" flags) as well as
 * OneSignal's subscription and tags. setUp caches the site config and resets OneSignal first.
 * sent() joins the four tag values into one string for comparison.
 */
package com.zalverel;

import android.app.Activity;
import android.widget.*;

import com.ml.Montparnasse.R;
import com.onesignal.OneSignal;
import com.zalverel.activity.PushSettingsActivity;
import com.zalverel.fragment.PushSettingsFragment;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsFragmentTest {
    @Before
    public void setUp() throws Exception {
        TestSite.cache(TestSite.config());
        // The push stand-in keeps its state across tests.
        OneSignal.setSubscription(true);
        // Deleting all four tags means sent() sees only values this test caused.
        OneSignal.deleteTags(Arrays.asList("breaking", "culture", "sport", "all"));
    }

    @Test
    public void tappingATagSavesTheSelectionAndSendsItToThePushService() throws Exception {
        // Tags never saved (here all but the first) show checked.
        TestSite.prefs().edit().putStringSet(PushSettingsFragment.CHECKED_TAGS, Collections.singleton("breaking")).commit();
        // Only "breaking" is stored as checked, yet all three rows show checked: a tag reads as
        // unchecked only when it is in UNCHECKED_TAGS.
        ListView list = launch().findViewById(R.id.tag_list);
        String[] labels = {"Breaking news", "Culture", "Sport"};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            Switch row = (Switch) list.getChildAt(i);
            assertEquals(labels[i], row.getText().toString());
            assertTrue(row.isChecked());
        }

        // Tapping the second row unchecks Culture. Culture moves to UNCHECKED_TAGS, Sport joins
        // the checked set and "all" turns false. The service then holds 1, 0, 1, 0 for breaking,
        // culture, sport and all.
        list.getChildAt(1).performClick();
        assertEquals("[breaking, sport]", tags(PushSettingsFragment.CHECKED_TAGS));
        assertEquals("[culture]", tags(PushSettingsFragment.UNCHECKED_TAGS));
        assertFalse(TestSite.prefs().getBoolean("all", true));
        assertEquals("1010", sent());
    }

    @Test
    public void masterSwitchTurnsPushOffAndOn() {
        Activity activity = launch();
        Switch master = activity.findViewById(R.id.button_push_notifications);
        ListView list = activity.findViewById(R.id.tag_list);
        assertTrue(master.isChecked());

        // Turning the master switch off stores push=false, disables the list, dims it to about a
        // third opacity and unsubscribes. Turning it back on reverses this and sends all=1.
        master.performClick();
        assertFalse(TestSite.prefs().getBoolean("push", true));
        assertFalse(list.isEnabled());
        assertEquals(0.33f, list.getAlpha(), 0.01f);
        assertFalse(OneSignal.isSubscribed());

        master.performClick();
        assertTrue(list.isEnabled());
        assertTrue(OneSignal.isSubscribed());
        assertEquals("1", OneSignal.getSentTags().optString("all"));
    }

    @Test
    public void noTagSelectedSelectsAllWhilePushIsOn() throws Exception {
        // With all three tags unchecked and push off, nothing shows checked. Once push is on, a
        // fresh launch treats the empty selection as everything selected, rewrites both sets and
        // sends 1 for every tag.
        TestSite.prefs().edit().putStringSet(PushSettingsFragment.UNCHECKED_TAGS,
                new HashSet<>(Arrays.asList("breaking", "culture", "sport")))
                .putBoolean("push", false).commit();
        ListView list = launch().findViewById(R.id.tag_list);
        assertEquals(0, list.getCheckedItemCount());
        assertFalse(list.isEnabled());

        TestSite.prefs().edit().putBoolean("push", true).commit();
        list = launch().findViewById(R.id.tag_list);
        assertEquals(3, list.getCheckedItemCount());
        assertEquals("[breaking, culture, sport]", tags(PushSettingsFragment.CHECKED_TAGS));
        assertEquals("[]", tags(PushSettingsFragment.UNCHECKED_TAGS));
        assertTrue(TestSite.prefs().getBoolean("all", false));
        assertEquals("1111", sent());
    }

    private static Activity launch() {
        return Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
    }

    private static String tags(String key) {
        // TreeSet sorts the stored set, so the string does not depend on HashSet order. A missing
        // key gives null, which the TreeSet constructor rejects with NullPointerException.
        return new TreeSet<>(TestSite.prefs().getStringSet(key, null)).toString();
    }

    /** The tags the push service holds: breaking, culture, sport, all. */
    private static String sent() throws Exception {
        JSONObject tags = OneSignal.getSentTags();
        // The leading "" turns + into string concatenation. JSONObject.get throws if a tag is
        // absent, so all four tags must have been sent.
        return "" + tags.get("breaking") + tags.get("culture") + tags.get("sport") + tags.get("all");
    }
}
