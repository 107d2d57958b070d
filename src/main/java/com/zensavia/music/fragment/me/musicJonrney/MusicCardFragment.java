/*
 * Shows one music card on its own page and lets the user play or share it. newInstance stores the
 * card in the arguments, onGetBundle reads it back, onCreateContentView inflates and injects the
 * list item, and onViewCreated binds the card to that item. The card is also set as a tag on the
 * item, so the listener reads it back from the sender when play or share is tapped.
 */
package com.zensavia.music.fragment.me.musicJonrney;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompMusicCardListItem;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.MusicCard;
import com.zensavia.musice.R;

public class MusicCardFragment extends ActionBarFragment {

    private static final String KEY_MUSIC_CARD = "KEY_MUSIC_CARD";

    @ViewInject(R.id.PageMusicCard_mListItem)
    private CompMusicCardListItem mListItem;

    private MusicCard mMusicCard;

    public static MusicCardFragment newInstance(MusicCard musicCard) {
        MusicCardFragment musicCardFragment = new MusicCardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MUSIC_CARD, musicCard);
        musicCardFragment.setArguments(bundle);
        return musicCardFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);

        // Assumes the arguments exist, which holds when the fragment is made through newInstance.
        mMusicCard = (MusicCard)getArguments().getSerializable(KEY_MUSIC_CARD);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_music_card, null);
        ViewUtils.inject(this, view);
        setTitle(R.string.music_cards);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caption fills both the title line and the song title line.
        mListItem.setTitleTxt(mMusicCard.getCaption());
        mListItem.setmSongTitleTxt(mMusicCard.getCaption());
        mListItem.setCellBackgroundImage(mMusicCard.getImageUrl());
        // The thumbnail is set only when the card has a playlist; otherwise no thumbnail is set.
        if (mMusicCard.getPlaylist() != null) {
            mListItem.setSongThumnailImg(mMusicCard.getPlaylist().getThumbnailUrl());
        }

        // The listener reads the card back from this tag rather than from the field.
        mListItem.setTag(R.id.tag_music_card, mMusicCard);
        mListItem.setCompMusicCardListItemListener(mCompMusicCardListItemListener);
    }

    private CompMusicCardListItem.CompMusicCardListItemListener mCompMusicCardListItemListener = new CompMusicCardListItem.CompMusicCardListItemListener() {
        @Override
        public void onPlayBtnClick(CompMusicCardListItem sender) {
            MusicCard musicCard = (MusicCard)sender.getTag(R.id.tag_music_card);
            // Dispatches on content type: music plays one song, album plays the album, and
            // playlist plays songs from the playlist. Any other type does nothing.
            String contentType = musicCard.getContentType();
            if (MusicCard.CONTENT_TYPE_MUSIC.equals(contentType)) {
                getMainActivity().playSong(musicCard.getContentId());
            } else if (MusicCard.CONTENT_TYPE_ALBUM.equals(contentType)) {
                getMainActivity().playAlbum(musicCard.getContentId(), true);
            } else if (MusicCard.CONTENT_TYPE_PLAYLIST.equals(contentType)) {
                getMainActivity().playSongInPlaylist(musicCard.getContentId(), true);
            }
        }

        @Override
        public void onShareBtnClick(CompMusicCardListItem sender) {
            MusicCard musicCard = (MusicCard)sender.getTag(R.id.tag_music_card);
            // The shared text is the caption, a space, then the sharing link.
            getMainActivity().share(musicCard.getCaption() + " " + musicCard.getSharingLink());
        }
    };
}
