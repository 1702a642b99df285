/*
 * Tests TimerActivity's delay, duration and motion controls through the preferences file that
 * WhistleActivity reads. Under Robolectric each button's menu appears as the latest AlertDialog
 * listing MenuItems. openMenu reads their titles, and pick taps one and idles so its handler runs.
 * Each test gets a fresh application, so preferences start empty.
 */
package com.lorvedex.android.dogwhistler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

  /**
   * Uses the same file name and mode as WhistleActivity, so these are the values the whistle
   * reads.
   */
  private static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_FILE_NAME, Context.MODE_PRIVATE);
  }

  private static String text(TimerActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Taps the button and returns its context menu's items, "*" marking the checked one. */
  private static List<String> openMenu(TimerActivity activity, int buttonId) {
    activity.findViewById(buttonId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    final ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    final List<String> titles = new ArrayList<String>();
    for (int i = 0; i < items.getCount(); i++) {
      final MenuItem item = (MenuItem) items.getItem(i);
      titles.add((item.isChecked() ? "*" : "") + item.getTitle());
    }
    return titles;
  }

  private static void pick(int position) {
    final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(menu).clickOnItem(position);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void picksAreSavedAndShownAgainAndDoneCloses() {
    TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
    assertEquals("None", text(activity, R.id.delayValue));
    assertEquals("Infinite", text(activity, R.id.durationValue));

    assertEquals("[*None, 5 seconds, 10 seconds, 15 seconds, 30 seconds]",
        openMenu(activity, R.id.delayButton).toString());
    // Position 3 is "15 seconds", saved as 15.
    pick(3);
    assertEquals("15 seconds", text(activity, R.id.delayValue));
    assertEquals("[None, 5 seconds, 10 seconds, *15 seconds, 30 seconds]",
        openMenu(activity, R.id.delayButton).toString());
    // Picking the checked item again keeps 15, as the later check shows.
    pick(3);

    assertEquals("[*Infinite, 5 seconds, 10 seconds, 15 seconds, 30 seconds, 1 minute, 5 minutes]",
        openMenu(activity, R.id.durationButton).toString());
    // Position 6 is "5 minutes", saved as 300 seconds.
    pick(6);
    assertEquals("5 minutes", text(activity, R.id.durationValue));
    activity.findViewById(R.id.motionButton).performClick();
    // The -1 and false defaults make a missing key fail these checks.
    assertEquals(15, prefs().getInt("delay", -1));
    assertEquals(300, prefs().getInt("duration", -1));
    assertTrue(prefs().getBoolean("motion", false));

    // A second activity must read the saved values back into its labels and toggle.
    activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
    assertEquals("15 seconds", text(activity, R.id.delayValue));
    assertEquals("5 minutes", text(activity, R.id.durationValue));
    assertTrue(((android.widget.ToggleButton) activity.findViewById(R.id.motionButton)).isChecked());
    activity.findViewById(R.id.done).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void secondsPrintInMinutesAndSecondsSingularOrPlural() {
    // commit writes synchronously, before the activity reads the values. 61 s shows as "1 minute 1
    // second", and 125 s, which is 2 × 60 + 5, as "2 minutes 5 seconds".
    prefs().edit().putInt("delay", 61).putInt("duration", 125).commit();
    final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
    assertEquals("1 minute 1 second", text(activity, R.id.delayValue));
    assertEquals("2 minutes 5 seconds", text(activity, R.id.durationValue));
  }

  @Test
  public void aPickIsSavedUnderItsOwnKeyOnly() {
    final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
    openMenu(activity, R.id.durationButton);
    pick(1);
    // Position 1, "5 seconds", saves 5 under duration alone. contains proves the other keys were
    // never written.
    assertEquals(5, prefs().getInt("duration", -1));
    assertFalse(prefs().contains("delay"));
    assertFalse(prefs().contains("motion"));
  }
}
