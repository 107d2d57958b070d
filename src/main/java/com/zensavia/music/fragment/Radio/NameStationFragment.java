/*
 * Drives a popup screen where the user names a custom radio station and attaches a square photo,
 * either creating a new station from criteria ids or renaming, re-imaging or deleting an existing
 * one. newInstance packs the arguments, onGetBundle reads them back before the view is built, and
 * initView fills the name field and bottom button from them. A photo goes from gallery or camera
 * through the system crop activity into the file behind mPhotoUri, and its path is kept in
 * mUploadPhotoPath. Create and edit requests run as chained async tasks that upload the photo once
 * the station request succeeds and then close the popup.
 */
package com.zensavia.music.fragment.Radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.Constants;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.manager.radio.RadioApiManager;
import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.CreateUserDefinedRadioResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaButton;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.musice.R;

import java.io.File;
import java.io.FileNotFoundException;

public class NameStationFragment extends ActionBarFragment {

	/**
	 * Request codes that onActivityResult switches on: camera gives 1, gallery gives 2, and both
	 * then lead to a crop request with 3.
	 */
	private static final int PHOTO_REQUEST_CROP = 3;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;

	// 创建 create 新增 edit修改
	protected static final String KEY_MODE = "KEY_MODE";
	// edit模式 中的选择的某个电台的对象
	protected static final String KEY_RADIO = "KEY_RADIO";
	/**
	 * Argument key for the criteria ids; onGetBundle reads it only in CREATE mode.
	 */
	public static final String KEY_CRITERIA_IDS = "KEY_CRITERIA_IDS";

	/**
	 * Optional callback fired from onDestroy; it stays null unless setOnPageDestroyListener was
	 * called.
	 */
	private PageDestroyListener mPageDestroyListener;

	@ViewInject(R.id.page_name_station_editText)
	private ZensaviaEditText mEditText;

	@ViewInject(R.id.page_name_station_doneOrRemoveBtn)
	private ZensaviaButton mDoneOrRemoveBtn;

	@ViewInject(R.id.page_name_station_stationImg)
	private ImageView mStationImg;

	// create or edit
	private int nameStationMode;

	/**
	 * Sent with the create request; onGetBundle overwrites it with the bundle value, which is null
	 * when newInstance was given null ids.
	 */
	private String criteriaIds = "";

	/**
	 * Cache file URI made fresh each time the user picks a source; the camera writes here, a
	 * gallery pick is copied here, and the crop writes its result back here.
	 */
	private Uri mPhotoUri;
	/**
	 * Set only after a crop succeeds, so null means no photo was chosen; create refuses to run
	 * without it and edit uploads only when it is set.
	 */
	private String mUploadPhotoPath;
	/**
	 * Set only outside CREATE mode; initView, the done button and delete all dereference it in
	 * that mode.
	 */
	private Radio selectRadio;

	/**
	 * Side length in pixels of the square crop output, set in onCreateContentView.
	 */
	private int crop;

	/**
	 * criteriaIds and radio are optional and simply left out of the bundle when null, but
	 * nameStationMode must not be null because getValue is called on it.
	 */
	public static NameStationFragment newInstance(String criteriaIds, NameStationMode nameStationMode, boolean isPopup,
	                                              Radio radio) {
		NameStationFragment nameStationFragment = new NameStationFragment();
		Bundle bundle = new Bundle();
		if (criteriaIds != null) {
			bundle.putString(KEY_CRITERIA_IDS, criteriaIds);
		}

		if (isPopup) {
			bundle.putString("ACTION_BAR_KEY_MODE", Mode.Popup.getValue());
		}
		if (radio != null) {
			bundle.putSerializable(KEY_RADIO, radio);
		}
		bundle.putInt(KEY_MODE, nameStationMode.getValue());
		nameStationFragment.setArguments(bundle);
		return nameStationFragment;
	}

