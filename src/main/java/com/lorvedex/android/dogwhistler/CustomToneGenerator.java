/*
 * Plays a generated tone through a streaming 44100 Hz stereo 16-bit AudioTrack on a background
 * thread. playTone creates the track and starts a loop that keeps writing SineWaveSource buffers
 * while the volatile running flag is set; stopTone clears the flag, then stops and releases the
 * track. beepForDuration switches the loop to alternating tone and silence buffers of the given
 * length.
 */
package com.lorvedex.android.dogwhistler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class CustomToneGenerator {
	
	protected SineWaveSource source;
	protected AudioTrack track;
	protected volatile boolean running = false;
	protected boolean beep = false;
	protected boolean toggle = false;
	/**
	 * Milliseconds per written buffer; at the default 1000 ms each write holds 44100 frames, or
	 * 88200 shorts.
	 */
	protected int bufferDuration = 1000;
	
	CustomToneGenerator(int frequency) {
		source = new SineWaveSource(frequency);
	}	
		
	public void setWhiteNoise(boolean whiteNoise) {
		source.setWhiteNoise(whiteNoise);
	}

	public void setFrequencyDeviation(int value) {
		source.setFrequencyDeviation(value);
	}	
	
	public void playTone() {
		int bufferSize = AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);



		track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);


		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {

					track.play();
					
					
					while (running) {
						short[] buffer;
						// When beeping, every other buffer is silent
						if (!beep || (beep && !toggle)) {
							Log.d("ToneGenerator","getBuffer");
							buffer = source.getBuffer(bufferDuration);
						} else {
							Log.d("ToneGenerator","Blank");
							buffer = source.getSilentBuffer(bufferDuration);
						}

						track.write(buffer, 0, buffer.length);

						// After beepForDuration(500), toggle starts false, so 500 ms of tone is
						// written, then 500 ms of silence, and so on.
						toggle = !toggle;
					}

				} catch (Exception ex) {

					System.out.println(ex.getMessage());
					running = false;
				}

			}
		};

		running = true;
		new Thread(r).start();
	}
	
	
	public void stopTone() {
		// The writer loop exits at its next check of the flag; if playTone never ran, track is
		// null and the resulting exception is swallowed.
		running = false;

		try {

                        track.stop();
                        track.release();
		} catch (Exception ex) {

		}
	}

	public void beepForDuration(int duration) {
		this.bufferDuration = duration;
		beep = true;
		toggle = false;
	}

	public int getPlayState() {
		return track.getPlayState();
	}

	public void setModulatedFrequency(double modulatedFrequency) {
		source.setModulatedFrequency(modulatedFrequency);
	}
}
