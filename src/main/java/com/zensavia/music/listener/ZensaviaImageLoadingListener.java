/*
 * Shows placeholder images while a Universal Image Loader request runs and puts the loaded bitmap
 * into a given ImageView. Placeholders for start, failure and cancel are resource ids, and an id
 * of zero or less turns that placeholder off. Because the view is tagged with the requested URL, a
 * finished load is only shown if the view still holds that same URL. Every callback passes on to
 * the superclass after its own work.
 */
package com.zensavia.music.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zensavia.music.utils.ZensaviaUtils;

public class ZensaviaImageLoadingListener extends SimpleImageLoadingListener {

    /**
     * The target view is held directly and updated in each callback; the View argument given by
     * the loader is not used.
     */
    private ImageView imageView;
    private int startedImgRes;
    private int failedImgRes;
    private int cancelledImgRes;
    private boolean isRoundedCorner;
    /**
     * Kept to compare against the view's tag when loading completes.
     */
    private String mImageUrl;

    public ZensaviaImageLoadingListener(ImageView imgView, int startedImageRes, int failedImageRes,
                                       int cancelledImageRes, boolean isRoundedCorner, String imageUrl) {
        mImageUrl = imageUrl;
        imageView = imgView;
        // Tagging here means a newer listener made for the same view overwrites the tag, which
        // lets an older request's result be told apart and dropped.
        imageView.setTag(imageUrl);
        startedImgRes = startedImageRes;
        failedImgRes = failedImageRes;
        cancelledImgRes = cancelledImageRes;
        this.isRoundedCorner = isRoundedCorner;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Resource ids are positive, so passing 0 means "keep whatever the view shows now".
        if (startedImgRes > 0) {
            imageView.setImageResource(startedImgRes);
        }
        super.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (failedImgRes > 0) {
            imageView.setImageResource(failedImgRes);
        }
        super.onLoadingFailed(imageUri, view, failReason);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        String imageUrl = (String) imageView.getTag();
        // The bitmap is applied only if the view's tag still equals this listener's URL and a
        // bitmap exists; for example, if the view was re-tagged for image B, a late result for
        // image A is skipped. The cancel and failure placeholders are not checked this way.
        if (imageUrl != null && mImageUrl != null && imageUrl.equals(mImageUrl) && loadedImage != null){
            Bitmap bm;
            if (isRoundedCorner) {
                // Rounding makes a new bitmap through ZensaviaUtils; the loaded one is used as it
                // is when rounding is off.
                bm = ZensaviaUtils.getRoundedCornerBitmap(loadedImage);
            } else{
                bm = loadedImage;
            }
            imageView.setImageBitmap(bm);
        }
        super.onLoadingComplete(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (cancelledImgRes > 0) {
            imageView.setImageResource(cancelledImgRes);
        }
        super.onLoadingCancelled(imageUri, view);
    }
}
