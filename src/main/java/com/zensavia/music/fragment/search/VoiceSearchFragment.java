/*
 * Records a voice query while the record button is held, uploads it for voice search, and gives
 * the recognised keyword to the parent SearchFragment. Pressing the button starts the MP3Recorder,
 * a 15-second auto-stop timer, and a 10 ms loop that maps recorder volume to one of twelve wave
 * images. Releasing the button, or the timer firing, stops both, shows a spinning indicator and
 * starts the search task. isSearching blocks new recordings until the task's onPostExecute clears
 * it. Three language labels choose the spoken language and slide a highlight under the chosen
 * label.
 */
package com.zensavia.music.fragment.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.czt.mp3recorder.MP3Recorder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zensavia.music.Constants;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VoiceSearchFragment extends ZensaviaFragment {

    @ViewInject(R.id.viewVoiceSearch_recordBtn)
    private ImageView mRecordBtn;
    @ViewInject(R.id.viewVoiceSearch_voice_wave)
    private ImageView mVoiceWave;
    @ViewInject(R.id.viewVoiceSearch_voice_cantonese)
    private ZensaviaTextView mCantonese;
    @ViewInject(R.id.viewVoiceSearch_voice_english)
    private ZensaviaTextView mEnglish;
    @ViewInject(R.id.viewVoiceSearch_voice_mandarin)
    private ZensaviaTextView mMandarin;
    @ViewInject(R.id.viewVoiceSearch_slider)
    private ImageView mSlider;
    @ViewInject(R.id.viewVoiceSearch_sliderBar)
    private LinearLayout mSliderBar;

    @ViewInject(R.id.viewVoiceSearch_voice_languageSelectLayout)
    private LinearLayout mLanguageSelectLayout;

    @ViewInject(R.id.viewVoiceSearch_recordTxt)
    private ZensaviaTextView recordTxt;

    private ObjectAnimator animator;

    @ViewInject(R.id.viewVoiceSearch_searching)
    private ImageView mSearchingImg;
    /**
     * True from the moment the upload starts until onPostExecute runs; the touch listener ignores
     * presses and releases while it is set.
     */
    private boolean isSearching = false;

    /**
     * Set in initView by casting getParentFragment, so this fragment must be nested inside a
     * SearchFragment or the cast fails.
     */
    private SearchFragment mParentFragment;

    /**
     * Spoken language sent with the upload; it starts as English and changes only through
     * setVoiceLanguage.
     */
    private Constants.VoiceLang mVoiceLang = Constants.VoiceLang.enUS;

    /**
     * Drawable ids of the twelve wave frames, indexed 0 to 11 by updateMicStatus.
     */
    private List wavImgs = new ArrayList();

    private MP3Recorder mMp3Recorder;
    //保存语音录制文件
    private File soundFile;
    /**
     * Runs updateMicStatus, which posts this runnable again, so the loop keeps going until it is
     * removed from handler.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    /**
     * SPACE is the delay in milliseconds between volume refreshes; BASE is the divisor applied to
     * the raw recorder volume.
     */
    private int SPACE = 10;// 刷新间隔
    private double BASE = 10;

    private Handler handler = new Handler();

    /**
     * Posted for 15 seconds after recording starts, so a button held too long still ends the
     * recording and triggers the search.
     */
    private Runnable mVoiceAnimateRunnable = new Runnable() {

        @Override
        public void run() {
            stopVoiceRecord();
        }
    };

    /**
     * The label currently highlighted; it is null until the first setVoiceLanguage call, which is
     * why its colour reset is guarded.
     */
    private ZensaviaTextView mCurrentVoiceTxt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getZensaviaApplication().getAnalyticsTracker().sendSearchVoiceScreen();
        View view = inflater.inflate(R.layout.view_voice_search, null);
        // Fields annotated with ViewInject are bound here, and init, initView and initListener all
        // use them, so injection must come first.
        ViewUtils.inject(this, view);
        init();
        initView();
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Both pending runnables are removed and the recorder is stopped, so no timer touches
        // views or starts a search after the view is gone.
        handler.removeCallbacks(mVoiceAnimateRunnable);
        handler.removeCallbacks(mUpdateMicStatusTimer);
        if (mMp3Recorder != null && mMp3Recorder.isRecording()) {
            mMp3Recorder.stop();
        }
        super.onDestroyView();
    }

    /**
     * 初始化数据
     */
    private void init() {
        //初始化录音语音保存地址
        soundFile = FileUtil.createFile(Constants.SDCARD_FLODER_PATH.VOICE_TMP + "/RecondSound.m4a");
        //定义录音对象
        mMp3Recorder = new MP3Recorder(soundFile);

        wavImgs.add(R.mipmap.search_voicesearch_img_wave_01);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_02);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_03);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_04);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_05);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_06);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_07);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_08);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_09);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_10);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_11);
        wavImgs.add(R.mipmap.search_voicesearch_img_wave_12);
    }

    /**
     * 更新麦当前状态
     */
    private void updateMicStatus() {
        if (mMp3Recorder != null && mVoiceWave != null) {
            // Example: a volume of 500 gives ratio 50 and num 6, which shows wave frame 07; a
            // volume of 1000 gives num 12, capped to 11, the last frame.
            double ratio = mMp3Recorder.getVolume() / BASE;
            double db = 20 * Math.log10(ratio);// 分贝
            int num = 0;
            num = (int) (ratio * 0.12);

            if (num < 0) {
                num = 0;
            }

            // Caps the index at the last of the twelve frames so wavImgs.get stays in range.
            num = Math.min(11, num);

            Log.d("", "ratio >>> " + ratio + ", 分贝值:" + db + ", >>> " + num);

            mVoiceWave.setImageResource((int) wavImgs.get(num));
        }
        // Reposts on every call, even when the recorder or view is null, so the loop ends only
        // through removeCallbacks.
        handler.postDelayed(mUpdateMicStatusTimer, SPACE);
    }

    private void initView() {
        setVoiceLanguage(mVoiceLang);
        mParentFragment = (SearchFragment) getParentFragment();
    }

    private void initListener() {
        mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true below consumes ACTION_DOWN, which lets this listener receive the
                // matching ACTION_UP.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isSearching) {
                        startVoiceRecord();
                    }

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The isRecording check stops a release after the 15-second auto-stop from
                    // starting a second search.
                    if (!isSearching && mMp3Recorder.isRecording()) {
                        stopVoiceRecord();
                    }
                }
                return true;
            }
        });

        mEnglish.setOnClickListener(mOnClickListener);
        mCantonese.setOnClickListener(mOnClickListener);
        mMandarin.setOnClickListener(mOnClickListener);
    }

    private void startVoiceRecord() {
        try {

            // Guards against starting a recorder that is already running; the timer and volume
            // loop start only together with the recorder.
            if (!mMp3Recorder.isRecording()) {
                mMp3Recorder.start();
                handler.postDelayed(mVoiceAnimateRunnable, 15000);
                updateMicStatus();
                mRecordBtn.setImageResource(R.mipmap.search_voice_search_btn_recording);
                recordTxt.setText(getString(R.string.release_to_finish));
                mLanguageSelectLayout.setVisibility(View.INVISIBLE);
            }

        } catch (IOException e) {
            // If start fails, the recorder is stopped if it reports recording; no timer was
            // posted, because postDelayed comes after start.
            e.printStackTrace();
            if (mMp3Recorder.isRecording()) {
                mMp3Recorder.stop();
            }
        }
    }

    private void stopVoiceRecord() {
        if (mMp3Recorder.isRecording()) {
            mMp3Recorder.stop();
        }
        // Cancels the auto-stop when the user releases first, and ends the volume loop before the
        // wave is reset to its first frame.
        handler.removeCallbacks(mVoiceAnimateRunnable);
        handler.removeCallbacks(mUpdateMicStatusTimer);
        mVoiceWave.setImageResource(R.mipmap.search_voicesearch_img_wave_01);
        mRecordBtn.setImageResource(R.mipmap.search_voice_search_btn_record);
        recordTxt.setText(getString(R.string.searching));
        mSearchingImg.setVisibility(View.VISIBLE);
        getSearchData();
    }

    private void getSearchData() {
        // Spins the searching image without end; onPostExecute stops it when the task returns.
        animator = ObjectAnimator.ofFloat(mSearchingImg, "Rotation", 360).setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        isSearching = true;
        ZensaviaAsyncTask<Void, Void, String> task = new ZensaviaAsyncTask<Void, Void, String>(getActivity(), false) {
            @Override
            protected String doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                // Result language follows the app data language: tc maps to zhHK, sc maps to zhCN,
                // and anything else maps to English. The spoken language is sent separately as
                // mVoiceLang.
                Constants.Lang lang = Constants.Lang.En;

                Constants.Language currentDataLanguage = Constants.Language.getCurrentLanguage();
                if (currentDataLanguage.equals(Constants.Language.tc)) {
                    lang = Constants.Lang.zhHK;
                } else if (currentDataLanguage.equals(Constants.Language.sc)) {
                    lang = Constants.Lang.zhCN;
                }
                return getZensaviaApplication().getMainApiManager().getSearchApiManager().voiceSearch(soundFile.getPath(), lang, mVoiceLang);

            }

            @Override
            protected void onPostExecute(Object o) {
                // The UI returns to its idle state before the result is inspected, so it is reset
                // on both success and error.
                animator.end();
                isSearching = false;
                recordTxt.setText(getString(R.string.hold_to_record));
                mSearchingImg.setVisibility(View.GONE);
                mLanguageSelectLayout.setVisibility(View.VISIBLE);
                // An error whose message is empty gets the generic empty-voice-search text before
                // it is passed on.
                if (o instanceof ResponseErrorException) {
                    ResponseErrorException e = (ResponseErrorException) o;

                    String msg = e.getMsg();

                    if (TextUtils.isEmpty(msg)) {
                        e.setMsg(getString(R.string.empty_voice_search_error_text));
                    }

                } else if (o instanceof String) {
                    String key = (String) o;

                    // A blank keyword or the literal text "null" is replaced by an error carrying
                    // the empty-search text, so it reaches super.onPostExecute as an error object
                    // instead of a keyword.
                    if (TextUtils.isEmpty(key) || "null".equalsIgnoreCase(key)) {
                        ResponseErrorException e = new ResponseErrorException();
                        e.setMsg(getString(R.string.empty_voice_search_error_text));
                        o = e;
                    }
                }
                super.onPostExecute(o);
            }

            @Override
            protected void doOnSuccess(String voiceSearchKey) {
                isSearching = false;
                mSearchingImg.setVisibility(View.GONE);
                // The keyword goes to the parent as a search and through setKeyword, then is saved
                // to search history.
                mParentFragment.searchByKeyword(voiceSearchKey);
                mParentFragment.setKeyword(voiceSearchKey);
                getZensaviaApplication().getMainDbManager().getSearchDbManager().saveSearchHistory(voiceSearchKey);

            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mEnglish) {
                setVoiceLanguage(Constants.VoiceLang.enUS);
            } else if (view == mCantonese) {
                setVoiceLanguage(Constants.VoiceLang.zhHK);
            } else if (view == mMandarin) {
                setVoiceLanguage(Constants.VoiceLang.zhTW);
            }
        }
    };

    public void setVoiceLanguage(Constants.VoiceLang voiceLanguage) {
        // Sets the previous label back to the fixed unselected colour before the new one is
        // highlighted.
        if (mCurrentVoiceTxt != null) {
            mCurrentVoiceTxt.setTextColor(Color.parseColor("#424d52"));
        }
        // Any value other than these three leaves every label in the unselected colour, and
        // mVoiceLang keeps its old value.
        if (voiceLanguage == Constants.VoiceLang.enUS) {
            mVoiceLang = Constants.VoiceLang.enUS;
            mEnglish.setTextColor(getResources().getColor(R.color.reg_line_color));
            mCurrentVoiceTxt = mEnglish;
            // A translationX of minus the slider's left offset puts the slider at the left edge of
            // its parent.
            ViewPropertyAnimator.animate(mSlider).translationX(-mSlider.getLeft()).setDuration(250);
        } else if (voiceLanguage == Constants.VoiceLang.zhHK) {
            mVoiceLang = Constants.VoiceLang.zhHK;
            mCantonese.setTextColor(getResources().getColor(R.color.reg_line_color));
            // Centres the slider: with a bar 300 px wide and a slider 100 px wide, it moves by 100
            // px.
            ViewPropertyAnimator.animate(mSlider).translationX((mSliderBar.getMeasuredWidth() - mSlider.getMeasuredWidth()) / 2).setDuration(250);
            mCurrentVoiceTxt = mCantonese;
        } else if (voiceLanguage == Constants.VoiceLang.zhTW) {
            mVoiceLang = Constants.VoiceLang.zhTW;
            mMandarin.setTextColor(getResources().getColor(R.color.reg_line_color));
            // Moves the slider to the right end: with the same 300 px and 100 px widths, it moves
            // by 200 px.
            ViewPropertyAnimator.animate(mSlider).translationX(mSliderBar.getMeasuredWidth() - mSlider.getMeasuredWidth()).setDuration(250);
            mCurrentVoiceTxt = mMandarin;
        }
    }
}
