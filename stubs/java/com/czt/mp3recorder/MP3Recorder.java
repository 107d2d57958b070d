// Stand-in for MP3Recorder (com.czt.mp3recorder): records the microphone into a file on a thread of its own.
// No MP3 encoder is available here, so the file receives the raw PCM frames as read: 16-bit signed
// little-endian, mono, 44100 Hz, without any header.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * start() opens the microphone and the file and returns; the thread keeps recording until stop(),
 * which returns once the file is complete. getVolume() is the RMS amplitude of the last buffer read.
 */
public class MP3Recorder {

    private static final String TAG = "MP3Recorder";

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private final File mRecordFile;
    private volatile boolean mIsRecording = false;
    private volatile int mVolume = 0;
    private Thread mRecordThread;

    public MP3Recorder(File recordFile) {
        this.mRecordFile = recordFile;
    }

    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        if (minBufferSize <= 0) {
            throw new IOException("audio recording is not supported: " + minBufferSize);
        }
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG,
                    AUDIO_FORMAT, minBufferSize * 2);
        } catch (IllegalArgumentException e) {
            throw new IOException("cannot open the microphone", e);
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("cannot open the microphone");
        }
        final OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(mRecordFile));
        } catch (IOException e) {
            audioRecord.release();
            throw e;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            audioRecord.release();
            out.close();
            throw new IOException("cannot start recording", e);
        }

        mVolume = 0;
        mIsRecording = true;
        final short[] buffer = new short[minBufferSize / 2];
        mRecordThread = new Thread("MP3Recorder") {
            @Override
            public void run() {
                byte[] bytes = new byte[buffer.length * 2];
                long startTime = System.nanoTime();
                long samplesRead = 0;
                try {
                    while (mIsRecording) {
                        // Keep to the audio clock: never more samples than the elapsed time holds.
                        // A microphone's read blocks for this anyway.
                        long aheadMillis = samplesRead * 1000L / SAMPLE_RATE
                                - (System.nanoTime() - startTime) / 1000000L;
                        if (aheadMillis > 0) {
                            Thread.sleep(aheadMillis);
                        }
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            continue;
                        }
                        samplesRead += read;
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            short sample = buffer[i];
                            sum += sample * sample;
                            bytes[i * 2] = (byte) (sample & 0xFF);
                            bytes[i * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
                        }
                        mVolume = (int) Math.sqrt((double) sum / read);
                        out.write(bytes, 0, read * 2);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "writing " + mRecordFile + " failed", e);
                } catch (InterruptedException e) {
                    Log.e(TAG, "recording interrupted", e);
                } finally {
                    mIsRecording = false;
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "stop failed", e);
                    }
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "closing " + mRecordFile + " failed", e);
                    }
                }
            }
        };
        mRecordThread.start();
    }

    /**
     * Ends the recording and waits until the file is written and closed.
     */
    public void stop() {
        mIsRecording = false;
        Thread recordThread = mRecordThread;
        mRecordThread = null;
        if (recordThread != null && recordThread != Thread.currentThread()) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public int getVolume() {
        return mVolume;
    }
}
