/*
 * Adds shuffle and repeat toggles to the player's operation bar and keeps their icons in step with
 * the player controller. A tap updates the local state and icon, then pushes the new value to the
 * controller. setupSongDetailMessage reads both modes back from the controller, overwriting local
 * state. Between onResume and onPause a broadcast receiver updates the icons when the modes change
 * elsewhere.
 */
package com.zensavia.music.fragment.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.zensavia.music.Constants;
import com.zensavia.music.pojo.SongDetail;
import com.zensavia.musice.R;

public class SongPlayerFragment extends PlayerFragment {

    // UI
    private ImageView mShuffleBtn;
    private ImageView mRepeatBtn;

    /**
     * Local mirror of the controller's shuffle and repeat state, used to pick the icons and
     * compute the next value on a tap.
     */
    protected boolean mIsShuffle = false;
    protected Constants.REPEAT_MODE mRepeatMode = Constants.REPEAT_MODE.REPEAT_MODE_OFF;

    @Override
    protected void initView() {
        super.initView();

        // shuffle button
        mShuffleBtn = new ImageView(getActivity());
        mShuffleBtn.setLayoutParams(mMenuIconlayoutParams);
        mShuffleBtn.setImageResource(R.mipmap.player_btn_shuffle_off);

        // repeat button
        mRepeatBtn = new ImageView(getActivity());
        mRepeatBtn.setLayoutParams(mMenuIconlayoutParams);
        mRepeatBtn.setImageResource(R.mipmap.player_btn_repeat_off);

        // Both buttons go in at the same index, so shuffle, added second, lands before repeat. For
        // example, without left-hand mode, children [A, B] become [A, repeat, B] and then [A,
        // shuffle, repeat, B]. Left-hand mode puts the pair after the first two children instead.
        if (mIsLeftHandMode) {
            mViewHolder.mOperationBar.addView(mRepeatBtn, 2);
            mViewHolder.mOperationBar.addView(mShuffleBtn, 2);
        } else {
            mViewHolder.mOperationBar.addView(mRepeatBtn, 1);
            mViewHolder.mOperationBar.addView(mShuffleBtn, 1);
        }

        int space = (screenWidth - menuIconWidth * 4) / 5;

    }

    @Override
    protected void initListener() {
        super.initListener();
        mShuffleBtn.setOnClickListener(mOnClickListener);
        mRepeatBtn.setOnClickListener(mOnClickListener);
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mShuffleBtn) {
                // setShuffleState flips mIsShuffle first, so the controller receives the new
                // value.
                setShuffleState(!mIsShuffle);
                mPlayerController.setIsShuffle(mIsShuffle);
            } else if (v == mRepeatBtn) {
                // cycles OFF -> ON -> ONE -> OFF
                if (mRepeatMode == Constants.REPEAT_MODE.REPEAT_MODE_OFF) {
                    mRepeatMode = Constants.REPEAT_MODE.REPEAT_MODE_ON;
                } else if (mRepeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ONE) {
                    mRepeatMode = Constants.REPEAT_MODE.REPEAT_MODE_OFF;
                } else if (mRepeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ON) {
                    mRepeatMode = Constants.REPEAT_MODE.REPEAT_MODE_ONE;
                }
                // The icon is redrawn before the controller is told the new mode.
                setRepeatMode(mRepeatMode);
                mPlayerController.setRepeatMode(mRepeatMode);
            }
        }

    };

    /**
     * A null mode leaves the icon unchanged.
     */
    protected void setRepeatMode(Constants.REPEAT_MODE repeatMode) {
        if (repeatMode != null) {
            switch (repeatMode) {
                case REPEAT_MODE_ON:
                    mRepeatBtn.setImageResource(R.mipmap.player_btn_repeat_on);
                    break;
                case REPEAT_MODE_OFF:
                    mRepeatBtn.setImageResource(R.mipmap.player_btn_repeat_off);
                    break;
                case REPEAT_MODE_ONE:
                    mRepeatBtn.setImageResource(R.mipmap.player_btn_repeat_once);
                    break;
            }
        }
    }

    @Override
    protected void setupSongDetailMessage(SongDetail mSongDetail) {
        super.setupSongDetailMessage(mSongDetail);
        // State is re-read from the controller each time song details are applied.
        mIsShuffle = mPlayerController.isShuffle();
        setShuffleState(mIsShuffle);
        mRepeatMode = mPlayerController.getRepeatMode();
        setRepeatMode(mRepeatMode);
    }

    /**
     * Sets the icon and mIsShuffle together, so they cannot drift apart.
     */
    private void setShuffleState(boolean isShuffle) {
        if (isShuffle) {
            mShuffleBtn.setImageResource(R.mipmap.player_btn_shuffle_on);
        } else {
            mShuffleBtn.setImageResource(R.mipmap.player_btn_shuffle_off);
        }
        mIsShuffle = isShuffle;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("PLAY_SHUFFLE_MODE_CHANGE");
        intentFilter.addAction("PLAY_MODE_CHANGE");
        // Registered here and unregistered in onPause. The calls must stay paired, because Android
        // throws when a receiver that is not registered is unregistered.
        getActivity().registerReceiver(mPlayModeChangeBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mPlayModeChangeBroadcastReceiver);
    }

    private BroadcastReceiver mPlayModeChangeBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if ("PLAY_SHUFFLE_MODE_CHANGE".equals(action)) {
                    // No value is read: each broadcast flips the local shuffle state and its icon
                    // once.
                    setShuffleState(!mIsShuffle);
                } else if ("PLAY_MODE_CHANGE".equals(action)) {
                    // The repeat broadcast carries the new mode as a serializable extra under
                    // "PLAY_REPEAT_MODE". The icon and mRepeatMode are both set here; mRepeatMode is
                    // also read back from the controller in setupSongDetailMessage.
                    Constants.REPEAT_MODE repeatMode = (Constants.REPEAT_MODE) intent.getExtras().get(
                            "PLAY_REPEAT_MODE");
                    // A missing extra keeps the previous mRepeatMode, and setRepeatMode(null) then
                    // leaves the icon as it was.
                    if (repeatMode != null) {
                        mRepeatMode = repeatMode;
                    }
                    setRepeatMode(repeatMode);
                }
            }
        }
    };

}
