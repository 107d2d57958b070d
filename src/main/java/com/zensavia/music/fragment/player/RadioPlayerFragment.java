/*
 * Adapts the inherited player screen for radio: hides the queue button and dims and disables
 * previous; for live streams it also disables next and removes the operation bar.
 */
package com.zensavia.music.fragment.player;

import android.view.View;

public class RadioPlayerFragment extends PlayerFragment {

    @Override
    protected void initView() {
        super.initView();
        mViewHolder.mPlayQueueBtn.setVisibility(View.INVISIBLE);
        mViewHolder.mPreviousBtn.setEnabled(false);
        // Half opacity marks a button as disabled.
        mViewHolder.mPreviousBtn.setAlpha(0.5f);
        if (mPlayerController.getPlayingSong().isLiveStream()) { // live streaming
            mViewHolder.mNextBtn.setEnabled(false);
            mViewHolder.mNextBtn.setAlpha(0.5f);
            mViewHolder.mOperationBar.setVisibility(View.GONE);
        }

    }

}
