/*
 * Shows the paged new-release albums for the CommonType passed in its arguments, fetching each
 * page by that type's id and the page index. Loading is deferred. onAnimationEnd starts the
 * superclass's loading only when the fragment was created with the show flag. Otherwise loading
 * waits for showData, which the tab parent calls when this page is selected. mIsDataShowed ensures
 * showData starts loading at most once.
 */
package com.zensavia.music.fragment.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.album.AlbumListFragment;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;

public class NewReleaseAlbumListFragment extends AlbumListFragment {

    private static final String KEY_COMMON_TYPE = "KEY_COMMON_TYPE";
    private static final String KEY_SHOW_DATA = "KEY_SHOW_DATA";

    private CommonType mCommonType;
    private boolean mShowDataAtOnce;
    private boolean mIsDataShowed = false;

    public static NewReleaseAlbumListFragment newInstance(CommonType commonType) {
        return newInstance(commonType, false);
    }

    public static NewReleaseAlbumListFragment newInstance(CommonType commonType, boolean isShowdata) {
        NewReleaseAlbumListFragment newReleaseAlbumListFragment = new NewReleaseAlbumListFragment();
        Bundle bundle = new Bundle();
        // Supplies an empty KEY_TITLE argument alongside the type and the show flag.
        bundle.putString("KEY_TITLE", "");
        bundle.putSerializable(KEY_COMMON_TYPE, commonType);
        bundle.putBoolean(KEY_SHOW_DATA, isShowdata);
        newReleaseAlbumListFragment.setArguments(bundle);
        return newReleaseAlbumListFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        if (getArguments() != null) {
            mCommonType = (CommonType) getArguments().getSerializable(KEY_COMMON_TYPE);
            mShowDataAtOnce = getArguments().getBoolean(KEY_SHOW_DATA);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        setActionBarHidden(true);
        return view;
    }

    @Override
    public void onAnimationEnd() {
        // Without the flag, the superclass's onAnimationEnd is skipped here and loading waits for
        // an explicit showData call.
        if (mShowDataAtOnce == true) {
            showData();
        }
    }

    public void showData() {
        if (mIsDataShowed == false) {
            super.onAnimationEnd();
            mIsDataShowed = true;
        }
    }

    @Override
    protected PagerResponse getPagerData(int pageIndex) throws ConnectionException, InvalidNetworkException,
            ResponseErrorException {
        // mCommonType is set only by onGetBundle, so the fragment needs the arguments that
        // newInstance puts in place.
        PagerResponse response = getZensaviaApplication().getMainApiManager().getSongApiManager()
                .getNewReleaseAlbumListOfSpecificType(mCommonType.getId(), pageIndex);
        return response;
    }

    @Override
    protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
        // A fragment that shows data at once returns itself as the loading holder; otherwise the
        // superclass chooses the holder.
        if (mShowDataAtOnce == false) {
            return super.getLoadingHolder();
        }
        return this;
    }
}
