/*
 * Flattens a list of modules into one row list for a pinned-section ListView, and draws each row
 * with a cell built by ModuleCellFactory. Each module adds a header row, then either one grouped
 * row, rows of up to two genres, or its items one per row, capped by its show limit. A map keyed
 * by hash code links every non-header row back to its module, and getItemViewType and getCellView
 * both choose by that module's type. The constructor registers a receiver that redraws the list on
 * four broadcast actions, and releaseAdapter, run when the fragment's view is destroyed,
 * unregisters it. setModuleList must run before any cell row is drawn, because it creates the cell
 * factory that getCellView uses.
 */
package com.zensavia.music.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hb.views.PinnedSectionListView;
import com.zensavia.music.Constants;
import com.zensavia.music.component.CompChartCell;
import com.zensavia.music.component.CompCover;
import com.zensavia.music.component.CompGenre;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompRadioCell;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.listener.ZensaviaCompChartCellListener;
import com.zensavia.music.listener.ZensaviaCompCoverListener;
import com.zensavia.music.listener.ZensaviaCompGenreListener;
import com.zensavia.music.listener.ZensaviaCompRadioCellListener;
import com.zensavia.music.listener.ZensaviaModuleOnClickListener;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.manager.favourite.FavouriteManager;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Concert;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.News;
import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.UpcomingConcert;
import com.zensavia.music.pojo.WebSite;
import com.zensavia.music.utils.ModuleCellFactory;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing PinnedSectionListAdapter lets PinnedSectionListView ask, through
 * isItemViewTypePinned, which rows stay pinned at the top while scrolling.
 */
