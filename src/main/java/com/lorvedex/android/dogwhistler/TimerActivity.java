/*
 * Lets the user pick a delay and a duration, in seconds, from context menus and toggle a motion
 * flag, keeping all three in the private preferences file under the keys "delay", "duration" and
 * "motion". onCreate reads the stored values into the fields and labels and wires up the buttons.
 * Tapping the delay or duration button opens its context menu, which onCreateContextMenu fills
 * according to the button. onContextItemSelected uses the item's group to choose the setting and
 * its item id as the seconds value, saving it at once. prettyTime renders seconds for both the
 * labels and the menu titles, so a chosen title can be copied straight into the label.
 */
package com.lorvedex.android.dogwhistler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class TimerActivity extends BaseActivity {

  private ToggleButton motionButton;

  private TextView delayValue;
  private Button delayButton;
  /**
   * Current delay in seconds, kept equal to the stored "delay" preference; the delay menu reads it
   * to mark the checked item.
   */
  private Integer delay;
  /**
   * Menu group id that tells onContextItemSelected an item belongs to the delay setting.
   */
  private final static int DELAY_GROUP = 1;

  private TextView durationValue;
  private Button durationButton;
  private Integer duration;
  private final static int DURATION_GROUP = 0;


  @Override
  public void onCreate(Bundle savedInstanceState) {

    this.setContentView(R.layout.timer);
      
    super.onCreate(savedInstanceState);

    // Restore delay from preferences
    final SharedPreferences prefs = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE);

    // A missing key yields 0, which prettyTime shows as "None" for the delay.
    delay = prefs.getInt( "delay", 0 );
    delayValue = (TextView) findViewById(R.id.delayValue);
    delayValue.setText(prettyTime(delay, DELAY_GROUP));

    // Restore duration from preferences
    duration = prefs.getInt("duration", 0);
    durationValue = (TextView) findViewById(R.id.durationValue);
    durationValue.setText(prettyTime(duration, DURATION_GROUP));

    // Set up motion button.
    motionButton = (ToggleButton) findViewById(R.id.motionButton);

    // The stored state is applied before the listener is attached, so restoring it does not write
    // the preference back.
    motionButton.setChecked(prefs.getBoolean("motion", false));

    motionButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final SharedPreferences prefs = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( "motion", isChecked );
        editor.commit();
      }
    } );

    // Set up delay button.
    delayButton = (Button) findViewById(R.id.delayButton);
    // Registering lets a long press open the menu as well; the click listener below opens the same
    // menu on a plain tap.
    registerForContextMenu(delayButton);
    // Inside the anonymous listeners this would be the listener, so the activity is captured here
    // to open the menus.
    final Activity activity = this;
    delayButton.setOnClickListener( new View.OnClickListener() {
      public void onClick(View v) {
        activity.openContextMenu(delayButton);
      }
    } );

    // Set up duration button.
    durationButton = (Button) findViewById(R.id.durationButton);
    registerForContextMenu(durationButton);
    durationButton.setOnClickListener( new View.OnClickListener() {
      public void onClick(View v) {
        activity.openContextMenu(durationButton);
      }
    } );

    // Set up done button.
    Button doneButton = (Button) findViewById(R.id.done);
    doneButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        finish();
      }
    });
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    if (v == delayButton ) {
      createDelayMenu(menu);
    }
    else if (v == durationButton ) {
      createDurationMenu(menu);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    final SharedPreferences prefs = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();

    // Item ids are the seconds values and titles are prettyTime strings, so picking "30 seconds"
    // in the duration menu sets duration to 30, shows that title and stores 30; an item of another
    // group changes nothing but is still reported as handled.
    switch (item.getGroupId()) {
      case DELAY_GROUP:
        delayValue.setText(item.getTitle());
        delay = item.getItemId();
        editor.putInt("delay", item.getItemId());
        break;

      case DURATION_GROUP:
        durationValue.setText(item.getTitle());
        duration = item.getItemId();
        editor.putInt("duration", item.getItemId());
        break;
    }

    editor.commit();

    return true;
  }

  /**
   * Prepare a pretty printed form of a time duration.
   * @param seconds the time duration in seconds
   * @param groupId category of menu item
   * @return pretty printed form of time
   */
  private String prettyTime(Integer seconds, Integer groupId) {

    String result = "None";

    // Zero has a group-specific meaning: no delay, or a duration without limit; any other group
    // also gets "None".
    if ( seconds == 0 ) {
      if ( groupId == DELAY_GROUP )
        result = "None";
      else if (groupId == DURATION_GROUP)
        result = "Infinite";
    }
    else {
      // For example 65 gives 1 and 5, built as "1 minute 5 seconds"; 300 gives "5 minutes"; a
      // negative value appends nothing and returns an empty string.
      final int minutes = seconds / 60;
      final int remainder = seconds % 60;
      final StringBuilder string = new StringBuilder();
      if ( minutes > 0 ) {
        string.append(String.format("%d", minutes));
        string.append(" minute");
        if ( minutes > 1 )
          string.append("s");
      }
      if ( remainder > 0 ) {
        if ( minutes > 0 )
          string.append(" ");
        string.append(String.format("%d", remainder));
        string.append(" second");
        if ( remainder > 1 )
          string.append("s");
      }
      result = string.toString();
    }
    return result;
  }

  /**
   * Creates the context menu for duration values.
   * @param menu The context menu to fill.
   */
  private void createDurationMenu(ContextMenu menu) {

    menu.setHeaderTitle("Duration");
    // Each item id is the seconds value saved on selection, and the item is checked when it equals
    // the current duration, so a stored value not offered here leaves none checked.
    menu.add(DURATION_GROUP, 0, 0, prettyTime(0, DURATION_GROUP) ).setChecked(duration == 0);
    menu.add(DURATION_GROUP, 5, 0, prettyTime(5, DURATION_GROUP)).setChecked(duration == 5);
    menu.add(DURATION_GROUP, 10, 0, prettyTime(10, DURATION_GROUP)).setChecked(duration == 10);
    menu.add(DURATION_GROUP, 15, 0, prettyTime(15, DURATION_GROUP)).setChecked(duration == 15);
    menu.add(DURATION_GROUP, 30, 0, prettyTime(30, DURATION_GROUP)).setChecked(duration == 30);
    menu.add(DURATION_GROUP, 60, 0, prettyTime(60, DURATION_GROUP)).setChecked(duration == 60);
    menu.add(DURATION_GROUP, 5 * 60, 0, prettyTime(5 * 60, DURATION_GROUP)).setChecked(duration == 300);
    // Being exclusive, only one value shows as checked.
    menu.setGroupCheckable(DURATION_GROUP, true, true);

  }

  /**
   * Creates the context menu for delay values.
   * @param menu The context menu to fill.
   */
  private void createDelayMenu(ContextMenu menu) {

    menu.setHeaderTitle("Delay");
    menu.add(DELAY_GROUP, 0, 0, prettyTime(0, DELAY_GROUP) ).setChecked(delay == 0);
    menu.add(DELAY_GROUP, 5, 0, prettyTime(5, DELAY_GROUP)).setChecked(delay == 5);
    menu.add(DELAY_GROUP, 10, 0, prettyTime(10, DELAY_GROUP)).setChecked(delay == 10);
    menu.add(DELAY_GROUP, 15, 0, prettyTime(15, DELAY_GROUP)).setChecked(delay == 15);
    menu.add(DELAY_GROUP, 30, 0, prettyTime(30, DELAY_GROUP)).setChecked(delay == 30);
    menu.setGroupCheckable(DELAY_GROUP, true, true);
  }
}
