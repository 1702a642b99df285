/*
 * Robolectric tests of the dog whistle app's main screen, each built on a fresh application. The
 * first follows the launcher intent into WhistleActivity, then starts the timer and park-list
 * screens from the intents its buttons record. The second drives the whistle toggle with stored
 * delay and duration preferences while advancing the paused main looper's clock. The third checks
 * that the ringtone button writes a WAV file and registers it by a delete followed by an insert.
 * The fourth checks that the first-launch hint toast appears only once across two creations of the
 * activity.
 */
package com.lorvedex.android.dogwhistler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhistleActivityTest {

  @Test
  public void appStartsOnTheLauncherAndOpensItsScreens() throws Exception {
    // The application object must be the app's own DogWhistlerApp class, and the package's launch
    // intent must resolve to WhistleActivity.
    final Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof DogWhistlerApp);
    final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(WhistleActivity.class.getName(), launch.getComponent().getClassName());

    // setup() runs create, start and resume, so the views exist and clicks are handled.
    final WhistleActivity whistle = Robolectric.buildActivity(WhistleActivity.class, launch).setup().get();
    whistle.findViewById(R.id.timerButton).performClick();
    // Robolectric only records the intent passed to startActivity, so the test builds each target
    // activity itself from the recorded intent.
    final Intent timerIntent = shadowOf(whistle).getNextStartedActivity();
    final TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, timerIntent).setup().get();
    // On a fresh application state the timer screen is expected to show the literal text None as
    // its delay.
    assertEquals("None", ((TextView) timer.findViewById(R.id.delayValue)).getText().toString());

    whistle.findViewById(R.id.parksButton).performClick();
    final Intent parksIntent = shadowOf(whistle).getNextStartedActivity();
    final DogParkListActivity parks = Robolectric.buildActivity(DogParkListActivity.class, parksIntent).setup().get();
    assertNotNull((ListView) parks.findViewById(R.id.listView));
  }

  /** Waits until the tone's thread has started its track. */
  private static void awaitRunning(CustomToneGenerator tone) throws InterruptedException {
    // Polls every 10 ms for up to 5 s. On a timeout the loop just ends and the assertion on
    // running fails. The main looper is not idled here, because the track is started on the tone's
    // own thread.
    final long end = System.currentTimeMillis() + 5000;
    while (tone.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    assertTrue(tone.running);
  }

  @Test
  public void whistlePlaysAfterTheDelayForTheDurationAndStopsWhenToggledOff() throws Exception {
    // With delay 5 and duration 10, the steps below expect: no track after 4900 ms, a playing
    // track at 4900 + 100 = 5000 ms, and a stopped tone with the toggle off 10 s after that.
    RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_FILE_NAME, Context.MODE_PRIVATE)
        .edit().putInt("delay", 5).putInt("duration", 10).commit();
    final WhistleActivity activity = Robolectric.buildActivity(WhistleActivity.class).setup().get();
    final ToggleButton whistle = (ToggleButton) activity.findViewById(R.id.whistleButton);

    whistle.performClick();
    // The main looper is paused, so idleFor advances its fake clock and runs only the tasks that
    // fall due within that span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
    assertNull(activity.tone.track);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    awaitRunning(activity.tone);
    assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.tone.getPlayState());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertFalse(whistle.isChecked());
    assertFalse(activity.tone.running);
    assertEquals(AudioTrack.PLAYSTATE_STOPPED, activity.tone.getPlayState());

    // With delay 0 the tone starts on the first idle. With duration 0 it is still playing after 10
    // simulated minutes, so only a second click stops it.
    RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_FILE_NAME, Context.MODE_PRIVATE)
        .edit().putInt("delay", 0).putInt("duration", 0).commit();
    whistle.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    awaitRunning(activity.tone);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.tone.getPlayState());
    // The stop is asserted right after the click without idling, so toggling off must stop the
    // tone synchronously.
    whistle.performClick();
    assertFalse(activity.tone.running);
    assertEquals(AudioTrack.PLAYSTATE_STOPPED, activity.tone.getPlayState());
  }

  @Test
  public void ringtoneIsWrittenAndRegisteredReplacingAnEarlierRow() throws Exception {
    // Robolectric's own media provider refuses a delete by selection on a table URI, which a
    // device's answers with 0 rows; without one the resolver records the statements it gets.
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    final WhistleActivity activity = Robolectric.buildActivity(WhistleActivity.class).setup().get();
    activity.findViewById(R.id.ringtoneButton).performClick();

    // The file is named after the activity's FREQUENCY constant and is read back from the public
    // ringtones directory.
    final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
        WhistleActivity.FREQUENCY + ".wav");
    final byte[] wav = Files.readAllBytes(file.toPath());
    // Expects a 44-byte header followed by 44100 * 2 * 2 = 176400 data bytes. "RIFF" sits at
    // offset 0, "WAVEfmt " at 8 and "data" at 36, which is the layout of a canonical header with a
    // 16-byte fmt chunk.
    assertEquals(44 + 44100 * 2 * 2, wav.length);
    assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
    assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
    assertEquals("data", new String(wav, 36, 4, "US-ASCII"));

    // The statements are kept in call order. Index 0 must be the delete for this file's path and
    // index 1 the insert, so any earlier row for the same path is removed before the new row is
    // added.
    final List<ShadowContentResolver.Statement> statements = shadowOf(activity.getContentResolver()).getStatements();
    final ShadowContentResolver.DeleteStatement delete = (ShadowContentResolver.DeleteStatement) statements.get(0);
    assertArrayEquals(new String[] {file.getAbsolutePath()}, delete.getSelectionArgs());
    final ShadowContentResolver.InsertStatement insert = (ShadowContentResolver.InsertStatement) statements.get(1);
    // The delete and the insert must target the same media table URI.
    assertEquals(delete.getUri(), insert.getUri());
    final ContentValues row = insert.getContentValues();
    assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
    assertEquals("17500Hz Tone", row.getAsString(MediaStore.MediaColumns.TITLE));
    assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
    assertEquals(activity.getString(R.string.ringtone_saved), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void firstLaunchHintShowsOnce() {
    // The first creation shows the hint. The second creation in the same test must find the stored
    // flag, so the count of toasts shown in this test stays at 1.
    Robolectric.buildActivity(WhistleActivity.class).setup();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.first_launch_hint),
        ShadowToast.getTextOfLatestToast());
    Robolectric.buildActivity(WhistleActivity.class).setup();
    assertEquals(1, ShadowToast.shownToastCount());
  }
}
