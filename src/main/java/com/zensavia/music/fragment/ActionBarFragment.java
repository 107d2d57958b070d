/*
 * Builds a page made of a top bar and a content frame that subclasses fill through
 * onCreateContentView. The top bar has a left button slot, a title, a subtitle, a right button
 * slot and a background image. onCreateView inflates the shared layout and injects the bar views
 * into a private holder. It then asks the subclass for the content, the left button and the right
 * button. When no left button is supplied, it falls back to a back or close button, chosen from
 * the navigation stack depth or the KEY_MODE argument. The protected setters all work through that
 * holder, so they only work once onCreateView has run.
 */
package com.zensavia.music.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

/**
 * ActionBar base class
 * The subclass provides the ability to use the common interfaces, inherited from it we can easily take into account the
 * consistency of the risk of different page style changes can be flexibly to extend the style of various different needs
 */
public abstract class ActionBarFragment extends ZensaviaFragment {
    /**
     * Each page of the need to display the different types of background pictures
     * @param bitmap
     */
    protected void setBackgroundImageToRootView(Bitmap bitmap) {
        // The null checks make this do nothing when it is called before the view exists or when
        // the layout has no background image view.
        if (mViewHolder != null && mViewHolder.bgImg != null) {
            mViewHolder.bgImg.setImageBitmap(bitmap);
        }
    }


    /**
     * The values are compared as strings with the KEY_MODE argument in createBackButton; only
     * Popup changes behaviour, and any other or absent value gives no close button.
     */
    public enum Mode {
        Main("Main"), Popup("Popup");

        private final String value;

        public String getValue() {
            return value;
        }

        Mode(String value) {
            this.value = value;
        }
    }

    /**
     * Argument key read by createBackButton; whoever creates the page stores a Mode value string
     * under it.
     */
    public static final String KEY_MODE = "ACTION_BAR_KEY_MODE";
    /**
     * A new holder is created in every onCreateView call and the field is null before the first
     * call, so the other setters would throw a NullPointerException if called earlier.
     */
    private ViewHolder mViewHolder;

