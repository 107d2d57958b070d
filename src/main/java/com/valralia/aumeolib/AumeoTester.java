/*
 * Hands a set of raw audio tracks to a native tone player and controls which tone plays, its level
 * and whether it plays. The constructor gives native init each track's location inside the app
 * package and leaves playback paused.
 */
package com.valralia.aumeolib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class AumeoTester {
    private final String LOG_TAG = AumeoTester.class.getSimpleName();

    static {
        System.loadLibrary("AumeoTester");
    }

    public AumeoTester(Context context, int samplingRate, int bufferSize, int[] tracks) {
        testToneLength = tracks.length;
        // The layout is sampling rate, buffer size, then one offset and length pair per track.
        // Each pair is the track's byte range inside the package file named by
        // getPackageResourcePath.
        long[] params = new long[2 + tracks.length * 2];
        params[0] = samplingRate;
        params[1] = bufferSize;
        for (int i = 0; i < tracks.length; ++i) {
            AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(tracks[i]);
            params[2 + i * 2] = descriptor.getStartOffset();
            params[2 + i * 2 + 1] = descriptor.getLength();
            try {
                // Only the offset and length are needed, so the descriptor is closed at once. A
                // failed close is only logged.
                descriptor.getParcelFileDescriptor().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        init(context.getPackageResourcePath(), params);
        onPlayPause(false);
    }

    public void stop() {
        onPlayPause(false);
    }

    private float testToneLength;

    public void setTestTone(int channel, int freq) {
        int offset = 0;
        if (channel == 1) {
            // Channel 1 tones come after the channel 0 tones, so the index moves on by the track
            // count. For example, 16 tracks at 1000 Hz give 16 + 6 = 22.
            offset = offset + (int) (testToneLength / 2 * 2);
        }
        // Each frequency step adds 2. A frequency not listed adds nothing, so it picks the same
        // tone as 125 Hz.
        if (freq == 125) {
            offset += 0;
        } else if (freq == 250) {
            offset += 2;
        } else if (freq == 500) {
            offset += 4;
        } else if (freq == 1000) {
            offset += 6;
        } else if (freq == 2000) {
            offset += 8;
        } else if (freq == 4000) {
            offset += 10;
        } else if (freq == 8000) {
            offset += 12;
        } else if (freq == 12500) {
            offset += 14;
        }
        Log.d(LOG_TAG, "Test Params Index: " + offset);
        setTestTone(offset);

    }

    public void setCurrentTestToneFactor(final int channel, final float testFactor) {
        setFactor(channel, testFactor);
    }

    public void playAndRepeat() {
        onPlayPause(true);
    }

    public void destroy() {
        destroyLib();
    }

    private native void init(String filename, long[] params);

    private native void onPlayPause(boolean play);

    private native void setTestTone(int index);

    private native void setFactor(int index, float factor);

    private native void destroyLib();
}
