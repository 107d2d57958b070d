/*
 * Lets the user edit a playlist's title, description, visibility and cover image, starting from a
 * PlaylistInfo passed in the fragment arguments. onGetBundle reads the playlist, and
 * onCreateContentView injects the views before init and initView copy the playlist into the edit
 * fields and the privacy row. A new cover comes from the gallery or the camera, then goes through
 * a crop activity that writes back into the same file URI, and ends in addPhoto. The Done button
 * sends the text and privacy edit first. Only after that succeeds does it upload any cropped
 * image, then close the popup and broadcast a page refresh.
 */
package com.zensavia.music.fragment.playList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.view.ZensaviaButton;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class EditInfoFragment extends ActionBarFragment {

    /**
     * Bundle key under which newInstance stores the serialized playlist and onGetBundle reads it
     * back.
     */
    protected static final String KEY_PLAYLIST_INFO = "KEY_PLAYLIST_INFO";


    /**
     * Request codes that let onActivityResult tell camera, gallery and crop results apart;
     * cropImageUri passes PHOTO_REQUEST_CROP so the crop result returns here too.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CROP = 3;

    /**
     * Created anew each time a photo source is chosen; the camera writes into it, a gallery pick
     * is copied into it, and the crop overwrites it in place.
     */
    private Uri mPhotoUri;
    /**
     * Set only by addPhoto after a successful crop; while null, the upload task sends nothing.
     */
    private String mUploadPhotoPath;
    /**
     * Output edge of the square crop in pixels, set in onCreateContentView before any crop can
     * start.
     */
    private int crop;

    private String mTitle;
    private String mAbout;
    /**
     * Current visibility choice: seeded by init from the playlist, changed by the privacy dialog,
     * and sent by editPlaylist on Done.
     */
    private Constants.PlaylistVisibility mPravicy;
    private PlaylistInfo mPlaylistInfo;

    /**
     * Set by the edit task's doOnSuccess; its doOnFinally reads it so the image upload runs only
     * after the text edit succeeded.
     */
    private boolean isUploadImageSuccess = false;

    /**
     * These view fields stay null until ViewUtils.inject runs in onCreateContentView.
     */
    @ViewInject(R.id.page_edit_info_cover)
    private ImageView mCover;
    @ViewInject(R.id.page_edit_info_edit)
    private ImageView mEditTV;
    @ViewInject(R.id.page_edit_info_title)
    private ZensaviaEditText mTitleEditTxt;
    @ViewInject(R.id.page_edit_info_about)
    private ZensaviaEditText mAboutEditTxt;
    @ViewInject(R.id.page_edit_info_pravicyCell)
    private RelativeLayout mPravicyCell;
    @ViewInject(R.id.page_edit_info_pravicy)
    private ZensaviaTextView mPravicyTxt;
    @ViewInject(R.id.page_edit_info_privacyIcon)
    private ImageView mPrivacyIcon;

    /**
     * Labels in the order private, followers-only, public; the privacy dialog's index and
     * setVisibility both rely on this order.
     */
    private String[] pravicyItems;
    
    /**
     * Use this factory: init dereferences mPlaylistInfo, so the fragment needs a playlist in its
     * arguments.
     */
    public static EditInfoFragment newInstance(PlaylistInfo playlistInfo) {
        EditInfoFragment fragment = new EditInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PLAYLIST_INFO, playlistInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        // Without arguments, mPlaylistInfo stays null, and init would throw when it reads the
        // playlist name.
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            mPlaylistInfo = (PlaylistInfo) mArgs.getSerializable(KEY_PLAYLIST_INFO);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_edit_info, null);
        setTitle(R.string.edit_info_title);
        // Injection must come before init, initView and initListener because they touch the
        // injected views. init must run before initView because setVisibility reads pravicyItems
        // and mPravicy.
        ViewUtils.inject(this, view);
        DisplayMetrics dm = new DisplayMetrics();
        getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Fixed square edge; cropImageUri sends it as outputX and outputY, so a crop asks for a
        // 500 x 500 image.
        crop = 500;
        init();
        initView();
        initListener();
        return view;
    }

    @Override
    protected View onCreateRightButton() {
        ZensaviaButton button = new ZensaviaButton(getActivity());
        button.setText(R.string.done);
        button.setTextColor(Color.WHITE);
        // With the background cleared, only the white text shows on the action bar.
        button.setBackground(null);
        button.setTextSize(14);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time and replace the values init loaded, so the
                // request carries what the user typed.
                mTitle = mTitleEditTxt.getText().toString();
                mAbout = mAboutEditTxt.getText().toString();
                updatePlaylistInfo();
            }
        });
        return button;
    }

    private void init() {
        pravicyItems = new String[] {
                getString(R.string.edit_info_private),
                getString(R.string.edit_info_followers_only),
                getString(R.string.edit_info_public)};
        // Maps the stored privacy code: 0 gives Private, 1 gives Public, 2 gives FollowersOnly.
        // For example, code 2 selects pravicyItems[1] in setVisibility. Any other code leaves
        // mPravicy null, and the privacy row keeps its layout default.
        mTitle = mPlaylistInfo.getPlaylistName();
        int privacy = mPlaylistInfo.getPrivacyType();
        if (privacy == 0) {
            mPravicy = Constants.PlaylistVisibility.Private;
        } else if (privacy == 1) {
            mPravicy = Constants.PlaylistVisibility.Public;
        } else if (privacy == 2) {
            mPravicy = Constants.PlaylistVisibility.FollowersOnly;
        }
        mAbout = mPlaylistInfo.getAbout();
    }

    private void initView() {
        // Cancels any display task already bound to mCover before requesting the playlist
        // thumbnail.
        ImageLoader.getInstance().cancelDisplayTask(mCover);
        ImageLoader.getInstance().displayImage(mPlaylistInfo.getThumbnailUrl(), mCover);
        setVisibility();
        // The text is taken from the playlist again, which holds the same values init copied into
        // mTitle and mAbout.
        if (mTitle != null) {
            mTitleEditTxt.setText(mPlaylistInfo.getPlaylistName());
        } else {
            mTitleEditTxt.setText(null);
        }
        if (mAbout != null) {
            mAboutEditTxt.setText(mPlaylistInfo.getAbout());
        } else {
            mAboutEditTxt.setText(null);
        }
    }

    private void initListener() {
        mEditTV.setOnClickListener(mOnClickListener);
        mPravicyCell.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves both the cover edit icon and the privacy cell, and tells them apart by
     * comparing view identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mEditTV) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setItems(
                                new String[] { getString(R.string.edit_info_photo_library),
                                        getString(R.string.edit_info_photo_take_photo) },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A fresh output URI is made for either choice. If it is
                                        // null, a storage message dialog appears and no activity
                                        // starts.
                                        mPhotoUri = ZensaviaUtils.getOutputMediaFileUri(Constants.IMAGE_CACHE_PATH);
                                        if (mPhotoUri == null) {
                                            ItemUtils.createDialog(getActivity(),
                                                    getString(R.string.sdcard_cap_no_enough_tip)).show();
                                        } else {
                                            switch (which) {
                                            case 0:
                                                // The gallery returns the picked image's URI in the
                                                // result Intent; onActivityResult copies that file
                                                // into mPhotoUri's file before cropping.
                                                Intent picturePicker = new Intent();
                                                picturePicker.setAction(Intent.ACTION_PICK);
                                                picturePicker.setType("image/*");
                                                startActivityForResult(picturePicker, PHOTO_REQUEST_GALLERY);
                                                break;
                                            case 1:
                                                // EXTRA_OUTPUT makes the camera save the full image
                                                // at mPhotoUri, so onActivityResult crops mPhotoUri
                                                // and ignores the returned data.
                                                Intent takePictureIntent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                                                startActivityForResult(takePictureIntent, PHOTO_REQUEST_TAKEPHOTO);
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, null).create();
                dlg.show();
            } else if (v == mPravicyCell) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setItems(
                                pravicyItems,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The index follows the pravicyItems order, so 1 means
                                        // FollowersOnly here. Each case updates the label and icon
                                        // at once, but nothing reaches the server until Done.
                                        switch (which) {
                                        case 0:
                                            mPravicy = Constants.PlaylistVisibility.Private;
                                            setVisibility();
                                            break;
                                        case 1:
                                            mPravicy = Constants.PlaylistVisibility.FollowersOnly;
                                            setVisibility();
                                            break;
                                        case 2:
                                            mPravicy = Constants.PlaylistVisibility.Public;
                                            setVisibility();
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, null).create();
                dlg.show();
            }
        }
    };

    /**
     * Shows the label and icon matching mPravicy; when mPravicy is null, both views stay as they
     * were.
     */
    public void setVisibility() {
        if (mPravicy == Constants.PlaylistVisibility.Private) {
            mPravicyTxt.setText(pravicyItems[0]);
            mPrivacyIcon.setImageResource(R.mipmap.create_playlist_privacy_private);
        } else if (mPravicy == Constants.PlaylistVisibility.FollowersOnly) {
            mPravicyTxt.setText(pravicyItems[1]);
            mPrivacyIcon.setImageResource(R.mipmap.create_playlist_privacy_followers_only);
        } else if (mPravicy == Constants.PlaylistVisibility.Public) {
            mPravicyTxt.setText(pravicyItems[2]);
            mPrivacyIcon.setImageResource(R.mipmap.create_playlist_privacy_public);
        }
    }

    private void updatePlaylistInfo() {
        // Sends the edited title, visibility and description for this playlist id off the UI
        // thread.
        ZensaviaAsyncTask<Void, Void, Void> updateTask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            @Override
            protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                getZensaviaApplication().getMainApiManager().getPlaylistApiManager().editPlaylist(mPlaylistInfo.getPlaylistId(), mTitle, mPravicy, mAbout);
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
                isUploadImageSuccess = true;
            }
            @Override
            protected void doOnFinally() {
                super.doOnFinally();
                // The upload is chained only when doOnSuccess ran, so a failed edit neither
                // uploads the image nor closes the popup from here.
                if (isUploadImageSuccess) {
                    uploadPlaylistImage();
                }
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, updateTask);
    }

    private void uploadPlaylistImage() {
        ZensaviaAsyncTask<Void, Void, Void> uploadTask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            @Override
            protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                // The image is uploaded only when a cropped file path exists on disk; otherwise
                // the task does nothing and still reaches doOnFinally.
                if (mUploadPhotoPath != null && FileUtil.isExistFile(mUploadPhotoPath)) {
                    getZensaviaApplication().getMainApiManager().getPlaylistApiManager().uploadPlaylistImage(mPlaylistInfo.getPlaylistId(), mUploadPhotoPath);
                }
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            }
            @Override
            protected boolean doOnException(Exception ex) {
                return true;
            }
            @Override
            protected void doOnFinally() {
                // Closes the popup and requests a page refresh whether or not a new image path
                // existed.
                getMainActivity().dismisPopupFragment();
                updatePlaylistPage();
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, uploadTask);
    }

    private void updatePlaylistPage() {
        // Sends a broadcast with action UPDATE_PAGE_DISPLAY_BROADCAST and no extras, so any
        // receiver registered for that action can redraw the playlist.
        Intent intent = new Intent();
        intent.setAction("UPDATE_PAGE_DISPLAY_BROADCAST");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera goes straight to crop, gallery copies into mPhotoUri and then crops, and crop
        // goes to addPhoto; each step reuses the same mPhotoUri file.
        switch (requestCode) {
        case PHOTO_REQUEST_TAKEPHOTO:
            if (resultCode == Activity.RESULT_OK && mPhotoUri != null) {
                cropImageUri(mPhotoUri, PHOTO_REQUEST_CROP);
            }
            break;
        case PHOTO_REQUEST_GALLERY:
            // data is null when the picker was cancelled
            if (data != null) {
                // The picked image is copied into the app's own file, so the crop reads and
                // overwrites that copy rather than the gallery original.
                String fromPath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), data.getData());
                String toPath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), mPhotoUri);
                FileUtil.copyFile(fromPath, toPath);
                cropImageUri(mPhotoUri, PHOTO_REQUEST_CROP);
            }
            break;
        case PHOTO_REQUEST_CROP:
            if (resultCode == Activity.RESULT_OK && mPhotoUri != null) {
                // The crop wrote its output to mPhotoUri, so that file is resolved to a path and
                // shown as the new cover.
                String path = ZensaviaUtils.convertImageUriToPath(getMainActivity(), mPhotoUri);
                addPhoto(path);
            }
            break;
        default:
            break;
        }
    }

    /**
     * The parameter requestCode is passed back to onActivityResult, while this.crop is
     * the output edge in pixels; with crop = 500 and a 1:1 aspect the result is 500 x 500.
     */
    private void cropImageUri(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The output goes to the same URI as the input, so the crop replaces the source file.
        // aspectX and aspectY of 1 keep the result square.
        intent.putExtra("output", uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", this.crop);
        intent.putExtra("outputY", this.crop);
        startActivityForResult(intent, requestCode);
    }

    private void addPhoto(String path) {
        // The path is stored for the upload that runs after Done; until then, the cover change is
        // only shown on screen.
        mUploadPhotoPath = path;
        // Decodes the whole cropped file; the crop requested crop x crop pixels, so the bitmap is
        // that small square.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        mCover.setImageBitmap(bmp);
    }

}