    /**
     * The container passed in is the content frame, and the caller adds the returned view to it,
     * so the view must not already have a parent or addView throws.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.page_with_actionbar, container, false);
        // Fills the holder's @ViewInject fields from the ids in the inflated layout; this must
        // come before any use of the holder.
        ViewUtils.inject(mViewHolder, view);

        View child = onCreateContentView(inflater, mViewHolder.mContentViewLy, savedInstanceState);
        mViewHolder.mContentViewLy.addView(child);

        mViewHolder.mLeftBtnHolder.removeAllViews();
        // A subclass override takes priority; the default back or close logic runs only when it
        // returns null, and if that also returns null the slot stays empty.
        View leftButton = onCreateLeftButton();
        if (leftButton == null) {
            leftButton = createBackButton();
        }
        if (leftButton != null) {
            mViewHolder.mLeftBtnHolder.addView(leftButton);
        }

        reflashRightButton();

        // Setting a TextView as selected is what lets marquee ellipsizing scroll.
        mViewHolder.mTitleTxtV.setSelected(true);

        return view;

    }

    /**
     * Can be called again later to rebuild the right slot; it asks onCreateRightButton afresh each
     * time. The listener placed on the slot forwards a tap anywhere in the slot to the button
     * inside it, which widens the touch area.
     */
    protected void reflashRightButton() {
        mViewHolder.mRightBtnHolder.removeAllViews();
        View rightButton = onCreateRightButton();
        if (rightButton != null) {
            mViewHolder.mRightBtnHolder.addView(rightButton);

            mViewHolder.mRightBtnHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first child is forwarded, and only if it has its own listener, so a
                    // button without a listener ignores taps.
                    if (((ViewGroup) v).getChildCount() > 0) {
                        View view = ((ViewGroup) v).getChildAt(0);
                        if (view.hasOnClickListeners()) {
                            view.callOnClick();
                        }
                    }
                }
            });
        }
    }

    protected void setTitle(String title) {
        mViewHolder.mTitleTxtV.setText(title);
    }

    protected void setTitle(int titleRes) {
        mViewHolder.mTitleTxtV.setText(titleRes);
    }

    protected void setSubTitle(String subTitle) {
        // A null or empty string hides the subtitle instead of leaving a blank line.
        if (subTitle == null || "".equals(subTitle)) {
            mViewHolder.mSubTitleTxtV.setVisibility(View.GONE);
        } else {
            mViewHolder.mSubTitleTxtV.setText(subTitle);
            mViewHolder.mSubTitleTxtV.setVisibility(View.VISIBLE);
        }
    }

    protected void showSubTitleArrowIcon() {
        mViewHolder.mSubTitleTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.general_btn_arrow), null);
    }

    /**
     * Unlike the String overload, this does not change visibility, so a subtitle hidden earlier
     * stays hidden.
     */
    protected void setSubTitle(int subTitleRes) {
        mViewHolder.mSubTitleTxtV.setText(subTitleRes);
    }

    protected void setTitleOnClickListener(View.OnClickListener onClickListener) {
        // The listener is attached to the subtitle view.
        mViewHolder.mSubTitleTxtV.setOnClickListener(onClickListener);
    }

    protected void setActionBarHidden(boolean hidden) {
        if (hidden) {
            mViewHolder.mActionBarHolder.setVisibility(View.GONE);
        } else {
            mViewHolder.mActionBarHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is chosen in this order: a back arrow if the enclosing navigation stack holds
     * more than one page, else a close icon if the arguments mark the page as Popup, else null.
     * For example, a root page (depth 1) opened with Mode.Popup gets the close icon.
     */
    protected View createBackButton() {
        boolean showBackButton;
        if (getNavigationFragment() != null) {
            showBackButton = getNavigationFragment().getChildCount() > 1;
        } else {
            showBackButton = false;
        }

        if (showBackButton) {
            // Converts 10 dp to pixels for this device, so the padding around the icon is the same
            // physical size on every screen.
            int padding = DeviceUtils.dip2px(getActivity(), 10);
            ImageView leftBtn = new ImageView(getActivity());
            leftBtn.setImageResource(R.mipmap.registration_btn_back);
            leftBtn.setPadding(padding, padding, padding, padding);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getNavigationFragment().popFragment();
                }
            });
            return leftBtn;
        }

        if (null == getArguments())
            return null;

        String mode = getArguments().getString(KEY_MODE);
        if (Mode.Popup.getValue().equals(mode)) {
            int padding = DeviceUtils.dip2px(getActivity(), 10);
            ImageView leftBtn = new ImageView(getActivity());
            leftBtn.setImageResource(R.mipmap.general_btn_close);
            leftBtn.setPadding(padding, padding, padding, padding);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().dismisPopupFragment();
                }
            });
            return leftBtn;
        }

        return null;
    }

    protected View onCreateLeftButton() {
        return null;
    }

    protected View onCreateRightButton() {
        return null;
    }

    /**
     * Valid only after onCreateView has filled the holder.
     */
    protected ViewGroup getRootView() {
        return mViewHolder.mRootView;
    }

    /**
     * Each field is bound to a layout id through ViewInject; an id missing from the layout leaves
     * its field null.
     */
    private class ViewHolder {
        @ViewInject(R.id.PageWithActionBar_mRootView)
        ViewGroup mRootView;
        @ViewInject(R.id.PageActionBar_mActionBarHolder)
        ViewGroup mActionBarHolder;
        @ViewInject(R.id.PageActionBar_mLeftBtnHolder)
        ViewGroup mLeftBtnHolder;
        @ViewInject(R.id.PageActionBar_mRightBtnHolder)
        ViewGroup mRightBtnHolder;
        @ViewInject(R.id.PageActionBar_mTitleTxtV)
        ZensaviaTextView mTitleTxtV;
        @ViewInject(R.id.PageActionBar_mSubTitleTxtV)
        ZensaviaTextView mSubTitleTxtV;
        @ViewInject(R.id.PageActionBar_mContentViewLy)
        FrameLayout mContentViewLy;
        @ViewInject(R.id.PageActionBar_bgImg)
        ImageView bgImg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
