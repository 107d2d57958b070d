/*
 * Prepares and launches the hearing test. On creation it records the current music volume and
 * starts a DeviceCorrectionFactor fetch, and it broadcasts an action asking another app to shut
 * down. The fetch callback posts to mHandler: success enables the start button, and failure closes
 * the screen. Start raises the music volume by the fetched ratio and opens
 * AumeoTestSectionActivity with the correction array. When that activity returns, the original
 * volume is restored.
 */
package com.valralia.aumeoengine;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

public class AumeoTestActivity extends ActionBarActivity implements View.OnClickListener, DeviceCorrectionFactor.FetchCallback {

    private Button startBt;
    private final int INTENT_REQUEST_CODE_AUMEOTEST_SECTION = 100;
    private int originalMusicVolume = 0, maxMusicVolumn = 0;
    private AudioManager audioManager;
    private float systemVolumeLevelRatio = 1;
    private float[] deviceCorrectionFactor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aumeo_test);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        startBt = (Button) findViewById(R.id.startBt);
        startBt.setOnClickListener(this);
        // Stays disabled until the fetch succeeds; before that, deviceCorrectionFactor is still
        // null and would be passed on as such.
        startBt.setEnabled(false);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Kept so the music volume can be put back after the test section returns.
        originalMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxMusicVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        DeviceCorrectionFactor dcf = new DeviceCorrectionFactor(1);
        // The result comes back through onDeviceCorrectionFactorResultFetched, which only stores
        // values and posts a message to mHandler.
        dcf.prepare(this);
        
        //ask the AumeoExp player app to shut down
         Intent newIntent = new Intent();
         newIntent.setAction("com.valralia.aumeoplayerexp.app.ACTION_DESTROY");
         // The broadcast carries no data; whether anything acts on it depends on a receiver
         // registered for this action.
         sendBroadcast(newIntent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startBt) {
            // The target volume is the stream maximum scaled by the fetched ratio and rounded
            // down, e.g. max 15 and ratio 0.5 gives floor(7.5) = 7.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.floor(maxMusicVolumn * systemVolumeLevelRatio), AudioManager.FLAG_SHOW_UI);
            Intent newIntent = new Intent(this, AumeoTestSectionActivity.class);
            newIntent.putExtra("deviceCorrectionFactor", deviceCorrectionFactor);
            newIntent.putExtra("systemVolumeLevelRatio", systemVolumeLevelRatio);
            startActivityForResult(newIntent, INTENT_REQUEST_CODE_AUMEOTEST_SECTION);
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_REQUEST_CODE_AUMEOTEST_SECTION) {
            // The volume is restored whenever the section returns; this activity closes only
            // when the section returns RESULT_OK.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalMusicVolume, AudioManager.FLAG_SHOW_UI);
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDeviceCorrectionFactorResultFetched(boolean isSuccess, float systemVolumeLevelRatio, float[] rawResult, float[] dbDifference) {
        if (isSuccess) {
            deviceCorrectionFactor = dbDifference;
            this.systemVolumeLevelRatio = systemVolumeLevelRatio;

            // Message 1 enables the start button and message 2 finishes the activity; both are
            // handled on the handler's thread.
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Created with the no-argument constructor during construction on the main thread, so it is
     * bound to the main looper and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (startBt != null) {
                    startBt.setEnabled(true);
                }
            } else if (msg.what == 2) {
                finish();
            }
        }
    };

}
