/*
 * A settings row that shows a title and a tick image, used as one choice in a single-select list.
 * init, which every constructor runs, inflates the layout into this view and injects the two
 * fields. Callers set the title and show or hide the tick. Keeping only one row ticked is up to
 * the caller, since each row knows nothing of the others.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.musice.R;

public class CompSettingSingleSelectCell extends RelativeLayout {

   @ViewInject(value = R.id.CompSettingSingleSelectCell_mTitleTxt)
   private TextView mTitleTxt;

   @ViewInject(value = R.id.CompSettingSingleSelectCell_mTickImg)
   private ImageView mTickImg;

   public CompSettingSingleSelectCell(Context context) {
      super(context);
      init();
   }

   public CompSettingSingleSelectCell(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CompSettingSingleSelectCell(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   private void init() {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.comp_setting_single_select_cell, this, true);
      ViewUtils.inject(this, view);
   }

   public void setCellTitle(String cellTitle) {
      mTitleTxt.setText(cellTitle);
   }

   /**
    * Hiding uses GONE, so the tick's space is released rather than left as a blank area.
    */
   public void showTick(boolean isShow) {
      if (isShow) {
         mTickImg.setVisibility(View.VISIBLE);
      } else {
         mTickImg.setVisibility(View.GONE);
      }
   }

}
