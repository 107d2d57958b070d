/*
 * A tutorial page with a title, a description and an image. The four-argument constructor stores
 * the three values and then calls init, which inflates the layout, injects the views and copies
 * the stored values into them with white text. The order matters: values must be stored before
 * init runs, because init is the only place they reach the views. The other constructors call init
 * with the fields unset, so it passes null text and image resource id 0.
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

public class CompTutorial extends RelativeLayout {

   private String mTitle;

   private String mDescription;

   private int mImageRes;

   @ViewInject(value = R.id.CompTutorial_mTitleTxt)
   private TextView mTitleTxt;

   @ViewInject(value = R.id.CompTutorial_mDescriptionTxt)
   private TextView mDescriptionTxt;

   @ViewInject(value = R.id.CompTutorial_mTutorialImg)
   private ImageView mTutorialImg;

   public CompTutorial(Context context) {

      super(context);
      this.init();
   }

   public CompTutorial(Context context, AttributeSet attrs) {

      super(context, attrs);
      this.init();
   }

   public CompTutorial(Context context, AttributeSet attrs, int defStyle) {

      super(context, attrs, defStyle);
      this.init();
   }
   
   /**
    * The fields are assigned before init because init reads them once, and nothing updates the
    * views afterwards.
    */
   public CompTutorial(Context context, String title, String description, int imgRes){
      super(context);
      
      this.mTitle = title;
      this.mDescription = description;
      this.mImageRes = imgRes;
      this.init();
   }

   private void init() {

      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.comp_tutorial, this, true);
      ViewUtils.inject(this, view);
      
      mTitleTxt.setText(mTitle);
      // Both labels are set to white in code, which overrides any colour given in the layout.
      mTitleTxt.setTextColor(getResources().getColor(R.color.default_white));
      mDescriptionTxt.setText(mDescription);
      mDescriptionTxt.setTextColor(getResources().getColor(R.color.default_white));
      mTutorialImg.setImageResource(mImageRes);
   }
}
