/*
 * A settings row with a title and an on/off switch drawn as an image. Each constructor runs init,
 * which inflates the layout and injects the title and image fields. setSwitchOn stores the state
 * and swaps the image in one call, so the image and isSwitchOn stay in step as long as the state
 * changes only there. Nothing in this class changes the state on a tap, so callers toggle it with
 * setSwitchOn(!isSwitchOn()).
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompSettingsSwitchBtnCell extends RelativeLayout {

   @ViewInject(value = R.id.CompSettingsSwitchBtnCell_mTitleTxt)
   private ZensaviaTextView mTitleTxt;

   @ViewInject(value = R.id.CompSettingsSwitchBtnCell_mSwitchBtn)
   private ImageView mSwitchBtn;

   /**
    * Starts false, but until the first setSwitchOn call the image shown is whatever the layout
    * sets.
    */
   private boolean isSwitchOn = false;

   /**
    * Callback for a tap on the switch. It receives the cell, so one listener can tell several rows
    * apart.
    */
   public interface CompSettingsSwitchBtnCellListener {
      void onSwitchButtonClick(CompSettingsSwitchBtnCell sender);
   }

   public CompSettingsSwitchBtnCell(Context context) {
      super(context);
      init();
   }

   public CompSettingsSwitchBtnCell(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CompSettingsSwitchBtnCell(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   private void init() {

      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.comp_settings_switch_btn_cell, this, true);
      ViewUtils.inject(this, view);
   }

   public void setCellTitle(String cellTitle) {
      mTitleTxt.setText(cellTitle);
   }

   public void setSwitchOn(boolean isSwitchOn) {
      this.isSwitchOn = isSwitchOn;
      if (isSwitchOn) {
         mSwitchBtn.setImageResource(R.mipmap.switch_btn_on);
      } else {
         mSwitchBtn.setImageResource(R.mipmap.switch_btn_off);
      }
   }

   public boolean isSwitchOn() {
      return isSwitchOn;
   }

}
