/*
 * A settings row made of a text field and a clear button inflated from one layout. Each
 * constructor calls init, which inflates the layout into this view and lets xUtils fill the
 * annotated fields, so the setters work only once construction has finished. The same injection
 * wires the clear button's click handler. Callers drive the hint, the button's visibility, the
 * enabled state and the masking through the setters, and getValue reads back whatever text the
 * field holds.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.musice.R;

public class CompSettingInputCell extends RelativeLayout {

   @ViewInject(value = R.id.CompSettingInputCell_mEditTxt)
   private ZensaviaEditText mEditTxt;

   @ViewInject(value = R.id.CompSettingInputCell_mClearBtn)
   private ImageView mClearBtn;

   public CompSettingInputCell(Context context) {
      super(context);
      init();
   }

   public CompSettingInputCell(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CompSettingInputCell(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   private void init() {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.comp_setting_input_cell, this, true);
      ViewUtils.inject(this, view);
   }

   public void setCellHint(String hintTxt) {
      mEditTxt.setHint(hintTxt);
   }

   @OnClick(value = R.id.CompSettingInputCell_mClearBtn)
   private void onClearButtonClick(View v) {
      mEditTxt.setText("");
   }

   public void setValue(String value) {

      mEditTxt.setText(value);
   }

   public String getValue() {
      return mEditTxt.getText().toString();
   }

   /**
    * A hidden button uses GONE rather than INVISIBLE, so it gives up its space in the layout.
    */
   public void showClearButton(boolean isShow) {
      if (isShow) {
         mClearBtn.setVisibility(View.VISIBLE);
      } else {
         mClearBtn.setVisibility(View.GONE);
      }
   }

   public void setEditTextEnable(boolean isEnable){
       mEditTxt.setEnabled(isEnable);
   }

   /**
    * Turning password mode off applies the single-line method, so the text also stays on one line
    * afterwards.
    */
   public void setPasswordMode(boolean isPasswordMode) {
      if (isPasswordMode == true) {
         mEditTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
      } else {
         mEditTxt.setTransformationMethod(SingleLineTransformationMethod.getInstance());
      }
   }
}
