/*
 * Shows a fixed set of credit rows from the comp_track_info_cell layout, which is inflated into
 * this vertical LinearLayout once in the constructor. Text setters write straight into the
 * injected views. The two image setters start an ImageLoader request that fills the album or
 * artist thumbnail. One annotated handler receives taps on all six rows and turns the tapped
 * view's id into the matching listener call, passing this cell. The listener can be set at any
 * time, and taps before then are dropped.
 */
package com.zensavia.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

/**
 * Credits of a track: album and artist rows with a thumbnail, then composer, producer, lyricist
 * and arranger rows. A tap on a row reports that row to the listener; the owner keeps the items
 * behind each row as tags on the cell.
 */
public class CompTrackInfoCell extends LinearLayout {
    @ViewInject(R.id.CompTrackInfoCell_mAlbumImg)
    private ImageView mAlbumImg;
    @ViewInject(R.id.CompTrackInfoCell_mAlbumTxt)
    private ZensaviaTextView mAlbumTxt;
    @ViewInject(R.id.CompTrackInfoCell_mArtistImg)
    private ImageView mArtistImg;
    @ViewInject(R.id.CompTrackInfoCell_mArtistTxt)
    private ZensaviaTextView mArtistTxt;
    @ViewInject(R.id.CompTrackInfoCell_mComposerTxt)
    private ZensaviaTextView mComposerTxt;
    @ViewInject(R.id.CompTrackInfoCell_mProducerTxt)
    private ZensaviaTextView mProducerTxt;
    @ViewInject(R.id.CompTrackInfoCell_mLyricistTxt)
    private ZensaviaTextView mLyricistTxt;
    @ViewInject(R.id.CompTrackInfoCell_mArrangerTxt)
    private ZensaviaTextView mArrangerTxt;

    /**
     * Set only through setmCompTrackInfoCellListenerListener; each call replaces the previous
     * listener, and null turns the callbacks off again.
     */
    private CompTrackInfoCellListener mCompTrackInfoCellListener;

    public CompTrackInfoCell(Context context) {
        super(context);
        init();
    }

    /**
     * Called from the constructor, so every injected field is filled before any setter can run; a
     * setter called earlier would hit null views.
     */
    private void init() {
        // Inflating with attachToRoot true adds the layout's views as children of this cell, so
        // the orientation decides how they stack.
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_track_info_cell, this, true);
        // Fills the @ViewInject fields from the inflated tree and binds the @OnClick method to the
        // six row ids; it must come after inflate, because the views do not exist before it.
        ViewUtils.inject(this, view);
    }

    public void setAlbum(String album) {
        mAlbumTxt.setText(album);
    }

    public void setArtist(String artist) {
        mArtistTxt.setText(artist);
    }

    public void setComposer(String composer) {
        mComposerTxt.setText(composer);
    }

    public void setProducer(String producer) {
        mProducerTxt.setText(producer);
    }

    public void setLyricist(String lyricist) {
        mLyricistTxt.setText(lyricist);
    }

    public void setArranger(String arranger) {
        mArrangerTxt.setText(arranger);
    }

    /**
     * Passes the same small thumbnail placeholder for all three drawable arguments and the same
     * URL to both loadImage and the listener; only the false flag differs from setArtistImg.
     */
    public void setAlbumImg(String imgUrl) {
        ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(mAlbumImg,
                R.mipmap.general_placeholder_img_thumbnail_small, R.mipmap.general_placeholder_img_thumbnail_small,
                R.mipmap.general_placeholder_img_thumbnail_small, false, imgUrl));
    }

    /**
     * Uses the profile placeholder for all three drawable arguments and passes true where the
     * album image passes false.
     */
    public void setArtistImg(String imgUrl) {
        ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(mArtistImg,
                R.mipmap.registration_img_profile, R.mipmap.registration_img_profile,
                R.mipmap.registration_img_profile, true, imgUrl));
    }

    public void setmCompTrackInfoCellListenerListener(CompTrackInfoCellListener compTrackInfoCellListener) {
        mCompTrackInfoCellListener = compTrackInfoCellListener;
    }

    /**
     * One handler for the six rows; a tap with no listener set does nothing.
     */
    @OnClick({R.id.CompTrackInfoCell_mAlbumLy, R.id.CompTrackInfoCell_mArtistLy, R.id.CompTrackInfoCell_mComposerLy,
            R.id.CompTrackInfoCell_mProducerLy, R.id.CompTrackInfoCell_mLyricistLy, R.id.CompTrackInfoCell_mArrangerLy})
    private void onRowClick(View v) {
        if (mCompTrackInfoCellListener == null) {
            return;
        }
        // The ids are compared one by one, and a view whose id matches none of the six gets no
        // callback.
        int id = v.getId();
        if (id == R.id.CompTrackInfoCell_mAlbumLy) {
            // Every callback gets this cell rather than the row, so one listener can serve many
            // cells and tell them apart.
            mCompTrackInfoCellListener.onAlbumItemClick(this);
        } else if (id == R.id.CompTrackInfoCell_mArtistLy) {
            mCompTrackInfoCellListener.onArtistItemClick(this);
        } else if (id == R.id.CompTrackInfoCell_mComposerLy) {
            mCompTrackInfoCellListener.onComposerItemClick(this);
        } else if (id == R.id.CompTrackInfoCell_mProducerLy) {
            mCompTrackInfoCellListener.onProducerItemClick(this);
        } else if (id == R.id.CompTrackInfoCell_mLyricistLy) {
            mCompTrackInfoCellListener.onLyricistItemClick(this);
        } else if (id == R.id.CompTrackInfoCell_mArrangerLy) {
            mCompTrackInfoCellListener.onArrangerItemClick(this);
        }
    }

    public interface CompTrackInfoCellListener {
        void onAlbumItemClick(CompTrackInfoCell cell);

        void onArtistItemClick(CompTrackInfoCell cell);

        void onComposerItemClick(CompTrackInfoCell cell);

        void onProducerItemClick(CompTrackInfoCell cell);

        void onLyricistItemClick(CompTrackInfoCell cell);

        void onArrangerItemClick(CompTrackInfoCell cell);
    }
}