	@Override
	protected void onGetBundle(Bundle savedInstance) {
		super.onGetBundle(savedInstance);
		// With no arguments the mode stays 0, which equals CREATE's value, so the screen behaves
		// as create.
		Bundle b = getArguments();
		if (b != null) {
			this.nameStationMode = b.getInt(KEY_MODE);
			// Any mode value other than CREATE's 0 is treated as edit and reads the radio.
			if (this.nameStationMode == NameStationMode.CREATE.getValue()) {
				this.criteriaIds = b.getString(KEY_CRITERIA_IDS);
			} else {
				this.selectRadio = (Radio) b.getSerializable(KEY_RADIO);
			}
		}

	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.page_name_station, null);
		ViewUtils.inject(this, view);

		DisplayMetrics dm = new DisplayMetrics();
		this.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// With 500 the crop intent asks for a 500 by 500 output image.
		this.crop = 500;

		initView();

		return view;
	}

	private void initView() {
		if (this.nameStationMode == NameStationMode.CREATE.getValue()) {
			this.mEditText.setText("");
		} else {
			// In edit mode the bottom button becomes a delete button and the current name and
			// avatar are shown.
			this.mEditText.setText(this.selectRadio.getName());
			this.mDoneOrRemoveBtn.setText(this.getString(R.string.radio_delete_title));
			// 加载电台图片
			ImageLoader.getInstance().displayImage(selectRadio.getAvatarUrl(), mStationImg);
		}
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pan the window for the keyboard while this screen is visible; onPause switches back to
		// resize for other screens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 设置成如果遮挡布局，都得进行视图构造
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected View onCreateRightButton() {
		View rightView = null;
		// Only edit mode gets a custom Done button in the action bar; create mode keeps whatever
		// the base class supplies and uses the bottom button instead.
		if (this.nameStationMode == NameStationMode.EDIT.getValue()) {
			rightView = new ZensaviaButton(this.getActivity(), null, R.style.ShapeRegButton);
			ZensaviaButton donebtn = (ZensaviaButton) rightView;
			donebtn.setText(R.string.done);
			// 确定更改电台名字
			donebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DeviceUtils.hideInputKeyboard(NameStationFragment.this.getActivity());
					String channelName = NameStationFragment.this.mEditText.getText().toString().trim();
					// The name was trimmed first, so a name of only spaces counts as empty and
					// shows the missing-name dialog.
					if (StringUtils.isEmpty(channelName)) {
						ItemUtils.createDialog(NameStationFragment.this.getActivity(),
								NameStationFragment.this.getString(R.string.radio_error_missingName)).show();
					} else {
						updateInfo(selectRadio.getId(), channelName);
					}
				}
			});
		} else {
			rightView = super.onCreateRightButton();
		}
		return rightView;
	}

	@OnClick(R.id.page_name_station_doneOrRemoveBtn)
	private void doneOrRemoveBtnClick(View doneOrRemoveBtn) {
		DeviceUtils.hideInputKeyboard(NameStationFragment.this.getActivity());
		// The bottom button creates the station in CREATE mode and asks to confirm deletion in any
		// other mode.
		if (this.nameStationMode == NameStationMode.CREATE.getValue()) {
			String channelName = this.mEditText.getText().toString().trim();
			// 如果电台名字或照片为空，报错
			if (StringUtils.isEmpty(channelName)) {
				ItemUtils.createDialog(getActivity(), this.getString(R.string.radio_error_missingName)).show();
			} else if (StringUtils.isEmpty(this.mUploadPhotoPath)) {
				// A photo is required for create, and the name is checked first, so a missing name
				// is reported before a missing image.
				ItemUtils.createDialog(getActivity(), this.getString(R.string.radio_error_missingImage)).show();
			} else {
				this.createOwnStation(channelName);
			}
		} else {
			ItemUtils.createDialog(NameStationFragment.this.getActivity(),

			this.getString(R.string.confirm_to_delete_station),

			this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletion runs only on confirm; the cancel listener does nothing.
					NameStationFragment.this.removeRadioChannel(NameStationFragment.this.selectRadio.getId());
				}
			}, this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();

		}

	}

	@OnClick(R.id.page_name_station_stationImg)
	private void selectImgBtnClick(View selectImgBtn) {

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setItems(new String[] { getString(R.string.edit_info_photo_library),
						getString(R.string.edit_info_photo_take_photo) }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new target file is created before either source is opened; if that
						// fails the storage tip dialog is shown and no picker starts.
						mPhotoUri = ZensaviaUtils.getOutputMediaFileUri(Constants.IMAGE_CACHE_PATH);
						if (mPhotoUri != null) {
							switch (which) {
							case 0:
								// open photo gallery
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_PICK);
								intent.setType("image/*");

								startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
								break;
							case 1:
								// open camera
								Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full image straight into mPhotoUri, so the
								// returned intent data is not needed for this request.
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
								startActivityForResult(takePictureIntent, PHOTO_REQUEST_TAKEPHOTO);

								break;
							default:
								break;
							}
						} else {
							ItemUtils.createDialog(getActivity(), getString(R.string.sdcard_cap_no_enough_tip)).show();
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String picturePath = null;
		// Cancelled or failed results are ignored, leaving mUploadPhotoPath as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// come back from system camera
				if (mPhotoUri != null) {
					cropImageUri(mPhotoUri, PHOTO_REQUEST_CROP);
				}
				break;
			case PHOTO_REQUEST_GALLERY:
				// The picked image is copied into the file behind mPhotoUri so the crop below
				// overwrites the copy rather than the user's gallery file.
				picturePath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), data.getData());
				String newFilePath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), mPhotoUri);
				FileUtil.copyFile(picturePath, newFilePath);
				cropImageUri(mPhotoUri, PHOTO_REQUEST_CROP);
				break;
			case PHOTO_REQUEST_CROP:
				if (mPhotoUri != null) {
					// The crop activity wrote its output back into mPhotoUri, so that file now
					// holds the square image to upload.
					picturePath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), mPhotoUri);
					addPhoto(picturePath);
				}
				break;
			default:
				break;
			}
		}
	}

	// 调用系统裁剪，结果写回到同一个 uri
	private void cropImageUri(Uri uri, int requestCode) {

		// Asks the system crop activity for a 1:1 crop scaled to crop by crop pixels, with output
		// set to the same URI so the result replaces the input file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", this.crop);
		intent.putExtra("outputY", this.crop);

		startActivityForResult(intent, requestCode);
	}

	private void addPhoto(String picturePath) {
		mUploadPhotoPath = picturePath;

		// The file is decoded at full size; the crop step has already limited it to crop by crop
		// pixels.
		Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

		mStationImg.setImageBitmap(bitmap);

	}

	private void removeRadioChannel(final String radioId) {

		// Deletes the station on the server and closes the popup on success.
		ZensaviaAsyncTask<Void, Void, ApiResponse> task = new ZensaviaAsyncTask<Void, Void, ApiResponse>(this.getActivity()) {

			@Override
			protected ApiResponse doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {
				RadioApiManager api = getZensaviaApplication().getMainApiManager().getRadioApiManager();

				return api.removeRadioCustomization(radioId);
			}

			@Override
			protected void doOnSuccess(ApiResponse result) {
				/** 删除完成后，退出当前界面 */
				getMainActivity().dismisPopupFragment();
			}

		};
		// Tasks are registered with ZensaviaAsyncTaskManager under this fragment's hash code,
		// grouping every request this screen starts.
		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);

	}

	private void createOwnStation(final String channelName) {

		// 做创建并且上传图片的动作
		ZensaviaAsyncTask<Void, Void, CreateUserDefinedRadioResponse> createUserDefinedRadioTask = new ZensaviaAsyncTask<Void, Void, CreateUserDefinedRadioResponse>(
				NameStationFragment.this.getActivity()) {

			// These fields carry the create result from doOnSuccess to doOnFinally, where the
			// upload task is started.
			boolean isCreateSuccess = false;
			int radioId;

			@Override
			protected CreateUserDefinedRadioResponse doInBackground(Void params) throws ConnectionException,
					InvalidNetworkException, ResponseErrorException {

				RadioApiManager api = NameStationFragment.this.getZensaviaApplication().getMainApiManager()
						.getRadioApiManager();
				return api.createUserDefinedRadio(channelName, NameStationFragment.this.criteriaIds);

			}

			@Override
			protected void doOnSuccess(CreateUserDefinedRadioResponse result) {
				// 创建成功，做图片上传mUploadPhotoPath
				radioId = result.getData().getId();
				// Flags success so the upload starts in doOnFinally only after a successful
				// create; a failed create starts no upload and leaves the popup open.
				isCreateSuccess = true;

			}

			@Override
			protected void doOnFinally() {

				super.doOnFinally();
				if (isCreateSuccess) {
					// The upload uses the id returned for the new station, for example 42 from the
					// create response.
					uploadImage(this.radioId);

				}
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), createUserDefinedRadioTask);

	}

	private void uploadImage(final int radioId) {

		ZensaviaAsyncTask<Void, Void, ApiResponse> uploadImageTask = new ZensaviaAsyncTask<Void, Void, ApiResponse>(
				this.getActivity()) {

			@Override
			protected ApiResponse doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {

				// 只有照片选择后才可以进行上传
				if (mUploadPhotoPath != null) {
					File file = new File(mUploadPhotoPath);
					if (file.exists()) {
						try {
							RadioApiManager api = NameStationFragment.this.getZensaviaApplication().getMainApiManager()
									.getRadioApiManager();
							return api.uploadRadioChannelImage(radioId, file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				// Returns null without any request when no path was set, the file is missing, or
				// opening it throws FileNotFoundException.
				return null;

			}

			@Override
			protected void doOnSuccess(ApiResponse apiResponse) {

			}

			@Override
			protected boolean doOnException(Exception ex) {
				// 出现异常后页面同样在 doOnFinally 中关闭
				return true;
			}

			@Override
			protected void doOnFinally() {

				// Closes the popup whether the upload succeeded, failed or was skipped, which ends
				// both the create and the edit flow.
				NameStationFragment.this.getMainActivity().dismisPopupFragment();
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), uploadImageTask);
	}

	private void updateInfo(final String radioId, final String newName) {
		ZensaviaAsyncTask<Void, Void, ApiResponse> updateTask = new ZensaviaAsyncTask<Void, Void, ApiResponse>(this.getActivity()) {

			// Set in doOnSuccess and read in doOnFinally so the image upload is chained after the
			// rename step.
			boolean isNeedUploadImg = false;

			@Override
			protected ApiResponse doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {

				if (newName.equals(selectRadio.getName())) {
					//名字没有发生变化,不发做网络请求

					return null;

				} else {

					RadioApiManager api = getZensaviaApplication().getMainApiManager().getRadioApiManager();

					return api.updateRadioChannelInfo(radioId, newName);
				}
			}

			@Override
			protected void doOnSuccess(ApiResponse apiResponse) {
				// 如果图片需要修改
				if (mUploadPhotoPath != null) {
					// Upload is deferred to doOnFinally, and uploadImage then closes the popup
					// itself.
					isNeedUploadImg = true;
				} else {
					// 直接结束
					getMainActivity().dismisPopupFragment();
				}
			}

			@Override
			protected void doOnFinally() {

				super.doOnFinally();
				if (isNeedUploadImg) {
					// The station id is held as a string, for example "42", and parsed to 42 for
					// the upload; a non-numeric id would throw NumberFormatException.
					uploadImage(Integer.parseInt(radioId));
				}
			}
		};

		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), updateTask);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tells the listener, if one was set, that this page is being destroyed.
		if (mPageDestroyListener != null) {
			mPageDestroyListener.onPageDestroy();
		}
	}

	public void setOnPageDestroyListener(PageDestroyListener pageDestroyListener) {
		mPageDestroyListener = pageDestroyListener;
	}

	public interface PageDestroyListener {
		void onPageDestroy();
	}

	/**
	 * The int values 0 and 1 are what is stored under KEY_MODE and compared in onGetBundle,
	 * initView and the click handlers.
	 */
	public enum NameStationMode {
		CREATE(0), EDIT(1);
		private final int value;

		public int getValue() {
			return this.value;
		}

		private NameStationMode(int value) {
			this.value = value;
		}
	}

}
