/*
 * Opens a genre's detail screen when either half of a two-genre component is tapped. The left and
 * right callbacks differ only in which tag key they read the Genre from, and both push the same
 * kind of fragment onto the host fragment's navigation stack.
 */
package com.zensavia.music.listener;

import com.zensavia.music.component.CompGenre;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.genre.GenreDetailFragment;
import com.zensavia.music.pojo.Genre;
import com.zensavia.musice.R;

public class ZensaviaCompGenreListener implements CompGenre.CompGenreListener {
    private ZensaviaFragment mFragment;

    public ZensaviaCompGenreListener(ZensaviaFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onLeftGenreClick(CompGenre compGenre) {
        // Each half has its own tag key, so the Genre for the left cell must have been stored
        // under tag_left_genre when the component was bound.
        Genre genre = (Genre) compGenre.getTag(R.id.tag_left_genre);
        GenreDetailFragment genreDetailFragment = GenreDetailFragment.newInstance(genre.getGenreName(), genre.getGenreId());
        mFragment.getNavigationFragment().pushFragment(genreDetailFragment);
    }

    @Override
    public void onRightGenreClick(CompGenre compGenre) {
        // The Genre is looked up by the tag for the right half; the rest mirrors the left-cell
        // handler.
        Genre genre = (Genre) compGenre.getTag(R.id.tag_right_genre);
        GenreDetailFragment genreDetailFragment = GenreDetailFragment.newInstance(genre.getGenreName(), genre.getGenreId());
        mFragment.getNavigationFragment().pushFragment(genreDetailFragment);
    }
}
