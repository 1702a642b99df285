/*
 * Tests CustomToneGenerator's playback loop and the sample buffers of its SineWaveSource. Playback
 * checks watch the log lines under "ToneGenerator" and the running flag. Buffer checks call
 * getBuffer and getSilentBuffer directly, whose argument is in milliseconds: at 44100 Hz stereo,
 * 10 ms is 441 frames, or 882 shorts.
 */
package com.lorvedex.android.dogwhistler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomToneGeneratorTest {

  private static final int FREQUENCY = 1000;

  @Test
  public void beepModeAlternatesToneAndSilence() throws Exception {
    final CustomToneGenerator generator = new CustomToneGenerator(FREQUENCY);
    generator.beepForDuration(10);
    generator.playTone();
    final long end = System.currentTimeMillis() + 5000;
    // Polls every 10 ms until four log lines exist or five seconds pass. If there are fewer than
    // four, subList below throws and the test errors.
    while (ShadowLog.getLogsForTag("ToneGenerator").size() < 4 && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    generator.stopTone();

    final List<String> written = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ToneGenerator").subList(0, 4)) {
      written.add(item.msg);
    }
    // A tone buffer is written, then a silent one, and the pattern repeats.
    assertEquals(Arrays.asList("getBuffer", "Blank", "getBuffer", "Blank"), written);
  }

  @Test
  public void aStopRightAfterPlayEndsTheTone() throws Exception {
    final CustomToneGenerator generator = new CustomToneGenerator(FREQUENCY);
    generator.playTone();
    generator.stopTone();
    // Waits 200 ms before reading running, so a stop issued before playback began must still have
    // ended it.
    Thread.sleep(200);
    assertFalse(generator.running);
  }

  @Test
  public void aPeakSampleStaysPositive() {
    // 11025 Hz is a quarter of the sample rate, so the first sample is the sine's peak, 1.0.
    assertEquals(Short.MAX_VALUE, new SineWaveSource(11025).getBuffer(1)[0]);
  }

  @Test
  public void bothChannelsCarryOneWaveThatContinuesAcrossCalls() {
    // Each result is cloned before the next call, so every comparison uses the samples as first
    // returned.
    final short[] whole = new CustomToneGenerator(FREQUENCY).source.getBuffer(20).clone();
    final SineWaveSource source = new CustomToneGenerator(FREQUENCY).source;
    final short[] first = source.getBuffer(10).clone();
    final short[] second = source.getBuffer(10).clone();

    // Samples are interleaved left and right, so each even index must equal the odd index after
    // it.
    for (int i = 0; i < whole.length; i += 2) {
      assertEquals(whole[i], whole[i + 1]);
    }
    // Two 10 ms calls on a fresh source must match one 20 ms call, so the wave's phase carries
    // across calls.
    assertArrayEquals(Arrays.copyOfRange(whole, 0, first.length), first);
    assertArrayEquals(Arrays.copyOfRange(whole, first.length, whole.length), second);
  }

  @Test
  public void frequencyModulationNeedsAModulatingFrequency() {
    final short[] plain = new CustomToneGenerator(FREQUENCY).source.getBuffer(10).clone();

    final CustomToneGenerator generator = new CustomToneGenerator(FREQUENCY);
    generator.setFrequencyDeviation(200);
    // A deviation with no modulating frequency leaves the wave unchanged.
    assertArrayEquals(plain, generator.source.getBuffer(10).clone());

    final CustomToneGenerator modulated = new CustomToneGenerator(FREQUENCY);
    modulated.setFrequencyDeviation(200);
    modulated.setModulatedFrequency(5);
    assertFalse(Arrays.equals(plain, modulated.source.getBuffer(10)));
  }

  @Test
  public void noiseIsNeverNegativeSilenceIsZeroAndNegativeLengthsGiveNull() {
    final CustomToneGenerator generator = new CustomToneGenerator(FREQUENCY);
    generator.setWhiteNoise(true);
    boolean sound = false;
    // Every white noise sample must be at least zero, and at least one must be non-zero.
    for (short sample : generator.source.getBuffer(10)) {
      assertTrue(sample >= 0);
      sound |= sample != 0;
    }
    assertTrue(sound);

    // Silence must be all zeros, at the same length a 10 ms tone would have.
    assertArrayEquals(new short[441 * 2], generator.source.getSilentBuffer(10));
    assertNull(generator.source.getBuffer(-1));
    assertNull(generator.source.getSilentBuffer(-1));
  }
}
