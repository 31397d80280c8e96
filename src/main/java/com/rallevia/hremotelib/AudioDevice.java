/*
 * Plays waveform byte buffers through one shared AudioTrack stream. The first no-argument
 * getInstance call builds the singleton from AudioDeviceConfig and opens the track. sendData then
 * plays a buffer in chunks no larger than the minimum buffer size, but only when the "audioswitch"
 * preference is true. The static context must be set before sendData runs, because it reads that
 * preference through the context.
 */
package com.rallevia.hremotelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioDevice {
    private AudioTrack audioTrackDevice = null;

    private int channelNumber;
    private int sampleFrequency;
    private int sampleBits;
    private int bufferSize;

    public int handsetStatus = 0;

    /**
     * Singleton shared by every Remote, since each Remote constructor calls the no-argument
     * getInstance.
     */
    public static AudioDevice device = null;
    public static Context context = null;

    public static Context getContext() {
        return context;
    }
    
    public static void setContext(Context cont) {
        context = cont;
    }

    private AudioDevice(int frequency, int channel, int bits) {
        sampleFrequency = frequency;
        channelNumber = channel;
        sampleBits = bits;      
    }

    public static AudioDevice getInstance() {
        if (device == null) {
            AudioDeviceConfig deviceConfig = AudioDeviceConfig.getDeviceConfig();
            device = new AudioDevice(deviceConfig.getSampleFrequency(),  deviceConfig.getChannelNumber(), deviceConfig.getSampleBits());
            device.attachAudioDevice();
        }
        return device;
    }

    /**
     * Unlike the no-argument form, this one does not open the track; if a device already exists,
     * the arguments are ignored.
     */
    public static AudioDevice getInstance(int sampleFrequency, int channelNumber, int sampleBits) {
        if (device == null) {            
            device = new AudioDevice(sampleFrequency,  channelNumber,  sampleBits);
        }
        return device;
    }

    private void attachAudioDevice() {
        int sampleRateInHz = sampleFrequency;
        int config =  AudioFormat.CHANNEL_OUT_MONO;
        if (channelNumber == 1) {
            config = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            config = AudioFormat.CHANNEL_IN_STEREO;
        }

        int formart = AudioFormat.ENCODING_PCM_16BIT;
        // Only a value of 8 selects 8-bit PCM; every other bit count gives 16-bit PCM.
        if (sampleBits == 8) {
            formart = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            formart = AudioFormat.ENCODING_PCM_16BIT;
        }

        // This minimum also caps each write in sendData, while the track is given twelve times as
        // much: a minimum of 4096 bytes gives a 49152-byte track buffer.
        bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, config, formart);

        try {     
            audioTrackDevice = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                    config,
                    formart,
                    bufferSize * 12 , AudioTrack.MODE_STREAM);
         
        } catch (Exception e) {
            e.printStackTrace();
        }    
    }

    /**
     * Opens a new track with the stored settings and reports true whether or not construction
     * succeeded.
     */
    public boolean attach() {
        attachAudioDevice();
        return true;
    }

    public void release() {
        audioTrackDevice.release();
    }


    @SuppressLint("NewApi")
	public void sendData(byte[] buffer, int size) {
        // check if need send audio data
    	SharedPreferences prefs = context.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);
        boolean f = prefs.getBoolean("audioswitch", false);

        if (f) {
        	try {
        		audioTrackDevice.play();
        		int postion = 0;         	
        		
        		// Writes pieces of at most bufferSize bytes. With size 10000 and bufferSize 4096,
        		// the loop writes 4096, 4096 and then 1808.
        		while (postion < size) {
        			int count = size - postion;
        			if (count > bufferSize) {
        				count = bufferSize;
        			}
        			audioTrackDevice.write(buffer, postion, count);
        			postion += count;
        			audioTrackDevice.flush();
        		}
        		// Each call that plays starts with play() and leaves the track stopped once every
        		// chunk is written.
        		audioTrackDevice.stop();       			              
        	} catch (Exception e) {
        		 e.printStackTrace();
        	}
        }
    }
}
