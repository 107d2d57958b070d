/*
 * A selectable track tile with a cover image, a title, a tick and an overlay view. Construction
 * inflates the layout into this FrameLayout and injects the views. setSelect keeps the isSelect
 * flag, the tick image and the overlay together: a selected tile shows the tick and hides the
 * overlay, and an unselected one shows the untick image with the overlay visible. getSelect reads
 * the flag back, and setImage hands the cover URL to the shared ImageLoader.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompSongTracksCell extends FrameLayout {

   @ViewInject(value = R.id.CompSongTracks_Content)
   private RelativeLayout mContent;

   @ViewInject(value = R.id.CompSongTracks_image)
   private ImageView mImage;

   @ViewInject(value = R.id.CompSongTracks_title)
   private ZensaviaTextView mTitleTxt;

   @ViewInject(value = R.id.CompSongTracks_tickIV)
   private ImageView mTickIV;

   @ViewInject(value = R.id.CompSongTracks_overlap)
   private View mOverlap;

   /**
    * Defaults to false, but the tick and overlay reflect it only after the first setSelect call.
    */
   private boolean isSelect;

   public CompSongTracksCell(Context context) {
      super(context);
      init();
   }

   public CompSongTracksCell(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CompSongTracksCell(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   private void init() {

      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.comp_song_tracks_cell, this, true);
      ViewUtils.inject(this, view);
   }

   public void setCellTitle(String cellTitle) {
      mTitleTxt.setText(cellTitle);
   }

   public void setSelect(boolean isSelect) {
      this.isSelect = isSelect;

      if (isSelect) {
         mTickIV.setImageResource(R.mipmap.general_edit_btn_tick);
         mOverlap.setVisibility(View.GONE);
      } else {
         mTickIV.setImageResource(R.mipmap.general_edit_btn_untick);
         mOverlap.setVisibility(View.VISIBLE);
      }
   }

    /**
     * Loading is delegated to the ImageLoader singleton, which displays the result in mImage.
     */
    public void setImage(String coverUrl) {
        ImageLoader.getInstance().displayImage(coverUrl,mImage);
    }

    public boolean getSelect(){
     return isSelect;
    }
}
