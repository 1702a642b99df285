/*
 * Runs the whistle screen. Checking its toggle plays a tone at FREQUENCY after the saved delay,
 * and the toggle unchecks itself after the saved duration. The other buttons save a ringtone or
 * open the timer and dog park screens. Timing goes through one main-thread Handler and two
 * reusable Runnables, and every stop, whether by hand or timed, passes through unchecking the
 * toggle.
 */
package com.lorvedex.android.dogwhistler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * The launcher: sounds the whistle after the timer's delay and for its duration, saves the tone as
 * a ringtone and opens the timer and dog park screens.
 */
public class WhistleActivity extends BaseActivity {

  /** Whistle frequency in hertz, for the tone and the ringtone alike. */
  static final int FREQUENCY = 17500;

  /**
   * Created with the creating thread's looper, the main one, so play and stop run on the UI
   * thread.
   */
  private final Handler handler = new Handler();
  private ToggleButton whistleButton;
  CustomToneGenerator tone;

  /**
   * Kept as a field, like stop, so removeCallbacks can cancel exactly these posts.
   */
  private final Runnable play = new Runnable() {
    public void run() {
      tone.playTone();
    }
  };

  /**
   * Unchecking fires the listener's else branch, which stops the tone, so a timed stop and a tap
   * end the same way.
   */
  private final Runnable stop = new Runnable() {
    public void run() {
      whistleButton.setChecked(false);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.whistle);

    final PrefManager prefManager = new PrefManager(this);
    if (prefManager.getFirstTimeLaunch()) {
      Toast.makeText(this, R.string.first_launch_hint, Toast.LENGTH_LONG).show();
      prefManager.setFirstTimeLaunch(false);
    }

    whistleButton = (ToggleButton) findViewById(R.id.whistleButton);
    whistleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          // Delay and duration are in seconds, as TimerActivity saves them; duration 0 plays until
          // stopped.
          final SharedPreferences prefs = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE);
          final int delay = prefs.getInt("delay", 0);
          final int duration = prefs.getInt("duration", 0);
          tone = new CustomToneGenerator(FREQUENCY);
          // Example: delay 15 and duration 300 post play at 15000 ms and stop at 315000 ms.
          // Multiplying by 1000L makes the product a long.
          handler.postDelayed(play, delay * 1000L);
          if (duration > 0) {
            handler.postDelayed(stop, (delay + duration) * 1000L);
          }
        } else {
          // Cancels a play still waiting out its delay. It also cancels a pending stop that would
          // otherwise uncheck a later session.
          handler.removeCallbacks(play);
          handler.removeCallbacks(stop);
          tone.stopTone();
        }
      }
    });

    findViewById(R.id.ringtoneButton).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final boolean saved = new RingtoneGenerator().generateForFrequency(FREQUENCY, WhistleActivity.this);
        Toast.makeText(WhistleActivity.this, saved ? R.string.ringtone_saved : R.string.ringtone_not_saved,
            Toast.LENGTH_SHORT).show();
      }
    });

    findViewById(R.id.timerButton).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        startActivity(new Intent(WhistleActivity.this, TimerActivity.class));
      }
    });

    findViewById(R.id.parksButton).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        startActivity(new Intent(WhistleActivity.this, DogParkListActivity.class));
      }
    });
  }
}
