/*
 * Produces interleaved stereo 16-bit PCM samples at 44100 Hz, either a frequency-modulated sine
 * around a fixed carrier or random noise, with the same value on both channels. Tone and silence
 * buffers are cached and reallocated only when a longer duration is requested, so callers get the
 * same array back each time. The counter field carries the sample index across calls, which keeps
 * the sine phase continuous from one buffer to the next.
 */
package com.lorvedex.android.dogwhistler;

import java.util.Random;

public class SineWaveSource {
	private static final int SAMPLE_RATE = 44100;
	private static final int NUM_CHANNELS = 2;
	
	private short[] buffer = null;
	private short[] silentBuffer = null;
	private float silentBufferInMSec = 0;
	private float bufferInMSec = 0;
	private int bufferSize = 0;
	private boolean whiteNoise = false;
	private double frequencyDeviation = 0;
	private double modulatedFrequency = 0;
	private final double frequency;	
	/**
	 * Advances only for sine samples, so noise buffers do not move the phase.
	 */
	private int counter = 1;

    SineWaveSource(double freq) {
        frequency = freq;
    }

	public boolean isWhiteNoise() {
		return whiteNoise;
	}

	public void setWhiteNoise(boolean whiteNoise) {
		this.whiteNoise = whiteNoise;
	}

	public double getFrequencyDeviation() {
		return frequencyDeviation;
	}

	public void setFrequencyDeviation(double frequencyDeviation) {
		this.frequencyDeviation = frequencyDeviation;
	}

	/**
	 * @return the modulatedFrequency
	 */
	public double getModulatedFrequency() {
		return modulatedFrequency;
	}

	/**
	 * @param modulatedFrequency the modulatedFrequency to set
	 */
	public void setModulatedFrequency(double modulatedFrequency) {
		this.modulatedFrequency = modulatedFrequency;
	}

	/**
     * Generate and return a buffer of audio data.
     */
    short[] getBuffer(float inMSec) {
    	
    	if (inMSec < 0) {
    		return null;
    	}
    	
        // A shorter request reuses the larger array, so the returned length matches the longest
        // duration requested so far.
        if ((buffer == null) || (bufferInMSec < inMSec)) {
            bufferSize = msecToFrames(inMSec) * NUM_CHANNELS; //2 channels
            bufferInMSec = inMSec;
            buffer = new short[bufferSize];
            if(buffer == null) {
                return null;
            }
        }
        
        double beta = 0;
        
        if (modulatedFrequency != 0) {
        	 // Modulation index: a deviation of 200 and a modulating frequency of 50 give a beta
        	 // of 4. When modulatedFrequency is 0, beta stays 0 and the output is a plain sine at
        	 // the carrier.
        	 beta = frequencyDeviation / modulatedFrequency;	
        }
       
        
        final double omega = 2.0 * Math.PI * frequency;
        final double omegaeff = 2.0 * Math.PI * modulatedFrequency;
        
        
        double w;
        Random rand = new Random();
                
        for (int i = 0; i < bufferSize; i+=2) {
        	if (whiteNoise) {
        		// nextDouble lies in [0, 1), so noise samples range from 0 to 32766 and are never
        		// negative.
        		w  = rand.nextDouble();
        	} else {
        		// Frequency-modulated sine wave
        		w = Math.sin((omega*counter/SAMPLE_RATE) + Math.cos(omegaeff*counter/SAMPLE_RATE)*beta);     		
        		
        		counter++;  
        	}
        	
            // Same sample on both channels
            buffer[i+1] = buffer[i] = (short)(w*32767);            
        }
        
        return buffer;
    }
    
	
	/**
	 * Truncates toward zero, so 10.5 ms gives 463 frames.
	 */
	private int msecToFrames(float mSec) {
		// 44.1 frames per millisecond at 44100 Hz
		return (int)(mSec * 44.1f) ;
	}	


	/**
     * Generate and return a silence buffer of audio data.
     */
    public short[] getSilentBuffer(int inMSec) {
    	
    	if (inMSec < 0) {
    		return null;
    	}
    	
        // Java zero-fills new arrays and nothing writes into this one, so it stays silent each
        // time it is reused.
        if ((silentBuffer == null) || (silentBufferInMSec < inMSec)) {
            int size = msecToFrames(inMSec) * NUM_CHANNELS; //2 channels
            silentBufferInMSec = inMSec;
            silentBuffer = new short[size];
            if(silentBuffer == null) {
                return null;
            }
        }
        
        return silentBuffer;
        
    }
    
}
