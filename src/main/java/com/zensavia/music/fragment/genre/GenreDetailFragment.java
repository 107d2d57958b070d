/*
 * Lists the albums of one genre page by page through ModuleListFragment, using the genre id and
 * title given to newInstance; the title is uppercased for display and sent to analytics once
 * loading finishes.
 */
package com.zensavia.music.fragment.genre;

import android.os.Bundle;

import com.zensavia.music.Constants;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.module.ModuleListFragment;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.PagerResponse;

public class GenreDetailFragment extends ModuleListFragment {

    private String mGenreId;
    
    private String mTitle;
    
    private static final String KEY_GENRE_ID = "KEY_GENRE_ID";
    
    public static GenreDetailFragment newInstance(String title,String genreId){
        GenreDetailFragment albumListFragment = new GenreDetailFragment();
        Bundle bundle = new Bundle();
        // This literal key must match the one read in onGetBundle.
        bundle.putString("KEY_TITLE", title);
        bundle.putString(KEY_GENRE_ID, genreId);
        albumListFragment.setArguments(bundle);
        return albumListFragment;
    }
    
    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        // Reads the arguments without a null check, so the fragment expects to be created through
        // newInstance.
        mGenreId=getArguments().getString(KEY_GENRE_ID);
        mTitle=getArguments().getString("KEY_TITLE");
    }
    
    @Override
    protected PagerResponse getPagerData(int page)
            throws ConnectionException, InvalidNetworkException,
            ResponseErrorException {
        // The requested page number goes straight to the album API together with the stored genre
        // id.
        AlbumPagerRespose response = getZensaviaApplication()
                .getMainApiManager().getAlbumApiManager()
                .getAlbumListByGenre(mGenreId,page);
        return response;
    }
    
    @Override
    protected void onAsyncTaskFinish() {
        super.onAsyncTaskFinish();
        
        getZensaviaApplication().getAnalyticsTracker().sendGenreDetailsScreen(mTitle);
    }
    
    @Override
    protected String getTitle() {
        String title=null;
        // Returns null when no title was passed, instead of uppercasing.
        if(mTitle!=null){
            title=mTitle.toUpperCase();
        }
        return title;
    }
    
    @Override
    protected Constants.ModuleTypes getModuleType() {
        // Reports the Album module type to ModuleListFragment.
        return Constants.ModuleTypes.Album;
    }
}
