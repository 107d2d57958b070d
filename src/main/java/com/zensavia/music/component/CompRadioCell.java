/*
 * Renders a radio list cell with a background picture, avatar, name and buttons, and animates it
 * from two inputs supplied by a scrolling parent. setEffectRatio clamps a ratio to 0–1 and calls
 * updateLayout, which fades the dim overlay, avatar and buttons and shrinks the avatar. didScroll
 * turns changes in the cell's top position into a vertical shift of the background image. That
 * shift is bounded by limitedY, which is known only after setBackgroundImage has loaded a bitmap
 * and fixed the image height. Clicks on the root, edit and play views all go to one listener.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompRadioCell extends RelativeLayout{

    @ViewInject(R.id.CompRadioCell_mEditBtn)
    private ImageView mEditBtn;

    @ViewInject(R.id.CompRadioCell_mBackGroundImg)
    private ImageView mBackGroundImg;

    @ViewInject(R.id.CompRadioCell_mAvatarImg)
    private ImageView mAvatarImg;

    @ViewInject(R.id.CompRadioCell_mNameTxt)
    private TextView mNameTxt;

    @ViewInject(R.id.CompRadioCell_mBtnGroup)
    private View mBtnGroup;

    @ViewInject(R.id.CompRadioCell_mDimView)
    private View mDimView;

    @ViewInject(R.id.CompRadioCell_mPlayRadioBtn)
    private View mPlayRadio;

    @ViewInject(R.id.CompRadioCell_mRightView)
    private View mRightView;

    @ViewInject(R.id.CompRadioCell_mRootLayout)
    private LinearLayout mRootLayout;

    private static final float RADIO_PARALLAX_RATIO = 25;
    private float parallaxOffset;
    private float effectRatio = 1;
    private boolean isDoingAnim = false;
    private int initAvatarImgWidth;
    private int initBackgroundImgHeight;

    private CompRadioCellListener mCompRadioCellListener;
    public CompRadioCell(Context context) {
        super(context);

        init();
    }

    public CompRadioCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CompRadioCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init(){
        System.out.println("=================init");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_radio_cell, this, true);
        ViewUtils.inject(this, view);
        initView();
    }

    /**
     * Reads the avatar width declared in the inflated layout, before any resize. updateLayout
     * scales from this full size.
     */
    private void initView(){
        initAvatarImgWidth = mAvatarImg.getLayoutParams().width;

        // The overlay's colour is set once here, and updateLayout then varies the view's own alpha
        // on top of it.
        mDimView.setBackgroundColor(0xcc000000);
    }

    public void setBackgroundImage(final String imgUrl) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.mipmap.general_placeholder_bg_radio)
		.showImageOnFail(R.mipmap.general_placeholder_bg_radio)
		.showImageOnLoading(R.mipmap.general_placeholder_bg_radio)
		.build();
		
        ImageLoader.getInstance().displayImage(imgUrl, mBackGroundImg, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// Scale the background to a fixed height, keeping the bitmap's aspect ratio
				int imageHeight = DeviceUtils.dip2px(getContext(), 135);

				// Multiplying before dividing keeps integer precision. For example, an 800×400
				// bitmap with a 270 px target height gives 800*270/400 = 540 px wide.
				int imageWidth = bitmap.getWidth() * imageHeight / bitmap.getHeight();
				mBackGroundImg.getLayoutParams().width = imageWidth;
		        mBackGroundImg.getLayoutParams().height = imageHeight;
		        initBackgroundImgHeight = imageHeight;
		        // The background may slide up by its height minus 108 dp. At 135 dp that is 27 dp,
		        // for example 270 − 216 = 54 px at a 2x density. Until a load completes, limitedY
		        // stays 0.
		        limitedY = initBackgroundImgHeight - DeviceUtils.dip2px(getContext(), 108);
		        mBackGroundImg.requestLayout();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
    }

    public void setAvatarImage(String imgUrl) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.mipmap.general_placeholder_img_thumbnail_large)
                .showImageOnFail(R.mipmap.general_placeholder_img_thumbnail_large)
                .showImageOnLoading(R.mipmap.general_placeholder_img_thumbnail_large)
                .build();

        ImageLoader.getInstance().displayImage(imgUrl, mAvatarImg, options);
    }

    public void setName(String name) {
        mNameTxt.setText(name);
    }

    public void setEditBtnVisibility(boolean isVisibility){
        mEditBtn.setVisibility(isVisibility? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.CompRadioCell_mPlayRadioBtn})
    private void onPlayRadioButtonClick(View sender){
        if (mCompRadioCellListener!=null){
            mCompRadioCellListener.onPlayRadioButtonClick(this);
        }
    }

    @OnClick({R.id.CompRadioCell_mEditBtn})
    private void onEditButtonClick(View sender){
        if (mCompRadioCellListener!=null){
            mCompRadioCellListener.onEditButtonClick(this);
        }
    }

    @OnClick({R.id.CompRadioCell_mRootLayout})
    private void onItemClick(View sender){
        if (mCompRadioCellListener!=null){
            mCompRadioCellListener.onItemClick(this);
        }
    }

    public CompRadioCellListener getCompRadioCellListener() {
        return mCompRadioCellListener;
    }

    public void setCompRadioCellListener(CompRadioCellListener compRadioCellListener) {
        this.mCompRadioCellListener = compRadioCellListener;
    }

    /**
     * At effectRatio 1 the dim alpha is 0.7 and the controls are opaque. At 0 the dim alpha is 1.0
     * and the controls are transparent, and at 0.5 the dim alpha is 0.85. The play and edit
     * buttons are enabled only when their alpha is exactly 1, that is at ratio 1.
     */
    public void updateLayout(){
        mDimView.setAlpha((float) (0.7 + (1 - effectRatio) * 0.3));
        mAvatarImg.setAlpha(effectRatio);
        mPlayRadio.setAlpha(effectRatio);

        mPlayRadio.setEnabled(mPlayRadio.getAlpha() == 1);
        mEditBtn.setEnabled(mAvatarImg.getAlpha() == 1);
        mEditBtn.setAlpha(effectRatio);

        // The avatar stays square as it shrinks, for example a 200 px avatar becomes 100×100 at
        // ratio 0.5.
        int imgWidth = (int) (initAvatarImgWidth * effectRatio);
        setWidthAndHeight(mAvatarImg, imgWidth, imgWidth);
    }

    public void setParallaxOffset(float parallaxOffset) {
        if (this.parallaxOffset != parallaxOffset){
            this.parallaxOffset = parallaxOffset;
        }
    }

    /**
     * Out-of-range input is clamped before the layout is refreshed, so 1.3 becomes 1 and -0.2
     * becomes 0.
     */
    public void setEffectRatio(float effectRatio) {
        this.effectRatio = Math.max(Math.min(effectRatio, 1),0);

        updateLayout();
    }

    /**
     * Writes the layout params only when a size differs, which avoids a needless relayout. A value
     * of -1 for either dimension leaves that dimension unchanged.
     */
    private void setWidthAndHeight(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.height != height || lp. width != width) {
            if (width != -1) {
                lp.width = width;
            }
            if (height != -1) {
                lp.height = height;
            }

            view.setLayoutParams(lp);
        }

    }
    /**
     * Last observed top of this cell. It is null until the first didScroll call, and that call
     * only records it.
     */
    Integer top;
    /**
     * Accumulated background offset in pixels. It keeps accumulating even when it is outside the
     * range that gets applied.
     */
    float translationY = 0;
    float limitedY;
    // Moves the background image with the cell's scroll for a parallax effect
    public void didScroll(float speed){
        System.out.println("speed = " + speed);
        if(top==null){
            top = getTop();
        } else {
            int dy = getTop() - top;
            translationY += dy * speed * 0.2;
            top = getTop();
            if(translationY>= -limitedY && translationY<=0){
                System.out.println("translationY = " + translationY);
                ViewHelper.setTranslationY(mBackGroundImg, translationY);
            }
        }
    }
    /**
     * Each callback receives the cell, so one listener can serve many cells.
     */
    public interface CompRadioCellListener{
        void onItemClick(CompRadioCell compRadioCell);
        void onEditButtonClick(CompRadioCell compRadioCell);
        void onPlayRadioButtonClick(CompRadioCell compRadioCell);
    }
}
