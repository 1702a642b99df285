/*
 * Turns a frequency into a one-second stereo 16-bit WAV file in the public Ringtones directory and
 * registers it with the MediaStore as a ringtone, notification and alarm sound.
 * generateForFrequency writes the file, builds a title and adds the media entry, returning false
 * only when an IOException occurs. The WAV header is written by hand in little-endian order
 * through small byte-writing helpers.
 */
package com.lorvedex.android.dogwhistler;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RingtoneGenerator {

	public boolean generateForFrequency(float frequency, Context context) {
		boolean result = false;
		String filePath;
		String title;
		try {
			filePath = createWAVFileForFrequency(frequency);
			// A frequency of 18000 gives the title "18000Hz Tone"; the file name uses the same
			// rounding, "18000.wav", so the same frequency overwrites the same file.
			title =  String.format("%1.0fHz Tone", frequency);
			addFileToRingtones(context,filePath,title);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private void addFileToRingtones(Context context, String filePath, String title) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
		if( uri != null ) {
			// Deleting any existing row with the same path first keeps regeneration from adding a
			// duplicate media entry.
			context.getContentResolver().delete( uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ filePath } );
		}
		context.getContentResolver().insert(uri, values);					
	}

	private String createWAVFileForFrequency(float frequency) throws IOException {
		String filename = String.format("%1.0f.wav", frequency);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), filename);
		FileOutputStream fs;
		DataOutputStream ds;
		short[] buffer;
		int numChannels = 2;
		int sampleRate = 44100;
		int bytesPerSample = 2;
		
		float bufferInMSec = 1000;
		// 44100 × 2 × 2 = 176400 bytes per second.
		int byteRate = sampleRate * numChannels * bytesPerSample;
		
		int wavChunkSize = 36;
		
		SineWaveSource source = new SineWaveSource(frequency);
		// 1000 ms yields 44100 frames of two channels, or 88200 shorts, so audioSize is 176400
		// bytes and the RIFF chunk size is 176436.
		buffer = source.getBuffer(bufferInMSec);
		
		int audioSize = buffer.length * bytesPerSample;
		
		wavChunkSize += audioSize;
		
		fs = new FileOutputStream(file);
		ds = new DataOutputStream(fs);
		
		try {
			//Write Header 
			writeString(ds,"RIFF"); //0   Chunk ID
			writeInt(ds,wavChunkSize); //4	"Chunk size 36 + SubChunk2Size"		
			writeString(ds,"WAVE"); //8	"Format"		
			writeString(ds,"fmt "); //12  "Subchunk1ID"
		
			writeInt(ds,16); //16 "Subchunk1Size" = 16 for PCM
			writeShort(ds,1); //20 "AudioFormat" = 1 for PCM
			writeShort(ds,numChannels); //22 "NumChannels"
			writeInt(ds,sampleRate); //24 "SampleRate"
			writeInt(ds,byteRate); //28 "Byte Rate"
			writeShort(ds,numChannels * bytesPerSample ); //32 "BlockAlign"
			writeShort(ds,bytesPerSample * 8); //34 "BitsPerSample"
			writeString(ds,"data"); //36 "Subchunk2ID"
			writeInt(ds,audioSize); //40 "Subchunk2Size"
		
			//44
		
			//Write audio buffer
			for (short s : buffer) {
				writeShort(ds, s);
			}
		} finally {
			// Closing the DataOutputStream also closes the FileOutputStream beneath it, even when
			// a write fails.
			ds.close();
		}
		
		return file.getAbsolutePath();
	}
	
	/**
	 * Writes the low byte, then the next one, which is the little-endian order WAV uses;
	 * OutputStream.write keeps only the low 8 bits of its argument, so no masking is needed.
	 */
	private void writeShort(OutputStream output, int value) throws IOException {
		output.write(value >> 0);
        output.write(value >> 8);
	}
	
	
    /**
     * Same little-endian order over four bytes, unlike DataOutputStream.writeInt, which is
     * big-endian.
     */
    private void writeInt(OutputStream output, int value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }
 
    /**
     * Writes one byte per char, its low 8 bits, which fits the ASCII chunk IDs.
     */
    private void writeString(OutputStream output, String value) throws IOException {
        for (char c : value.toCharArray()) {
                output.write(c);
        }
    }
}