public class ZensaviaModuleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    protected ZensaviaFragment mFragment;

    /**
     * Values run 0 to 11 with no gaps, so each one is below getViewTypeCount (12). Any new
     * constant must take the next value, or the list view may receive a type number outside its
     * range.
     */
    protected enum ViewType {
        Section(0), ChartCell(1), AlbumcoverCell(2), NewsCell(3), GenreCell(4), RadioCell(5), RelatedArtistsCell(6), WebsiteCell(7),ConcertCell(8),Cell(9),ArtistListCell(10),Lyric(11);
        private final int value;

        public int getValue() {
            return this.value;
        }

        ViewType(int value) {
            this.value = value;
        }
    }

    protected Context mContext;
    protected ListView mListView;

    protected FavouriteManager mFavouriteManager;

    protected DownloadManager mDownloadManager;

    /**
     * Holds the list last passed to setModuleList; it is set to null on release.
     */
    protected List<Module> moduleList;
    /**
     * Mixed row list: a Module for each header row, a List for each grouped cover, related-artist
     * or genre row, and a plain item object for every other row. Position n in the ListView is
     * dataList.get(n).
     */
    protected List dataList = new ArrayList();

    /**
     * Keys are String.valueOf(hashCode()) of each row object and of each item inside a grouped
     * row. Two objects with equal hash codes share one key, and the module put last wins. A key
     * stays valid only while its object's hash code stays the same, so list contents must not
     * change after the map is filled.
     */
    protected Map<String, Module> dataModuleMap = new HashMap<>();

    protected CompGenre.CompGenreListener mCompGenreListener;
    protected CompCover.CompCoverListener mCompCoverListener;
    protected CompRadioCell.CompRadioCellListener mCompRadioCellListener;
    protected CompModuleHeader.CompModuleHeaderListener mCompModuleHeaderListener;
    protected android.view.View.OnClickListener mOnClickListener;

    protected ModuleCellFactory mModuleCellFactory;

    protected ZensaviaCompChartCellListener mCompChartCellListener;

    /**
     * fragment.getActivity() is taken as the context, so the fragment must already be attached
     * when the adapter is built.
     */
    public ZensaviaModuleAdapter(ZensaviaFragment fragment, ListView listView, CompModuleHeader.CompModuleHeaderListener compModuleHeaderListener, ZensaviaCompChartCellListener compChartCellListener) {
        mContext = fragment.getActivity();
        mFragment = fragment;
        mListView = listView;
        mCompModuleHeaderListener = compModuleHeaderListener;
        mDownloadManager = mFragment.getZensaviaApplication().getDownloadManager();
        mFavouriteManager = mFragment.getZensaviaApplication().getFavouriteManager();

        // A caller may supply its own chart-cell listener; otherwise a default one bound to this
        // fragment and list view handles chart rows and keeps track of the expanded one.
        if (compChartCellListener != null) {
            mCompChartCellListener = compChartCellListener;
        } else {
            mCompChartCellListener = new ZensaviaCompChartCellListener(mFragment, mListView);
        }

        mCompGenreListener = new ZensaviaCompGenreListener(mFragment);
        mCompRadioCellListener = new ZensaviaCompRadioCellListener(mContext);
        mOnClickListener = new ZensaviaModuleOnClickListener(mFragment);
        mCompCoverListener = new ZensaviaCompCoverListener(mFragment);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zensavia.musice.changesong");
        intentFilter.addAction("UPDATE_DOWNLOAD_DISPLAY_STATUS");
        intentFilter.addAction("UPDATE_FAVOURITE_DISPLAY_STATUS");
        intentFilter.addAction("UPDATE_PAGE_DISPLAY_BROADCAST");
        // Every row is redrawn on any of these four actions. The registration is undone only in
        // releaseAdapter.
        mContext.registerReceiver(broadcastReceiver, intentFilter);

        // Ties cleanup to the fragment's view lifecycle, so the receiver is unregistered when the
        // view goes away.
        fragment.setZensaviaFragmentListener(new ZensaviaFragment.ZensaviaFragmentListener() {
            @Override
            public void onFragmentDestoryView() {
                releaseAdapter();
            }
        });
    }

    /**
     * Unregisters the receiver and drops references. Afterwards mContext is null, so the adapter
     * can neither build rows nor be released a second time.
     */
    public void releaseAdapter() {
        mContext.unregisterReceiver(broadcastReceiver);
        mContext = null;
        mFragment = null;
        mListView = null;
        mDownloadManager = null;
        mFavouriteManager = null;
        moduleList = null;
        // dataList is cleared rather than replaced, so getCount returns 0 and any list previously
        // taken from getDataList is emptied too.
        dataList.clear();
        dataModuleMap.clear();
        mCompModuleHeaderListener = null;
    }

    /**
     * Passes null for the chart listener, so the constructor creates the default one.
     */
    public ZensaviaModuleAdapter(ZensaviaFragment fragment, ListView listView, CompModuleHeader.CompModuleHeaderListener compModuleHeaderListener) {
        this(fragment, listView, compModuleHeaderListener, null);
    }

    public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setModuleList(List<Module> moduleList) {
        setModuleList(moduleList, false);
    }

    /**
     * Each call builds a new cell factory with the given cacheAble flag and new dataList and map
     * objects, then notifies the view. A list obtained earlier from getDataList no longer reflects
     * the adapter.
     */
    public void setModuleList(List<Module> moduleList, boolean cacheAble) {
        mModuleCellFactory = new ModuleCellFactory(mFragment);
        mModuleCellFactory.setCacheAble(cacheAble);

        this.moduleList = moduleList;
        dataList = new ArrayList();
        dataModuleMap = new HashMap<>();
        for (int i = 0; i < moduleList.size(); i++) {
            Module moduleItem = moduleList.get(i);
            dataList.add(moduleItem);

            // These four types become exactly two rows: the header and one List holding every item
            // of the module. Example: an AlbumCover module with 5 albums adds 2 rows, not 6. Both
            // the list and each item inside it are mapped to the module.
            if (Constants.ModuleTypes.AlbumCover.equals(moduleItem.getModuleType())
                    || Constants.ModuleTypes.VideoAlbum.equals(moduleItem.getModuleType())
                    || Constants.ModuleTypes.Playlist.equals(moduleItem.getModuleType())
                    || Constants.ModuleTypes.RelatedArtists.equals(moduleItem.getModuleType())) {
                List dataItemList = new ArrayList();
                for (int j = 0; j < moduleItem.getList().size(); j++) {
                    Object dataObj = moduleItem.getList().get(j);
                    dataItemList.add(dataObj);
                    dataModuleMap.put(String.valueOf(dataObj.hashCode()), moduleItem);
                }
                dataList.add(dataItemList);

                // The list's hash code is taken after it is filled, and it depends on the
                // contents, which is why it is computed last.
                dataModuleMap.put(String.valueOf(dataItemList.hashCode()), moduleItem);

                if (Constants.ModuleTypes.AlbumCover.equals(moduleItem.getModuleType())
                        || Constants.ModuleTypes.VideoAlbum.equals(moduleItem.getModuleType())
                        || Constants.ModuleTypes.Playlist.equals(moduleItem.getModuleType())) {
                    // Called with a null convertView, and its return value is not used here.
                    // Whatever it prepares stays inside mModuleCellFactory.
                    mModuleCellFactory.createCompCoverCell(mContext, null, moduleItem, mCompCoverListener);
                } else if (Constants.ModuleTypes.RelatedArtists.equals(moduleItem.getModuleType())) {
                    mModuleCellFactory.createRelatedArtistsCell(mContext, null, moduleItem, mOnClickListener);
                }
            } else if (Constants.ModuleTypes.Genre.equals(moduleItem.getModuleType())) {
                // Genres are shown two per row
                for (int j = 0; j < moduleItem.getList().size(); j += 2) {
                    // Example: 5 genres g0 to g4 give rows [g0,g1], [g2,g3], [g4]. The j + 1 check
                    // keeps a lone last genre from reading past the end.
                    List genreList = new ArrayList();
                    Object genreObj = moduleItem.getList().get(j);
                    genreList.add(genreObj);
                    dataModuleMap.put(String.valueOf(genreObj.hashCode()), moduleItem);

                    if (j + 1 < moduleItem.getList().size()) {
                        genreObj = moduleItem.getList().get(j + 1);
                        genreList.add(genreObj);
                        dataModuleMap.put(String.valueOf(genreObj.hashCode()), moduleItem);
                    }
                    dataList.add(genreList);
                    dataModuleMap.put(String.valueOf(genreList.hashCode()), moduleItem);
                }
            } else {
                // The row count is the smaller of the show limit and the list size when the limit
                // is positive, and the full size otherwise. Example: a limit of 3 with 10 items
                // gives 3 rows, while a limit of 0 or 12 gives all 10.
                int itemCount = 0;
                if (moduleItem.getShowLimit() > 0) {
                    if (moduleItem.getShowLimit() < moduleItem.getList().size()) {
                        itemCount = moduleItem.getShowLimit();
                    } else {
                        itemCount = moduleItem.getList().size();
                    }
                } else {
                    itemCount = moduleItem.getList().size();
                }

                for (int j = 0; j < itemCount; j++) {
                    Object dataObj = moduleItem.getList().get(j);
                    dataList.add(dataObj);
                    dataModuleMap.put(String.valueOf(dataObj.hashCode()), moduleItem);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows pin. Rows whose module type matches no branch in getItemViewType also
        // get value 0 and would pin too.
        return viewType == ViewType.Section.getValue();
    }

    /**
     * The type groups here must stay in step with the branches of getCellView, because ListView
     * only hands back a recycled convertView that was made for the same type. Unmatched module
     * types fall back to the Section value.
     */
    public int getItemViewType(int position) {
        int itemType = ViewType.Section.getValue();
        Object itemObj = dataList.get(position);
        if (itemObj instanceof Module) {
            itemType = ViewType.Section.getValue();
        } else {
            // The row is found through its hash-code key, so the lookup depends on the map that
            // setModuleList built for this exact object.
            Module itemModule = dataModuleMap.get(String.valueOf(itemObj.hashCode()));
            if (Constants.ModuleTypes.Chart.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.Track.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.Video.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.Album.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.VideoAlbumList.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.PlaylistList.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.TrackInAlbum.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.TrackInPlaylistSearch.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.TrackInDownloading.equals(itemModule.getModuleType())) {
                itemType = ViewType.ChartCell.getValue();
            } else if (Constants.ModuleTypes.AlbumCover.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.VideoAlbum.equals(itemModule.getModuleType())
                    || Constants.ModuleTypes.Playlist.equals(itemModule.getModuleType())) {
                itemType = ViewType.AlbumcoverCell.getValue();
            } else if (Constants.ModuleTypes.News.equals(itemModule.getModuleType())) {
                itemType = ViewType.NewsCell.getValue();
            } else if (Constants.ModuleTypes.Genre.equals(itemModule.getModuleType())) {
                itemType = ViewType.GenreCell.getValue();
            } else if (Constants.ModuleTypes.Radio.equals(itemModule.getModuleType())) {
                itemType = ViewType.RadioCell.getValue();
            } else if (Constants.ModuleTypes.RelatedArtists.equals(itemModule.getModuleType())) {
                itemType = ViewType.RelatedArtistsCell.getValue();
            } else if (Constants.ModuleTypes.WebSite.equals(itemModule.getModuleType())) {
                itemType = ViewType.WebsiteCell.getValue();
            }else if(Constants.ModuleTypes.Concert.equals(itemModule.getModuleType())||Constants.ModuleTypes.UpcomingConcert.equals(itemModule.getModuleType())){
                itemType = ViewType.ConcertCell.getValue();
            }else if(Constants.ModuleTypes.ArtistsList.equals(itemModule.getModuleType())){
                itemType = ViewType.ArtistListCell.getValue();
            }else if(Constants.ModuleTypes.LYRICS.equals(itemModule.getModuleType())){
                itemType = ViewType.Lyric.getValue();
            }
        }
        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 12, one slot for each ViewType constant.
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so row data must be read through getDataList instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across setModuleList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        Object itemObj = dataList.get(position);
        if (itemObj instanceof Module) {
            rowView = getSectionView(position, convertView, parent);
        } else {
            // Resolves the owning module with the same hash-code key as getItemViewType, then
            // leaves the choice of cell to getCellView.
            Module itemModule = dataModuleMap.get(String.valueOf(itemObj.hashCode()));
            rowView = getCellView(position, convertView, parent, itemModule);
        }
        return rowView;
    }

    protected View getSectionView(int position, View convertView, ViewGroup parent) {
        CompModuleHeader compHeader;
        // A convertView is reused only if it is already a header. A new header also gets the
        // header listener; a reused one keeps the listener it was given when it was created.
        if (convertView == null || !(convertView instanceof CompModuleHeader)) {
            compHeader = new CompModuleHeader(mContext);
            compHeader.setCompModuleHeaderListener(mCompModuleHeaderListener);
        } else {
            compHeader = (CompModuleHeader) convertView;
        }
        Module module = (Module) dataList.get(position);
        // The module is stored on the view under tag_module, so code that reads the view can reach
        // its module.
        compHeader.setTag(R.id.tag_module, module);
        // A module without a title still takes a row position, but its header is hidden instead of
        // removed. The more button shows only when the module asks for it.
        if (module.getTitle() != null) {
            compHeader.setHeaderTitle(module.getTitle());
            compHeader.setHidden(false);

            compHeader.setMoreBtnHidden(!module.isShowMoreBtn());
            compHeader.setMoreBtnTitle(module.getMoreBtnTitle());
        } else {
            compHeader.setHidden(true);
        }

        return compHeader;
    }

    /**
     * Returns null when the module type matches none of the branches below.
     */
    protected View getCellView(int position, View convertView, ViewGroup parent, Module module) {
        View rowView = null;
        if (Constants.ModuleTypes.Chart.equals(module.getModuleType())
                || Constants.ModuleTypes.Track.equals(module.getModuleType())
                || Constants.ModuleTypes.Video.equals(module.getModuleType())
                || Constants.ModuleTypes.Album.equals(module.getModuleType())
                || Constants.ModuleTypes.VideoAlbumList.equals(module.getModuleType())
                || Constants.ModuleTypes.PlaylistList.equals(module.getModuleType())
                || Constants.ModuleTypes.TrackInAlbum.equals(module.getModuleType())
                || Constants.ModuleTypes.TrackInPlaylistSearch.equals(module.getModuleType())
                || Constants.ModuleTypes.TrackInDownloading.equals(module.getModuleType())) {
            CompChartCell compChartCell = mModuleCellFactory.createCompChartCell(mContext, convertView, module, dataList.get(position));
            // The position tag is set on every bind, because a recycled cell may now stand for a
            // different row.
            compChartCell.setTag(position);

            // Only the position the chart listener holds as expanded shows its extra controls.
            // That cell is handed back to the listener on each bind, because the view backing that
            // position can change as rows are recycled.
            if (mCompChartCellListener.getChartCellExpedPosition() == position) {
                compChartCell.setMoreVisiable(true);
                mCompChartCellListener.setChartCellExpedCell(compChartCell);
            } else {
                compChartCell.setMoreVisiable(false);
            }
            compChartCell.setCompChartCellListener(mCompChartCellListener);
            rowView = compChartCell;
        } else if (Constants.ModuleTypes.AlbumCover.equals(module.getModuleType())
                || Constants.ModuleTypes.VideoAlbum.equals(module.getModuleType())
                || Constants.ModuleTypes.Playlist.equals(module.getModuleType())) {
            // Cover rows are built from the whole module, not from the List stored at this
            // position.
            rowView = mModuleCellFactory.createCompCoverCell(mContext, convertView, module, mCompCoverListener);
        } else if (Constants.ModuleTypes.News.equals(module.getModuleType())) {
            News news = (News) dataList.get(position);
            rowView = mModuleCellFactory.createCompNewsCell(mContext, convertView, news, mOnClickListener);
        } else if (Constants.ModuleTypes.Genre.equals(module.getModuleType())) {
            // The row holds one or two genres, as grouped in setModuleList.
            List genreList = (List) dataList.get(position);
            rowView = mModuleCellFactory.createCompGenre(mContext, convertView, genreList, mCompGenreListener);
        } else if (Constants.ModuleTypes.Radio.equals(module.getModuleType())) {
            Radio radio = (Radio) dataList.get(position);
            CompRadioCell compRadioCell = mModuleCellFactory.createCompRadioCell(mContext, convertView, radio);
            compRadioCell.setCompRadioCellListener(mCompRadioCellListener);
            rowView = compRadioCell;
        } else if (Constants.ModuleTypes.RelatedArtists.equals(module.getModuleType())) {
            rowView = mModuleCellFactory.createRelatedArtistsCell(mContext, convertView, module, mOnClickListener);
        } else if (Constants.ModuleTypes.WebSite.equals(module.getModuleType())) {
            WebSite webSite = (WebSite) dataList.get(position);
            rowView = mModuleCellFactory.createCompWebSiteCell(mContext, convertView, webSite, mOnClickListener);
        }else if(Constants.ModuleTypes.Concert.equals(module.getModuleType())){
            Concert concert = (Concert) dataList.get(position);
            rowView = mModuleCellFactory.createCompArtistConcert(mContext, convertView, concert, mOnClickListener);
        }else if(Constants.ModuleTypes.UpcomingConcert.equals(module.getModuleType())){
            UpcomingConcert concert = (UpcomingConcert) dataList.get(position);
            rowView = mModuleCellFactory.createCompArtistConcert(mContext, convertView, concert, mOnClickListener);
        }else if(Constants.ModuleTypes.ArtistsList.equals(module.getModuleType())){
            Artist artist = (Artist) dataList.get(position);
            rowView = mModuleCellFactory.createCompRelatedArtistsItem(mContext,convertView,artist,mOnClickListener);
        }else if(Constants.ModuleTypes.LYRICS.equals(module.getModuleType())){
            Song song = (Song) dataList.get(position);
            String keyword = "";
            rowView = mModuleCellFactory.createCompLyricCell(mContext,convertView,song,keyword,mOnClickListener);
        }

        // Every non-null cell is tagged with its module, like the headers, so one tag key works
        // for both kinds of row.
        if (rowView != null) {
            rowView.setTag(R.id.tag_module, module);
        }
        return rowView;
    }

    /**
     * Returns the live list itself, not a copy. It is replaced by each setModuleList and emptied
     * by releaseAdapter.
     */
    public List getDataList() {
        return dataList;
    }

    /**
     * The intent's content is ignored; any registered action just redraws the rows, so cells show
     * the current state each time they are bound.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDataSetChanged();
        }
    };

}
