/*
 * Drives the hearing test through Robolectric. Each test opens the launcher entry, presses start,
 * and builds the tone screen itself from the intent that start recorded. Tests then touch the knob
 * and press confirm to step through the tones, and name the profile in a dialog that is posted
 * with a delay. Finally they read back what was saved in the default shared preferences. The
 * opening activity, the section intent and the starting music volume are kept in fields. With them
 * a test can hand the section's result back and check that the volume was put back.
 */
package com.valralia.aumeoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensavia.music.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The hearing test, run as a user runs it: start, set the tones on the knob, name the profile. */
@RunWith(RobolectricTestRunner.class)
public class HearingTestTest {

    /**
     * Set by startSection. Tests use it to deliver the section's result and to read its finishing
     * state, result code and audio volume.
     */
    private AumeoTestActivity opening;
    /**
     * The same intent is given back to receiveResult, so that Robolectric can match it to the
     * request that start made.
     */
    private Intent sectionIntent;
    /**
     * Music stream volume from before the opening activity existed, which the tests expect to see
     * restored.
     */
    private int volumeBefore;

    private AumeoTestSectionActivity startSection() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Read before the activity is built, because pressing start changes this volume.
        volumeBefore = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        opening = Robolectric.buildActivity(AumeoTestActivity.class, AppDriver.launcherEntry(AumeoTestActivity.class)).setup().get();
        // Runs the posted work. The assertion message ties the start button's enabled state to
        // fetching the correction factor.
        shadowOf(Looper.getMainLooper()).idle();
        Button start = (Button) opening.findViewById(R.id.startBt);
        assertTrue("start is enabled once the correction factor is fetched", start.isEnabled());
        start.performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the record.
        sectionIntent = shadowOf(opening).getNextStartedActivityForResult().intent;
        // Built from the recorded intent, so the section sees the extras that start put in it.
        return Robolectric.buildActivity(AumeoTestSectionActivity.class, sectionIntent).setup().get();
    }

    /** Touches the knob at a point given as fractions of its width and height. */
    private static void touchKnob(AumeoTestSectionActivity section, float x, float y) {
        // The knob is taken to be the container's first child.
        FrameLayout container = (FrameLayout) section.findViewById(R.id.framelayout_knobContainer);
        View knob = container.getChildAt(0);
        // Only ACTION_DOWN is sent, at fraction times size. For example, (0.5, 0) is the top
        // centre, and (0.45, 1) is just left of the bottom centre.
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                knob.getWidth() * x, knob.getHeight() * y, 0));
    }

    private static void confirm(AumeoTestSectionActivity section, int times) {
        Button confirm = (Button) section.findViewById(R.id.confirmBt);
        // Each press moves on one tone. In runsThroughTheTones, 11 presses go from Left ear 250 Hz
        // to Right ear 8000 Hz, where the button reads Done.
        for (int i = 0; i < times; i++) {
            confirm.performClick();
        }
    }

    /** Ends the test and names the profile in the dialog that comes up after half a second. */
    private static void finishAndName(AumeoTestSectionActivity section, String name) throws Exception {
        // One press is enough only when the section already shows Done.
        confirm(section, 1);
        name(name);
    }

    /** Names the profile in the dialog that comes up after Done. */
    private static void name(String name) throws Exception {
        Dialog dialog = null;
        // Polls up to 100 times, sleeping 20 ms of real time and idling the main looper each
        // round. That is about two seconds for the delayed dialog to be posted and shown.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        // Fails here with a clear message instead of a null pointer on the next line.
        assertNotNull("the name dialog shows", dialog);
        ((EditText) dialog.findViewById(R.id.edittext_profilename)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the positive button run before the caller checks what was saved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The full happy path: the labels of the first and last screens, the saved gains and profile,
     * and the opening activity's reaction to the result.
     */
    @Test
    public void runsThroughTheTonesAndSavesTheNamedProfile() throws Exception {
        AumeoTestSectionActivity section = startSection();
        TextView direction = (TextView) section.findViewById(R.id.directionTv);
        TextView tone = (TextView) section.findViewById(R.id.toneTv);
        assertEquals("Left ear", direction.getText().toString());
        assertEquals("250 Hz", tone.getText().toString());

        // The stops are -70 dB and -15 dB, so half way is (-70 + -15) / 2 = -42.5.
        touchKnob(section, 0.5f, 0f); // straight up: half way, -42.5 dB
        confirm(section, 11);
        assertEquals("Done", ((Button) section.findViewById(R.id.confirmBt)).getText().toString());
        assertEquals("Right ear", direction.getText().toString());
        assertEquals("8000 Hz", tone.getText().toString());
        // The padded name is stored as "Mine", so surrounding spaces are trimmed.
        finishAndName(section, "  Mine ");

        assertTrue(section.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(section).getResultCode());
        SharedPreferences prefs = prefs(section);
        assertEquals(-42.5f, prefs.getFloat("t_l250", 0), 0.001f);
        assertEquals(-32.5f, prefs.getFloat("t_l500", 0), 0.001f);
        assertEquals(-15f, prefs.getFloat("t_r250", 0), 0.001f);
        assertTrue(prefs.getBoolean("validProfile", false));
        // The profile list is a JSON array string in preferences. After one run it holds exactly
        // one entry, and that entry's local id is the active profile id.
        JSONArray profiles = new JSONArray(prefs.getString("hearingProfileList", "[]"));
        assertEquals(1, profiles.length());
        JSONObject profile = profiles.getJSONObject(0);
        assertEquals("Mine", profile.getString("profileName"));
        assertEquals(prefs.getLong("activeProfileId", 0), profile.getLong("profileLocalId"));
        // One finished test is queued under hearingTestToSend.
        assertEquals(1, new JSONArray(prefs.getString("hearingTestToSend", "[]")).length());

        // Delivers the section's OK result the way the activity manager would. The opening
        // activity must then finish with OK and restore the volume.
        shadowOf(opening).receiveResult(sectionIntent, Activity.RESULT_OK, null);
        assertTrue(opening.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(opening).getResultCode());
        AudioManager audio = (AudioManager) opening.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("the music volume comes back", volumeBefore, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * A cancelled section leaves the opening screen open, but the volume is still restored.
     */
    @Test
    public void backingOutOfTheTestPutsTheVolumeBack() {
        startSection();
        shadowOf(opening).receiveResult(sectionIntent, Activity.RESULT_CANCELED, null);
        assertFalse(opening.isFinishing());
        AudioManager audio = (AudioManager) opening.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("the music volume comes back", volumeBefore, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Twelve presses pass Done. The knob touch lands in the half second before the dialog, and
     * saving must still succeed.
     */
    @Test
    public void turningTheKnobAfterDoneStillSavesTheProfile() throws Exception {
        AumeoTestSectionActivity section = startSection();
        confirm(section, 12); // the last press is Done
        touchKnob(section, 0.5f, 0f); // before the name dialog comes up
        name("Mine");
        assertTrue(section.isFinishing());
        assertTrue(prefs(section).getBoolean("validProfile", false));
    }

    /**
     * Robolectric does not carry out Up navigation, so the test checks that the menu item is
     * handled and what the parent intent names.
     */
    @Test
    public void upOnAToneScreenReturnsToTheFirstScreen() {
        AumeoTestSectionActivity section = startSection();
        assertTrue("Up is handled", shadowOf(section).clickMenuItem(android.R.id.home));
        // it goes up to the parent the manifest names; the activity manager, not Robolectric, then closes the screen
        assertEquals(AumeoTestActivity.class.getName(), section.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /**
     * Checks the extras start hands on and the volume it sets. For example, a maximum of 15 gives
     * floor(15 × 0.55) = floor(8.25) = 8.
     */
    @Test
    public void startHandsOnTheDeviceCorrectionAndSetsTheVolumeByItsRatio() {
        startSection();
        float[] correction = sectionIntent.getFloatArrayExtra("deviceCorrectionFactor");
        // Ten factors, the first and last each given as a difference of two numbers.
        assertEquals(10, correction.length);
        assertEquals(87.5f - 91.3f, correction[0], 0.001f);
        assertEquals(108f - 82.5f, correction[9], 0.001f);
        assertEquals(0.55f, sectionIntent.getFloatExtra("systemVolumeLevelRatio", 0), 0.0001f);
        AudioManager audio = (AudioManager) opening.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals((int) Math.floor(max * 0.55f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Touches past both stops, then checks the clamped dB values and the gains derived from them.
     */
    @Test
    public void knobIsClampedToItsDbRangeAndGainsAreStoredAsQuarteredDistances() throws Exception {
        AumeoTestSectionActivity section = startSection();
        touchKnob(section, 0.45f, 1f); // past the lower stop: -70 dB
        confirm(section, 1);
        touchKnob(section, 0.55f, 1f); // past the upper stop: -15 dB
        confirm(section, 10);
        finishAndName(section, "");

        SharedPreferences prefs = prefs(section);
        assertEquals(-70f, prefs.getFloat("t_l250", 0), 0.001f);
        assertEquals(-15f, prefs.getFloat("t_l500", 0), 0.001f);
        // Distance from the lowest stop divided by four. For 250 Hz it is (-70 - -70) / 4 = 0, and
        // for 500 Hz it is (-15 - -70) / 4 = 55 / 4 = 13.75.
        assertEquals(0f, prefs.getFloat("l250", -1), 0.001f);
        assertEquals(55f / 4, prefs.getFloat("l500", -1), 0.001f);
        // only the tested tones count: the largest distance is 55, the smallest 0: -(55 - 0) / 4
        assertEquals(-55f / 4, prefs.getFloat("dbGainBeforeAdjustment", 0), 0.001f);
        // With an empty name, profileName equals the stored testdate.
        JSONObject profile = new JSONArray(prefs.getString("hearingProfileList", "[]")).getJSONObject(0);
        assertEquals("a blank name becomes the test date", profile.getString("testdate"), profile.getString("profileName"));
    }

    /**
     * Builds the activity without the launcher intent and runs prepare directly, so start is never
     * pressed.
     */
    @Test
    public void aDeviceWithNoCalibrationClosesTheScreen() {
        AumeoTestActivity activity = Robolectric.buildActivity(AumeoTestActivity.class).setup().get();
        new DeviceCorrectionFactor(2).prepare(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // No activity may be started, so the test never goes on.
        assertFalse(shadowOf(activity).getNextStartedActivity() != null);
    }
}
