/*
 * Music journey page for a given member. It fetches that member's music cards page by page, plus
 * their profile detail, and shows a header with picture, follow state, status text, membership
 * status and follow counts. The member id from the arguments drives both API calls.
 * createProfileView reads the mMemberDetail that loadProfileInfo stored, so the detail must be
 * loaded before the header is built. Clicking follow toggles the follow state through the API in
 * the background and refreshes the header once the call succeeds.
 */
package com.zensavia.music.fragment.me.musicJonrney;

import android.os.Bundle;

import com.zensavia.music.component.CompMusicJourneyHeaderCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.pojo.MemberDetail;
import com.zensavia.music.pojo.api.MemberDetailResponse;
import com.zensavia.music.pojo.api.MusicCardPagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

public class MemberMusicJourneyFragment extends MusicJourneyFragment {

    private static final String KEY_MEMBER_ID = "KEY_MEMBER_ID";
    /**
     * Set from the arguments in onGetBundle; stays null if newInstance was given a null id.
     */
    private String mMemberId;
    private MemberDetail mMemberDetail;

    public static MemberMusicJourneyFragment newInstance(String memberId) {
        MemberMusicJourneyFragment memberMusicJourneyFragment = new MemberMusicJourneyFragment();
        Bundle bundle = new Bundle();
        if (memberId != null) {
            bundle.putString(KEY_MEMBER_ID, memberId);
        }
        memberMusicJourneyFragment.setArguments(bundle);
        return memberMusicJourneyFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        if (getArguments() != null) {
            mMemberId = getArguments().getString(KEY_MEMBER_ID);
        }
    }

    @Override
    protected MusicCardPagerResponse getMusicCardPagerResponse(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        // The page number is passed straight to the API along with this member's id.
        return getZensaviaApplication().getMainApiManager().getMeApiManager().getMusicCardList(mMemberId, page);
    }

    @Override
    protected void loadProfileInfo() throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        MemberDetailResponse memberDetailResponse = getZensaviaApplication().getMainApiManager().getFollowApiManager().getMemberDetail(mMemberId);
        mMemberDetail = memberDetailResponse.getMemberDetail();
    }

    @Override
    protected void createProfileView() {
        // The null check builds the header and adds it only once, so repeated calls don't stack
        // extra header views on the list.
        if (mCompMusicJourneyHeaderCell == null) {
            mCompMusicJourneyHeaderCell = new CompMusicJourneyHeaderCell(getActivity());

            mCompMusicJourneyHeaderCell.setProfileImg(mMemberDetail.getImageUrl());
            mCompMusicJourneyHeaderCell.setFollowingImgHidden(false);
            mCompMusicJourneyHeaderCell.setIsFollowing(mMemberDetail.isFollowing());
            // The name line is hidden while the follow image is shown, so the header identifies
            // the member by picture and status only.
            mCompMusicJourneyHeaderCell.setProfileNameHidden(true);
            mCompMusicJourneyHeaderCell.setProfileStatus(mMemberDetail.getDescriptionEn());
            mCompMusicJourneyHeaderCell.setMembershipStatus(mMemberDetail.getPaymentStatus());
            mCompMusicJourneyHeaderCell.setFollowingsTxt(getString(R.string.numeric_followings, mMemberDetail.getFollowingCount()));
            mCompMusicJourneyHeaderCell.setFollowersTxt(getString(R.string.numeric_followers, mMemberDetail.getFollowerCount()));
            mCompMusicJourneyHeaderCell.setCompMusicJourneyHeaderListener(mCompMusicJourneyHeaderListener);

            mViewHolder.mListView.addHeaderView(mCompMusicJourneyHeaderCell);
        }
    }

    @Override
    protected boolean canViewFollowings() {
        return false;
    }

    @Override
    protected void handleFollowButtonClick() {
        super.handleFollowButtonClick();

        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            @Override
            protected Void doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // Chooses the call from the current local flag and flips the flag only after the
                // call returns, so a thrown exception leaves it unchanged. For example, following
                // true leads to unFollowAMember, then the flag becomes false.
                if (mMemberDetail.isFollowing()) {
                    getZensaviaApplication().getMainApiManager().getFollowApiManager().unFollowAMember(mMemberDetail.getId());
                    mMemberDetail.setIsFollowing(false);
                } else {
                    getZensaviaApplication().getMainApiManager().getFollowApiManager().followAMember(mMemberDetail.getId());
                    mMemberDetail.setIsFollowing(true);
                }
                return null;
            }

            @Override
            protected void doOnSuccess(Void aVoid) {
                // Runs only after doInBackground completes and pushes the flipped flag into the
                // header.
                mCompMusicJourneyHeaderCell.setIsFollowing(mMemberDetail.isFollowing());
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }
}
