package com.valralia.aumeolib;

import android.util.Log;

public class AumeoProcessor {
    private final String LOG_TAG = AumeoProcessor.class.getSimpleName();

    // Aumeo processing mode. This could be set using setAumeo function.
    private int aumeoMode = 1;

    // Loads the Aumeo Processor library: "lib" + "AumeoProcessor" + "so"
    // Don't include the Android pieces here ("lib" prefix or ".so" suffix)
    static {
        // Runs once when the class is first used. If the library cannot be loaded, class
        // initialization fails and no instance can be made.
        System.loadLibrary("AumeoProcessor");
    }

    /**
     * The native mode is set before the Java copy, so if the native call throws, the field keeps
     * the previous mode.
     */
    public void setAumeo(int aumeoMode) {
        setAumeoMode(aumeoMode);
        this.aumeoMode = aumeoMode;
    }

    /**
     * Takes ten band levels per ear, from 50 Hz to 16000 Hz. They are forwarded to the native side
     * as channel 0 for the left ear and channel 1 for the right.
     */
    public void setAumeoCurve(int samplingRate, float dbGainBeforeAdjustment,
                              float l50, float l125, float l250, float l500, float l1000, float l2000,
                              float l4000, float l8000, float l12500, float l16000,
                              float r50, float r125, float r250, float r500, float r1000, float r2000,
                              float r4000, float r8000, float r12500, float r16000) {
        Log.d(LOG_TAG, String.format("setAumeoCurve()"));
        Log.d(LOG_TAG, String.format("dbGainBeforeAdjustment: %.2f", dbGainBeforeAdjustment));
        Log.d(LOG_TAG, String.format("l50: %.2f, l125: %.2f, l250: %.2f, l500: %.2f, l1000: %.2f, l2000: %.2f, l4000: %.2f, l8000: %.2f, l12500: %.2f, l6000: %.2f", l50, l125, l250, l500, l1000, l2000, l4000,  l8000, l12500, l16000));
        Log.d(LOG_TAG, String.format("r50: %.2f, r125: %.2f, r250: %.2f, r500: %.2f, r1000: %.2f, r2000: %.2f, r4000: %.2f, r8000: %.2f, r12500: %.2f, r16000 %.2f", r50, r125, r250, r500, r1000, r2000, r4000, r8000, r12500, r16000));

        // The gain is pushed before either curve is sent.
        setAumeoDbGainBeforeAdjustment(dbGainBeforeAdjustment);
        setAumeoCurve(samplingRate, 0, l50, l125, l250, l500, l1000, l2000, l4000, l8000, l12500, l16000);
        setAumeoCurve(samplingRate, 1, r50, r125, r250, r500, r1000, r2000, r4000, r8000, r12500, r16000);

    }

    /**
     * Shared by both ears. When channel is 1, the l-prefixed parameters hold the right-ear values.
     */
    private native void setAumeoCurve(int samplingRate, int channel, float l50, float l125, float l250, float l500,
                                      float l1000, float l2000, float l4000, float l8000, float l12500, float l16000);

    private native void setAumeoDbGainBeforeAdjustment(float dbGain);

    private native void setAumeoMode(int mode);

    /**
     * @param buffer Input buffer. Assumed to be a 2-channel stereo interleaved input, as is
     *               produced from AudioFormat.CHANNEL_OUT_STEREO
     * @param size The number of frames (2 samples (1 per channel) equals 1 frame) in buffer
     */
    public native void addInputBuffer(short[] buffer, int size);

    /**
     * Returns the number of frames (2 samples (1 per channel) equals 1 frame) current Aumeo
     * would need to be able to process another output.
     * A "natural" output size must be at least this size.
     * @return The number of input frames needed for Aumeo to process the next output.
     */
    public native int getNumberOfInputSamplesNeeded();

    /**
     * Processes the buffered input.
     */
    public native void processBuffer();

    /**
     * Get an "output" from the event processor
     * @param output This is expected to be a buffer of a size which is equal to the header size
     *               defined in get_aumeo_out_header_size plus the number of 16-bit samples you
     *               wish to get. In other words an output array should be of size
     *               (get_aumeo_out_header_size + buffer_size);
     * @return Returns the size of the buffer AFTER the aumeo_out_header, referenced by its
     * float pointer
     */
    public native int getOutputBufferShort(short[] output, int size);

    /**
     * @param buffer Input buffer as a 16-bit (short) sample array
     * @param start The index of the first sample
     * @param size The number of samples
     * @return Returns the size of the out buffer which should be buffer_size + aumeo_out_header
     */
    public native int audioProcessing(short[] buffer, int start, int size);

    /**
     * Tells the event processor to take the rest of the current input buffer as a complete
     * "input"; Aumeo will keep track of the remaining output.
     * Note that this function can be called multiple times to add additional "input" to the
     * "buffer" of what is being processed
     * @param buffer Input buffer as a 16-bit (short) sample array
     * @param size The number of samples
     */
    public native void addAndProcessBuffer(short[] buffer, int size);

    /**
     * Initializes the processing from scratch. This should be called when a new "request"
     * would be made, basically from a transition from playback idle to playback/recording
     */
    public native void init(int mode);

    /**
     * Cleanup anything that is dynamic in the JNI
     */
    public native void destroy();
}
