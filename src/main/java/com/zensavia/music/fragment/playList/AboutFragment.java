/*
 * Shows an about page made of one remote image and a block of text. newInstance packs both strings
 * into the fragment arguments, and onGetBundle copies them into mImageUrl and mAboutTxt.
 * onCreateContentView inflates the layout, binds the annotated views, sets the title and then
 * calls initView, which reads those fields to size the image, start its load and fill the text.
 */
package com.zensavia.music.fragment.playList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

/**
 * Page About
 */
public class AboutFragment extends ActionBarFragment {

    @ViewInject(R.id.PageAbout_mContentImg)
    private ImageView mContentImg;

    @ViewInject(R.id.PageAbout_mContentTxt)
    private TextView mContentTxt;

    private static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    private static final String KEY_ABOUT_TXT = "KEY_ABOUT_TXT";

    private String mImageUrl;
    private String mAboutTxt;

    /**
     * Create an instance of AboutFragment
     *
     * @param imgUrl    image url
     * @param aboutTxt  about text
     * @return          AboutFragment instance
     */
    public static AboutFragment newInstance(String imgUrl, String aboutTxt) {
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        // Both values travel in the arguments bundle, so they are read back by key in onGetBundle.
        bundle.putString(KEY_IMAGE_URL, imgUrl);
        bundle.putString(KEY_ABOUT_TXT, aboutTxt);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstance) {
        super.onGetBundle(savedInstance);
        Bundle bundle = getArguments();
        // Without arguments, both fields stay null.
        if(bundle != null) {
            mImageUrl = bundle.getString(KEY_IMAGE_URL);
            mAboutTxt = bundle.getString(KEY_ABOUT_TXT);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.page_about, null);
        // Binding must come before initView, because initView uses mContentImg and mContentTxt,
        // which are only set by this injection.
        ViewUtils.inject(this, fragmentView);

        setTitle(R.string.about);
        initView();

        return fragmentView;
    }

    private void initView() {
        float screenWidth = DeviceUtils.getScreenWidth(getActivity());
        float fullHeight = 640;
        float fullWidth = 640;
        // The 640 by 640 ratio makes the height equal the width; for example, a screen width of
        // 1080 gives a 1080 by 1080 image.
        float height = screenWidth * fullHeight / fullWidth;
        ViewGroup.LayoutParams params = mContentImg.getLayoutParams();
        params.width = (int) screenWidth;
        params.height = (int) height;
        mContentImg.setLayoutParams(params);

        ImageLoader.getInstance().displayImage(mImageUrl, mContentImg);

        mContentTxt.setText(mAboutTxt);
    }

}
