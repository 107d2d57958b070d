/*
 * Runs a twelve-step hearing test: testPathway lists tone indexes into parallel 16-entry label and
 * audio tables, covering six frequencies per ear. At each step the user turns the knob to a dB
 * level between minDbLimit and maxDbLimit. That level plus the device correction for the frequency
 * is sent to AumeoTester as a linear gain. Confirm stores the level in toneDbGain and moves to the
 * next step. After the last step the tester is released and a name dialog is shown. saveProfile
 * then writes raw and derived results to default SharedPreferences and returns RESULT_OK.
 * currentTestPathwayIndex and currentTestToneDbGain are the state shared by these methods.
 */
package com.valralia.aumeoengine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valralia.aumeolib.AumeoTester;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AumeoTestSectionActivity extends ActionBarActivity implements View.OnClickListener, KnobView.OnValueChangeListener {

    
    private final String LOG_TAG = AumeoTestSectionActivity.class.getSimpleName(); 
    private TextView directionTv, toneTv;
    private KnobView knowView;
    private Button confirmBt;
    private AumeoTester aumeoTester;

    private float[] deviceCorrectionFactor;
    /**
     * Levels are in dB: knob 0% maps to -70 and knob 100% maps to -15.
     */
    public static final float maxDbLimit = -15, minDbLimit = -70;

    /**
     * Indexed by tone index: entries 0–7 are the left ear and 8–15 the right, with the same
     * frequency order in each half.
     */
    private final int[] directionResIds = new int[] {R.string.left, R.string.left, R.string.left, R.string.left, R.string.left, R.string.left, R.string.left, R.string.left, R.string.right, R.string.right, R.string.right, R.string.right, R.string.right, R.string.right, R.string.right, R.string.right};
    private final int[] toneResIds = new int[] { R.string.tone1, R.string.tone2, R.string.tone3, R.string.tone4, R.string.tone5, R.string.tone6, R.string.tone7, R.string.tone8, R.string.tone1, R.string.tone2, R.string.tone3, R.string.tone4, R.string.tone5, R.string.tone6, R.string.tone7, R.string.tone8 };
    private final int[] audioResIds = new int[] { R.raw.l125, R.raw.l250, R.raw.l500, R.raw.l1000, R.raw.l2000, R.raw.l4000, R.raw.l8000, R.raw.l12500, R.raw.r125, R.raw.r250, R.raw.r500, R.raw.r1000, R.raw.r2000, R.raw.r4000, R.raw.r8000, R.raw.r12500 };

    /**
     * Each tested tone's chosen dB level is stored under its tone index; saveProfile later
     * overwrites every entry with its distance from minDbLimit.
     */
    private float[] toneDbGain = new float[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };// should comprise 16 tones even though only 12 used for testing
    /**
     * Values are tone indexes: the first half is the left ear and the second half the right, so
     * length/2 = 6 is the first right-ear step.
     */
    private int[] testPathway = new int[] { 1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14 };//test from 250hz to 8000hz on each ear
    
    /**
     * A position in testPathway, not a tone index.
     */
    private int currentTestPathwayIndex = 0;

    /**
     * The level of the tone now playing; it is set when a step starts, changed by the knob, and
     * saved on confirm.
     */
    private float currentTestToneDbGain = -15;//max limit of Db gain -15dB

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aumeo_test_section);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        directionTv = (TextView) findViewById(R.id.directionTv);
        toneTv = (TextView) findViewById(R.id.toneTv);
        confirmBt = (Button) findViewById(R.id.confirmBt);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.framelayout_knobContainer);

        knowView = new KnobView(this);
        frameLayout.addView(knowView);
        knowView.setOnValueChangeListener(this);

        confirmBt.setOnClickListener(this);

        deviceCorrectionFactor = getIntent().getFloatArrayExtra("deviceCorrectionFactor");

        String samplerateString = null, buffersizeString = null;
        // The output sample-rate and buffer-size properties need API 17. On older devices, or when
        // a property returns null, 44100 and 512 are used.
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        if (samplerateString == null)
            samplerateString = "44100";
        if (buffersizeString == null)
            buffersizeString = "512";

        aumeoTester = new AumeoTester(this, Integer.parseInt(samplerateString), Integer.parseInt(buffersizeString), audioResIds);

        currentTestPathwayIndex = 0;
        // The first call also writes the initial -15 into toneDbGain[testPathway[0]]; that value
        // is overwritten when step 0 is confirmed. Because -15 + 10 exceeds maxDbLimit, step 0
        // starts at -15.
        saveAndPrepareTestTone(currentTestPathwayIndex);
    }

    /**
     * Saves the current level under the current step's tone index, then prepares the requested
     * step only if the current step is not the last. Preparing sets the labels, starting level,
     * knob position, dots and text alignment, selects the tone, applies the gain and starts
     * repeated playback.
     */
    private void saveAndPrepareTestTone(int newTestPathwayIndex) {
        //save testResult for current test tone
        int currentTestToneIndex = testPathway[currentTestPathwayIndex];
        // Skips the save for a -1 or out-of-range entry; every entry in the current testPathway
        // lies between 1 and 14.
        if(currentTestToneIndex!=(-1) && currentTestToneIndex<toneDbGain.length){
            toneDbGain[currentTestToneIndex] = currentTestToneDbGain;
            Log.d(LOG_TAG, "Result of toneIndex: "+currentTestToneIndex+" is saved");
        }
        
        //prepare new test tone
        if (currentTestPathwayIndex < testPathway.length - 1) {
            currentTestPathwayIndex = newTestPathwayIndex;

            int newTestToneIndex = testPathway[newTestPathwayIndex];
            directionTv.setText(directionResIds[newTestToneIndex]);
            toneTv.setText(toneResIds[newTestToneIndex]);
            // Step 6 is the first right-ear step, so the level restarts at the maximum instead of
            // following the left ear's last result.
            if(newTestPathwayIndex == (testPathway.length/2)){
                //first test tone of right ear, volume should be reset to maxDbLimit
                currentTestToneDbGain = maxDbLimit;
            }else if(currentTestToneDbGain+10 <= maxDbLimit){
                //start the next tone 10dB louder than the previous result
                currentTestToneDbGain = currentTestToneDbGain+10;
            }else{
                currentTestToneDbGain = maxDbLimit;
            }
            // Maps the dB level onto the knob's 0–100 scale, e.g. -30 gives (-30 + 70) / 55 * 100
            // ≈ 72.7.
            double precentage = (currentTestToneDbGain - minDbLimit) / (maxDbLimit - minDbLimit) * 100;
            knowView.setValue(precentage);
            // Dots track progress within one ear, so both ears reuse the same six dots.
            updateDotColor(newTestPathwayIndex);

            if (newTestPathwayIndex < testPathway.length / 2) {
                directionTv.setGravity(Gravity.LEFT);
                toneTv.setGravity(Gravity.LEFT);
            } else {
                directionTv.setGravity(Gravity.RIGHT);
                toneTv.setGravity(Gravity.RIGHT);
            }

            // Tone indexes 0–7 play on channel 0 and 8–15 on channel 1, at the frequency matching
            // the index. Any other index returns before gain and playback are set.
            if (newTestToneIndex == 0) {
                aumeoTester.setTestTone(0, 125);
            } else if (newTestToneIndex == 1) {
                aumeoTester.setTestTone(0, 250);
            } else if (newTestToneIndex == 2) {
                aumeoTester.setTestTone(0, 500);
            } else if (newTestToneIndex == 3) {
                aumeoTester.setTestTone(0, 1000);
            } else if (newTestToneIndex == 4) {
                aumeoTester.setTestTone(0, 2000);
            } else if (newTestToneIndex == 5) {
                aumeoTester.setTestTone(0, 4000);
            } else if (newTestToneIndex == 6) {
                aumeoTester.setTestTone(0, 8000);
            } else if (newTestToneIndex == 7) {
                aumeoTester.setTestTone(0, 12500);
            } else if (newTestToneIndex == 8) {
                aumeoTester.setTestTone(1, 125);
            } else if (newTestToneIndex == 9) {
                aumeoTester.setTestTone(1, 250);
            } else if (newTestToneIndex == 10) {
                aumeoTester.setTestTone(1, 500);
            } else if (newTestToneIndex == 11) {
                aumeoTester.setTestTone(1, 1000);
            } else if (newTestToneIndex == 12) {
                aumeoTester.setTestTone(1, 2000);
            } else if (newTestToneIndex == 13) {
                aumeoTester.setTestTone(1, 4000);
            } else if (newTestToneIndex == 14) {
                aumeoTester.setTestTone(1, 8000);
            } else if (newTestToneIndex == 15) {
                aumeoTester.setTestTone(1, 12500);
            } else {
                return;
            }

            // Corrections are per frequency, not per ear: index % 8 makes right 250 Hz (9) use the
            // same entry as left 250 Hz (1). The array therefore needs at least 8 entries.
            float deviceCorrectionFactorThisFrequency = deviceCorrectionFactor[newTestToneIndex % (audioResIds.length / 2)];

            // Both channels get the same factor, e.g. level -30 with correction +2 gives -28 dB,
            // 10^(-1.4) ≈ 0.040.
            aumeoTester.setCurrentTestToneFactor(0, dbToFactor(currentTestToneDbGain + deviceCorrectionFactorThisFrequency));
            aumeoTester.setCurrentTestToneFactor(1, dbToFactor(currentTestToneDbGain + deviceCorrectionFactorThisFrequency));
            
            aumeoTester.playAndRepeat();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.confirmBt) {
            // Before the last step, confirm saves and advances. On reaching the final step the
            // button's text switches to done, so the next press finishes the test.
            if (currentTestPathwayIndex < testPathway.length - 1) {
                saveAndPrepareTestTone(currentTestPathwayIndex + 1);
                if (currentTestPathwayIndex == testPathway.length - 1) {
                    confirmBt.setText(R.string.done);
                }

            } else {
                // On the last step the button is disabled against repeat presses, and the tester
                // is destroyed and nulled so onValueChange and onDestroy skip it.
                v.setEnabled(false);
                aumeoTester.stop();
                aumeoTester.destroy();
                aumeoTester = null;

                //indicate the test has completed
                Thread thread = new Thread() {
                    public void run() {

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }

                        AumeoTestSectionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(1);

                            }
                        });

                    }
                };

                thread.start();
            }
        }
    }

    /**
     * Message 1 shows the naming dialog; message 2 carries the entered name in its data bundle and
     * saves the profile.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Dialog profileDialog = createProfileDialog();
                profileDialog.show();
            } else if (msg.what == 2) {
                Bundle b = msg.getData();
                String profileName = b.getString("profileName", "");
                saveProfile(profileName);
            }
        }
    };

    /**
     * Saves the last step's level, then appends one entry to each of two JSON lists kept in
     * preferences. It also writes flat keys for the active profile, then finishes with RESULT_OK;
     * AumeoTestActivity then restores the volume and closes.
     */
    private void saveProfile(String profileName) {
        String formatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        // The date uses the default locale and time zone, and Z adds the numeric zone offset.
        String currentTimeStr = sdf.format(Calendar.getInstance().getTime());
        // The current time in milliseconds serves as the profile's local id, shared by both JSON
        // entries and activeProfileId.
        long profileLocalId = System.currentTimeMillis();

        // currentTestPathwayIndex is already the last step here, so this call only stores the
        // current level.
        saveAndPrepareTestTone(currentTestPathwayIndex);// save the result of the last test tone

        // When the key is absent, the stored list defaults to the string of an empty JSON array.
        String hearingTestToSendStr = PreferenceManager.getDefaultSharedPreferences(this).getString("hearingTestToSend", new JSONArray().toString());

        String hearingProfileListStr = PreferenceManager.getDefaultSharedPreferences(this).getString("hearingProfileList", new JSONArray().toString());

        JSONArray hearingTestToSendArray = new JSONArray();

        JSONArray hearingProfileListArray = new JSONArray();

        JSONObject profileToWebService = new JSONObject();

        JSONObject profileToLocal = new JSONObject();

        try {
            // If parsing fails, the empty array created above is kept, so the list written back
            // holds only the new entry.
            hearingTestToSendArray = new JSONArray(hearingTestToSendStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            hearingProfileListArray = new JSONArray(hearingProfileListStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty name from the trimmed dialog input is replaced with the test timestamp.
        if (profileName.length() == 0) {
            profileName = currentTimeStr;
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        //calculate parameters for profile object to sent to web service
        try {
            profileToWebService.put("deviceId", Utility.getDeviceId(this));
            profileToWebService.put("profileLocalId", profileLocalId);
            profileToWebService.put("name", profileName);
            // Raw dB levels: indexes 1–6 are left 250–8000 Hz and 9–14 are right 250–8000 Hz.
            profileToWebService.put("l250", (toneDbGain[1]));
            profileToWebService.put("l500", (toneDbGain[2]));
            profileToWebService.put("l1000", (toneDbGain[3]));
            profileToWebService.put("l2000", (toneDbGain[4]));
            profileToWebService.put("l4000", (toneDbGain[5]));
            profileToWebService.put("l8000", (toneDbGain[6]));
            profileToWebService.put("r250", (toneDbGain[9]));
            profileToWebService.put("r500", (toneDbGain[10]));
            profileToWebService.put("r1000", (toneDbGain[11]));
            profileToWebService.put("r2000", (toneDbGain[12]));
            profileToWebService.put("r4000", (toneDbGain[13]));
            profileToWebService.put("r8000", (toneDbGain[14]));
            profileToWebService.put("isActive", true);
            profileToWebService.put("testdate", currentTimeStr);

            hearingTestToSendArray.put(profileToWebService);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //profile object to be stored locally
        try {
            profileToLocal.put("profileLocalId", profileLocalId);
            profileToLocal.put("profileName", profileName);
            profileToLocal.put("t_l250", toneDbGain[1]);
            profileToLocal.put("t_l500", toneDbGain[2]);
            profileToLocal.put("t_l1000", toneDbGain[3]);
            profileToLocal.put("t_l2000", toneDbGain[4]);
            profileToLocal.put("t_l4000", toneDbGain[5]);
            profileToLocal.put("t_l8000", toneDbGain[6]);
            profileToLocal.put("t_r250", toneDbGain[9]);
            profileToLocal.put("t_r500", toneDbGain[10]);
            profileToLocal.put("t_r1000", toneDbGain[11]);
            profileToLocal.put("t_r2000", toneDbGain[12]);
            profileToLocal.put("t_r4000", toneDbGain[13]);
            profileToLocal.put("t_r8000", toneDbGain[14]);
            profileToLocal.put("testdate", currentTimeStr);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // The raw levels are also stored as flat t_ keys, before toneDbGain is converted below.
        editor.putFloat("t_l250", toneDbGain[1]);
        editor.putFloat("t_l500", toneDbGain[2]);
        editor.putFloat("t_l1000", toneDbGain[3]);
        editor.putFloat("t_l2000", toneDbGain[4]);
        editor.putFloat("t_l4000", toneDbGain[5]);
        editor.putFloat("t_l8000", toneDbGain[6]);
        editor.putFloat("t_r250", toneDbGain[9]);
        editor.putFloat("t_r500", toneDbGain[10]);
        editor.putFloat("t_r1000", toneDbGain[11]);
        editor.putFloat("t_r2000", toneDbGain[12]);
        editor.putFloat("t_r4000", toneDbGain[13]);
        editor.putFloat("t_r8000", toneDbGain[14]);

        float minGain = 100, maxGain = -100;

        // convert each result to its distance in dB from minDbLimit
        for (int i = 0; i < toneDbGain.length; i++) {
            // Converts each level to its distance from -70 dB, e.g. -40 becomes 30 and -15 becomes
            // 55. Everything below this point uses these converted values.
            toneDbGain[i] = Math.abs(minDbLimit - toneDbGain[i]);
        }

        // Only the tones in testPathway take part in the min and max.
        for (int idx = 0; idx < testPathway.length; idx++) {
            int i = testPathway[idx];
            if (toneDbGain[i] < minGain) {
                minGain = toneDbGain[i];
            }
            if (toneDbGain[i] > maxGain) {
                maxGain = toneDbGain[i];
            }
        }

        // The spread of the converted values is turned into a negative gain, e.g. min 10 and max
        // 40 give -(30 / 6) = -5, then -5 * 1.5 = -7.5.
        float dbGainBeforeAdjustment = ((maxGain - minGain) / 6) * -1;
        dbGainBeforeAdjustment = dbGainBeforeAdjustment * 1.5f;

        final float reduceFactor = 4f;

        // Each converted value is divided by four, e.g. a distance of 30 is stored as 7.5.
        editor.putFloat("l250", toneDbGain[1] / reduceFactor);
        editor.putFloat("l500", toneDbGain[2] / reduceFactor);
        editor.putFloat("l1000", toneDbGain[3] / reduceFactor);
        editor.putFloat("l2000", toneDbGain[4] / reduceFactor);
        editor.putFloat("l4000", toneDbGain[5] / reduceFactor);
        editor.putFloat("l8000", toneDbGain[6] / reduceFactor);
        editor.putFloat("r250", toneDbGain[9] / reduceFactor);
        editor.putFloat("r500", toneDbGain[10] / reduceFactor);
        editor.putFloat("r1000", toneDbGain[11] / reduceFactor);
        editor.putFloat("r2000", toneDbGain[12] / reduceFactor);
        editor.putFloat("r4000", toneDbGain[13] / reduceFactor);
        editor.putFloat("r8000", toneDbGain[14] / reduceFactor);

        editor.putFloat("dbGainBeforeAdjustment", dbGainBeforeAdjustment);
        // Marks the entry with this profileLocalId as active and sets the validity flag alongside
        // the flat keys.
        editor.putLong("activeProfileId", profileLocalId);
        editor.putBoolean("validProfile", true);

        try {

            profileToLocal.put("l250", ((toneDbGain[1]) / reduceFactor));
            profileToLocal.put("l500", (toneDbGain[2]) / reduceFactor);
            profileToLocal.put("l1000", (toneDbGain[3]) / reduceFactor);
            profileToLocal.put("l2000", (toneDbGain[4]) / reduceFactor);
            profileToLocal.put("l4000", (toneDbGain[5]) / reduceFactor);
            profileToLocal.put("l8000", (toneDbGain[6]) / reduceFactor);

            profileToLocal.put("r250", ((toneDbGain[9]) / reduceFactor));
            profileToLocal.put("r500", (toneDbGain[10]) / reduceFactor);
            profileToLocal.put("r1000", (toneDbGain[11]) / reduceFactor);
            profileToLocal.put("r2000", (toneDbGain[12]) / reduceFactor);
            profileToLocal.put("r4000", (toneDbGain[13]) / reduceFactor);
            profileToLocal.put("r8000", (toneDbGain[14]) / reduceFactor);

            profileToLocal.put("dbGainBeforeAdjustment", dbGainBeforeAdjustment);

            hearingProfileListArray.put(profileToLocal);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // hearingTestToSend holds the entries in web-service form, while hearingProfileList holds
        // the local entries with raw, converted and gain values.
        editor.putString("hearingTestToSend", hearingTestToSendArray.toString());
        editor.putString("hearingProfileList", hearingProfileListArray.toString());

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The tester is null here if the test already completed and released it.
        if (aumeoTester != null)
            aumeoTester.destroy();
        super.onDestroy();
    }

    private float dbToFactor(float db) {
        // Converts dB to a linear amplitude factor, e.g. -20 dB gives 0.1 and 0 dB gives 1.
        return (float) Math.pow(10, db / 20.0f);
    }

    private float factorToDb(float factor) {
        // Converts a linear factor back to dB, e.g. 0.1 gives -20.
        return (float) (20 * Math.log10(factor));
    }

    @Override
    public void onValueChange(double newValue, boolean fromUser) {
        // Ignored after the tester has been released at the end of the test.
        if (fromUser && aumeoTester != null) {
            // For example, 50% gives 0.5 * 55 - 70 = -42.5 dB.
            currentTestToneDbGain = (float) (newValue / 100) * (maxDbLimit - minDbLimit) + minDbLimit;// newValue is a percentage in [0, 100]
            int currentTestToneIndex = testPathway[currentTestPathwayIndex];
            float deviceCorrectionFactorThisFrequency = deviceCorrectionFactor[currentTestToneIndex % (audioResIds.length / 2)];

            aumeoTester.setCurrentTestToneFactor(0, dbToFactor(currentTestToneDbGain + deviceCorrectionFactorThisFrequency));
            aumeoTester.setCurrentTestToneFactor(1, dbToFactor(currentTestToneDbGain + deviceCorrectionFactorThisFrequency));
        }
    }
    
    /**
     * Shows progress within the current ear as a position from 0 to 5. Dots past that position are
     * bright and the rest dark, e.g. step 8 becomes position 2: dots 1–3 dark, 4–6 bright.
     */
    private void updateDotColor(int testPathwayIndex) {
        Log.d(LOG_TAG,"testPathwayIndex:"+testPathwayIndex);
        int[] dotArray = { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6 };
        
        if(testPathwayIndex>=(testPathway.length/2)){
            testPathwayIndex -= (testPathway.length/2);
        }
        
        for (int i = 0; i < dotArray.length; i++) {
            if (testPathwayIndex < i) {
                findViewById(dotArray[i]).setBackgroundResource(R.drawable.dot_bright);
            } else {
                findViewById(dotArray[i]).setBackgroundResource(R.drawable.dot_dark);
            }
        }
    }
    
    /**
     * The dialog cannot be cancelled, so OK is the only way on. The trimmed name is posted to
     * mHandler as message 2 instead of being saved in the click listener.
     */
    public Dialog createProfileDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View rootView = inflater.inflate(R.layout.dialog_saveprofile, null);

        final EditText editText = (EditText) rootView.findViewById(R.id.edittext_profilename);

        builder.setView(rootView).setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String profileName = editText.getText().toString();
                profileName = profileName.trim();

                dialog.dismiss();

                Bundle b = new Bundle();
                b.putString("profileName", profileName);
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });

        return builder.create();

    }

}
