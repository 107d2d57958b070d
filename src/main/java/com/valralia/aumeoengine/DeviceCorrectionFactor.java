/*
 * Builds a per-device calibration profile and reports it through a callback. prepare answers at
 * once: for device id 1 it sends fixed measured levels and their offsets from reference levels,
 * and for any other id it sends a failure.
 */
package com.valralia.aumeoengine;

public class DeviceCorrectionFactor {
    public interface FetchCallback {
        void onDeviceCorrectionFactorResultFetched(boolean isSuccess, float volumeRatio, float[] result, float[] dbDifference);
    }

    private float[] rawResult;

    private boolean isProfileForDeviceReady = false;
    private int currentDeviceId;
    private float systemVolumeRatio = 1.0f; //values between 0 to 1;
    //dB hearing = -1 * dB SPL; so if SPL is at 91, hearing is at -91 dB hearing; inverse of -91 dB gives 91
    private float[] dbDifference;
    /**
     * Reference levels, one per band. prepare reads this by position, so a profile must not have
     * more than these ten entries.
     */
    private final float[] standardFrequency = new float[]{87.5f, 87.5f, 80.0f, 83.5f, 82.5f,88.3f, 77.2f, 95.5f, 97.6f, 108};

    public DeviceCorrectionFactor(int deviceId){
        currentDeviceId = deviceId;
    }


    public void prepare(final FetchCallback callBack){
        //only device 1 has a hard-coded calibration profile
        if(currentDeviceId == 1) {
            float[] result = new float[]{91.3F, 94.1F, 91.2F, 90.1F, 89.5F, 91.1F, 89.8F, 90.2F, 82.5F, 82.5F};
            systemVolumeRatio = 0.55f;
            rawResult = result;
            dbDifference = new float[result.length];

            for (int i = 0; i < result.length; ++i) {
                // Each offset is the reference minus the measured level. For the first band that
                // is 87.5 - 91.3 = -3.8.
                dbDifference[i] = -1 * result[i] + standardFrequency[i];
            }
            isProfileForDeviceReady = true;
            callBack.onDeviceCorrectionFactorResultFetched(true, systemVolumeRatio,  result, dbDifference);
        }

        else {
            isProfileForDeviceReady = false;
            // A failure sends a zero volume ratio and null arrays, so callers must check isSuccess
            // before using them.
            callBack.onDeviceCorrectionFactorResultFetched(false, 0.0f,  null, null);
        }
    }


}
