/*
 * Shows all genres in a list, two per row: a background task fetches the genres and splits them
 * into pairs, then the adapter turns each pair into one CompGenre row with a left and a right
 * cell. Loading starts when the entry animation ends, and only while no genres are held. Each
 * genre is attached to its row view as a tag, and a click on a cell reads that tag and pushes a
 * GenreDetailFragment for that genre onto the navigation stack.
 */
package com.zensavia.music.fragment.genre;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompGenre;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.Genre;
import com.zensavia.music.pojo.api.GenreListResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class GenreListFragment.
 */
public class GenreListFragment extends ActionBarFragment {
    
    /** The m list view. */
    @ViewInject(R.id.PageGenreList_mListView) 
    private ListView mListView;
    
    /** The m genre list. */
    private List<Genre> mGenreList=new ArrayList<Genre>();
    
    /** The m genre pare list. */
    private List<List<Genre>> mGenrePareList=new ArrayList<List<Genre>>();
    
    /**
     * Instantiates a new genre list fragment.
     */
    public GenreListFragment() {
        
    }
    
    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        
        // Sent each time the content view is created, not only on first display.
        getZensaviaApplication().getAnalyticsTracker().sendGenresListScreen();
        
        View view=inflater.inflate(R.layout.page_genre_list, null);
        ViewUtils.inject(this, view);
        setTitle(R.string.genre);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is set at once with an empty pair list; rows appear when a load calls
        // notifyDataSetChanged.
        mListView.setAdapter(mGenreAdapter);
    }
    
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // Skips the request when genres are already held, so returning to this fragment reuses
        // them; an empty result triggers a new request next time.
        if(mGenreList==null||mGenreList.size()==0){
            getGenreList();
        }
    }
    
    /**
     * Loads the genre list and groups it into pairs for the rows.
     */
    private void getGenreList() {
        ZensaviaAsyncTask<Void, Void, Void>task=new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            
            private List<Genre> loadedGenreList;
            private List<List<Genre>> loadedPareList;
            
            @Override
            protected Void doInBackground(Void arg0)
                    throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                GenreListResponse response=getZensaviaApplication().getMainApiManager().getGenreApiManager().getGenreList();
                loadedGenreList=response.getGenreList();
                // Groups consecutive genres into lists of at most two; five genres give [g1, g2],
                // [g3, g4], [g5], and no genres give no rows.
                loadedPareList=new ArrayList<List<Genre>>();
                List<Genre> pGenreList=null;
                for (Genre genre : loadedGenreList) {
                    if(pGenreList==null||pGenreList.size()==2){
                        pGenreList=new ArrayList<Genre>();
                        loadedPareList.add(pGenreList);
                    }
                    pGenreList.add(genre);
                }
                
                return null;
            }
            
            @Override
            protected void doOnSuccess(Void arg0) {
                // Both lists are swapped in on the main thread before the adapter is notified,
                // since getCount and getView read mGenrePareList.
                mGenreList=loadedGenreList;
                mGenrePareList=loadedPareList;
                mGenreAdapter.notifyDataSetChanged();
            }
        };
        // The task is keyed by this fragment's hash code.
        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
    }
    
    /** The m genre adapter. */
    private BaseAdapter mGenreAdapter=new BaseAdapter() {
        
        @Override
        public long getItemId(int position) {
            // Ids and items go unused; rows are reached only through mGenrePareList and the view
            // tags.
            return 0;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public int getCount() {
            // One row per pair, so five genres give three rows.
            return mGenrePareList.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompGenre compGenre=null;
            // Only a CompGenre view is reused; the listener is attached once, when a row view is
            // first created.
            if(convertView !=null&&convertView instanceof CompGenre){
                compGenre=(CompGenre) convertView;
            }else{
                compGenre=new CompGenre(getActivity());
                compGenre.setCompGenreListener(mCompGenreListener);
            }

            String leftText = null;
            String leftImageUrl = null;
            String rightText = null;
            String rightImageUrl = null;
            
            // Every pair holds at least one genre, because a list is added only when a genre is
            // about to go into it.
            List<Genre> pGenreList=mGenrePareList.get(position);
            Genre leftGenre = pGenreList.get(0);
            leftText = leftGenre.getGenreName();
            leftImageUrl = leftGenre.getImageUrl();
            compGenre.setTag(R.id.tag_left_genre, leftGenre);
            // A one-genre row, the last row for an odd count, leaves the right text and image
            // null.
            if(pGenreList.size()>1){
                Genre rightGenre=pGenreList.get(1);
                rightText = rightGenre.getGenreName();
                rightImageUrl = rightGenre.getImageUrl();
                compGenre.setTag(R.id.tag_right_genre, rightGenre);
            }
            compGenre.setText(leftText, rightText);
            compGenre.setImageUrl(leftImageUrl, rightImageUrl);
            
            return compGenre;
        }
    };
    
    /** The m comp genre listener. */
    private CompGenre.CompGenreListener mCompGenreListener=new CompGenre.CompGenreListener() {
        
        @Override
        public void onRightGenreClick(CompGenre compGenre) {
            // Reads the genre stored on the row by getView; the left and right handlers differ
            // only in which tag they read.
            Genre genre=(Genre)compGenre.getTag(R.id.tag_right_genre);
            GenreDetailFragment genreDetailFragment=GenreDetailFragment.newInstance(genre.getGenreName(),genre.getGenreId());
            getNavigationFragment().pushFragment(genreDetailFragment);
        }
        
        @Override
        public void onLeftGenreClick(CompGenre compGenre) {
            Genre genre=(Genre)compGenre.getTag(R.id.tag_left_genre);
            GenreDetailFragment genreDetailFragment=GenreDetailFragment.newInstance(genre.getGenreName(),genre.getGenreId());
            getNavigationFragment().pushFragment(genreDetailFragment);
        }
    };
}
