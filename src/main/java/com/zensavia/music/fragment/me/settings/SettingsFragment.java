/*
 * Builds the settings screen as a pinned-section list whose rows come from an ordered list of
 * string tags built in onCreate. A nested adapter maps each tag to one of five cell types and
 * fills the cell from the current user and application state. A click listener routes the same
 * tags to sub-screens, web pages, the offline toggle or logout, and blocks many of them while the
 * user is offline. Tapping the profile image starts a chain of activity results: pick or capture a
 * photo into a cache file URI, crop it in place to a square, then upload it in the background and
 * refresh the list. Results arrive through the main activity's callback, which is registered when
 * the view is created and cleared when it is destroyed.
 */
package com.zensavia.music.fragment.me.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.component.CompFooterButtonCell;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompProfileCell;
import com.zensavia.music.component.CompSettingCell;
import com.zensavia.music.component.CompSettingsSwitchBtnCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ActionBarFragment implements MainActivity.ResultCallBack {
	/**
	 * Row tags: each string names one row of the list. Only equality between tags matters, because
	 * the adapter and the click listener compare them with equals. The row order comes from
	 * onCreate, not from the order of these declarations.
	 */
	private final static String SETTING_PROFILE = "SETTING_PROFILE"; // Profile
																		// Cell
	private final static String SETTING_OFFLINE_MODE = "SETTING_OFFLINE_MODE"; // Offline
																				// Mode
																				// Cell
	private final static String SETTING_ACCOUNT = "SETTING_ACCOUNT"; // Account
																		// Header
																		// Cell
	private final static String SETTING_GO_ONLINE_WITH = "SETTING_GO_ONLINE_WITH"; // Go
																					// Online
																					// With
																					// Cell
	private final static String SETTING_USER_NAME = "SETTING_USER_NAME"; // User
																			// Name
																			// Cell
	private final static String SETTING_MY_STATUS = "SETTING_MY_STATUS"; // My
																			// Status
																			// Cell
	private final static String SETTING_CHANGE_PASSWORD = "SETTING_CHANGE_PASSWORD"; // Change
																						// Password
																						// Cell
	private final static String SETTING_LINK_ACCOUNT = "SETTING_LINK_ACCOUNT"; // LINK Account
	/**
	 * Four tags (account, music, interface usage, about) are section headers; the adapter gives
	 * them the pinned module view type.
	 */
	private final static String SETTING_MUSIC = "SETTING_MUSIC"; // Music Header
																	// Cell
	private final static String SETTING_STORAGE_LIMIT = "SETTING_STORAGE_LIMIT"; // Storage
																					// Limit
	private final static String SETTING_MUSIC_QUALITY = "SETTING_MUSIC_QUALITY"; // Music
																					// Quality
	
	private final static String SETTING_INTERFACE_USAGE = "SETTING_INTERFACE_USAGE"; // Interface
																						// Usage
																						// Header
																						// Cell
	private final static String SETTING_RESET_SHORTCUT_PREFERENCE = "SETTING_RESET_SHORTCUT_PREFERENCE"; // Reset
																											// Shortcut
																											// Preference
	private final static String SETTING_HANDEDNESS = "SETTING_HANDEDNESS"; // Handedness
	/**
	 * The language row shows the application's chosen language, or the system default when none is
	 * set.
	 */
	private final static String SETTING_LANGUAGE = "SETTING_LANGUAGE"; // Language
	private final static String SETTING_SWITCH_APP = "SETTING_SWITCH_APP"; // Switch
																			// App
	private final static String SETTING_ABOUT = "SETTING_ABOUT"; // About Header
																	// Cell
	private final static String SETTING_VERSION = "SETTING_VERSION"; // Version
	/**
	 * Terms and privacy rows open web pages in a popup and are disabled while offline.
	 */
	private final static String SETTING_TERMS_AND_CONDITIONS = "SETTING_TERMS_AND_CONDITIONS"; // Terms
																								// And
																								// Conditions
	private final static String SETTING_PRIVACY_STATEMENT = "SETTING_PRIVACY_STATEMENT"; // Privacy
																						// Statement

	private final static String SETTING_LOGOUT = "SETTING_LOGOUT"; // Logout
																	// Cell

	@ViewInject(R.id.PageSettings_mListView)
	private PinnedSectionListView mListView;
	/**
	 * The row model, one tag per list position; getCount, getItemViewType, getView and the click
	 * listener all index into this list by position.
	 */
	private List<String> mDataList = new ArrayList<String>();
	/**
	 * Created in onCreateContentView; the upload task and the offline toggle call
	 * notifyDataSetChanged on it so the cells re-read user state.
	 */
	private SettingsAdapter mSettingsAdapter;
	/**
	 * Request codes for startActivityForResult on the host activity, matched in onResultCallBack;
	 * the three values must stay distinct from each other.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CROP = 3;// 结果
	/**
	 * File URI chosen when the photo dialog item is tapped; the camera writes to it, gallery picks
	 * are copied into it, and the crop overwrites it in place.
	 */
	private Uri mPhotoUri;
	/**
	 * Side length in pixels of the cropped avatar, set to 500 in onCreateContentView and passed as
	 * both outputX and outputY, so the result is 500 x 500.
	 */
	private int crop;
	
	/**
	 * Holds the profile cell whose image was last tapped.
	 */
	private CompProfileCell tempCompProfileCell;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getZensaviaApplication().getZensaviaUser();

		// The order of these adds is the order of rows on screen, with each header tag placed
		// before the rows of its section.
		mDataList = new ArrayList<String>();
		mDataList.add(SETTING_PROFILE);
		mDataList.add(SETTING_OFFLINE_MODE);

		mDataList.add(SETTING_GO_ONLINE_WITH);

		mDataList.add(SETTING_ACCOUNT);
		mDataList.add(SETTING_USER_NAME);
		mDataList.add(SETTING_MY_STATUS);
		mDataList.add(SETTING_CHANGE_PASSWORD);
		mDataList.add(SETTING_LINK_ACCOUNT);

		mDataList.add(SETTING_MUSIC);
		mDataList.add(SETTING_STORAGE_LIMIT);
		mDataList.add(SETTING_MUSIC_QUALITY);

		mDataList.add(SETTING_INTERFACE_USAGE);
		mDataList.add(SETTING_RESET_SHORTCUT_PREFERENCE);
		mDataList.add(SETTING_HANDEDNESS);
		mDataList.add(SETTING_LANGUAGE);

		mDataList.add(SETTING_SWITCH_APP);

		mDataList.add(SETTING_ABOUT);
		mDataList.add(SETTING_VERSION);
		mDataList.add(SETTING_TERMS_AND_CONDITIONS);
		mDataList.add(SETTING_PRIVACY_STATEMENT);
		mDataList.add(SETTING_LOGOUT);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Injection must run after inflation so the annotated list view field is bound before the
		// adapter is set below.
		View view = inflater.inflate(R.layout.page_settings, null);
		ViewUtils.inject(this, view);
		setTitle(R.string.settings);
		// Results from startActivityForResult go to the activity, which forwards them to
		// onResultCallBack while this registration is in place.
		getMainActivity().setOnResultCallBack(this);
		
		DisplayMetrics dm = new DisplayMetrics();  
		getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenWidth = dm.widthPixels;      
		int screenHeight = dm.heightPixels;    

		// Only crop is used from this setup; it feeds the crop intent's output size.
		crop = 500;
		
		mSettingsAdapter = new SettingsAdapter();
		mListView.setAdapter(mSettingsAdapter);
		// Clicks are handled by position into mDataList, since the adapter returns null items and
		// zero ids.
		mListView.setOnItemClickListener(mOnItemClickListener);
		return view;
	}

	@Override
	public void onResultCallBack(int requestCode, int resultCode, Intent data) {
		// Each case drives one step of the avatar chain: camera or gallery result leads to a crop
		// request, and a crop result leads to the upload.
		switch (requestCode) {

		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera wrote straight to mPhotoUri through EXTRA_OUTPUT, so that file is cropped
			// directly.
			if (resultCode == Activity.RESULT_OK && mPhotoUri != null)
				cropImageUri(mPhotoUri, PHOTO_REQUEST_CROP);
			// 启动裁剪程序
			break;
		case PHOTO_REQUEST_GALLERY:
			// A cancelled pick or a missing result intent ends the chain here without cropping.
			if (resultCode != Activity.RESULT_OK || data == null)
				break;
			// The picked image is copied to the cache file path behind mPhotoUri so the crop can
			// write its output over that same file.
			String filePath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), data.getData());
			String sdPath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), mPhotoUri);
			FileUtil.copyFile(filePath, sdPath);				
			cropImageUri(mPhotoUri, PHOTO_REQUEST_CROP);
			break;

		case PHOTO_REQUEST_CROP:
			// The crop overwrote the file at mPhotoUri, so its path is resolved again and
			// uploaded.
			if (resultCode == Activity.RESULT_OK && mPhotoUri != null) {
				// 功能：拍照，从相册剪切后接收剪切返回的结果
				String croppedPath = ZensaviaUtils.convertImageUriToPath(getMainActivity(), mPhotoUri);
				uploadImage(croppedPath);
			}
			break;
		}
	}

	// 裁剪图片
	private void cropImageUri(Uri uri, int requestCode) {
		// Requests a square crop: aspect 1 by 1 and an output of crop by crop pixels, with the
		// output extra pointing back at the input URI so the result replaces the source file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", uri);
		
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		
		// Started on the activity rather than the fragment, so the result comes back through
		// onResultCallBack with the same request code.
		getActivity().startActivityForResult(intent, requestCode);
	}
	/**
	 * A null path skips the upload entirely and leaves the list unchanged.
	 */
	private void uploadImage(final String photoPath) {
		if(photoPath!=null)
		{
			ZensaviaAsyncTask<Void, Void, ApiResponse> task = new ZensaviaAsyncTask<Void, Void, ApiResponse>(getActivity()) {

				@Override
				protected ApiResponse doInBackground(Void paramVoid) throws ConnectionException,
						InvalidNetworkException, ResponseErrorException {
					// Runs off the main thread; connection, network and response errors are
					// declared here and left to the task class to handle.
					ApiResponse resp = getZensaviaApplication().getMainApiManager().getMeApiManager()
							.uploadMeImage(photoPath);
					return resp;
				}

				@Override
				protected void doOnSuccess(ApiResponse paramT) {
					// Refreshes the list so the profile cell rebinds and reads the user's avatar
					// URL again.
					mSettingsAdapter.notifyDataSetChanged();
				}

				@Override
				protected void doOnFinally() {
				}

			};
			// The task is keyed by this fragment's hashCode in the task manager.
			ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
		}		
	}

	@Override
	public void onDestroyView() {
		// Cleared before the view goes away so activity results are no longer forwarded to this
		// fragment.
		getMainActivity().setOnResultCallBack(null);
		super.onDestroyView();
	}

	/**
	 * Maps each tag to a cell component and reuses a recycled view only when it is already of the
	 * matching class.
	 */
	private class SettingsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private static final int VIEW_TYPE_MODULE = 0;
		private static final int VIEW_TYPE_PROFILE = 1;
		private static final int VIEW_TYPE_SWITCH = 2;
		private static final int VIEW_TYPE_CELL = 3;
		private static final int VIEW_TYPE_LOGOUT = 4;

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only section headers stay pinned at the top while scrolling.
			return (viewType == VIEW_TYPE_MODULE);
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every view type value, 0 through 4, or the list's view recycling will mix
			// up cells.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			// Header tags resolve to the module type, which is also the starting value; tags not
			// named here fall through to the plain setting cell.
			int type = VIEW_TYPE_MODULE;
			String cellTag = mDataList.get(position);
			if (SETTING_PROFILE.equals(cellTag)) {
				type = VIEW_TYPE_PROFILE;
			} else if (SETTING_ACCOUNT.equals(cellTag)) {
				type = VIEW_TYPE_MODULE;
			} else if (SETTING_INTERFACE_USAGE.equals(cellTag)) {
				type = VIEW_TYPE_MODULE;
			} else if (SETTING_MUSIC.equals(cellTag)) {
				type = VIEW_TYPE_MODULE;
			} else if (SETTING_ABOUT.equals(cellTag)) {
				type = VIEW_TYPE_MODULE;
			} else if (SETTING_OFFLINE_MODE.equals(cellTag)) {
				type = VIEW_TYPE_SWITCH;
			} else if (SETTING_LOGOUT.equals(cellTag)) {
				type = VIEW_TYPE_LOGOUT;
			} else {
				type = VIEW_TYPE_CELL;
			}
			return type;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int paramInt) {
			// No item objects exist; callers use position with mDataList instead.
			return null;
		}

		@Override
		public long getItemId(int paramInt) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View cell = null;
			String cellTag = mDataList.get(position);
			if (SETTING_PROFILE.equals(cellTag)) {
				CompProfileCell profileCell;
				if (convertView != null && (convertView instanceof CompProfileCell)) {
					profileCell = (CompProfileCell) convertView;
				} else {
					profileCell = new CompProfileCell(getActivity());
				}
				// With no current user the image URL and listener are not set, so the
				// tap-to-change-photo chain cannot start.
				ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
				if (user != null) {
					profileCell.setProfileImageUrl(user.getAvatarURL());
					profileCell.setCompProfileCellListener(mCompProfileCellListener);
				}

				cell = profileCell;
			} else if (SETTING_OFFLINE_MODE.equals(cellTag)) {
				CompSettingsSwitchBtnCell switchBtnCell;
				if (convertView != null && (convertView instanceof CompSettingsSwitchBtnCell)) {
					switchBtnCell = (CompSettingsSwitchBtnCell) convertView;
				} else {
					switchBtnCell = new CompSettingsSwitchBtnCell(getActivity());
				}
				ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
				// The title is always set; the switch state follows the user's offline flag only
				// when a user exists.
				switchBtnCell.setCellTitle(getString(R.string.offline_mode));
				if (user != null) {
					switchBtnCell.setSwitchOn(user.isOffline());
				}
				cell = switchBtnCell;
			} else if (SETTING_ACCOUNT.equals(cellTag) || SETTING_MUSIC.equals(cellTag)
					|| SETTING_INTERFACE_USAGE.equals(cellTag) || SETTING_ABOUT.equals(cellTag)) {
				CompModuleHeader sectionView;
				if (convertView != null && (convertView instanceof CompModuleHeader)) {
					sectionView = (CompModuleHeader) convertView;
				} else {
					sectionView = new CompModuleHeader(getActivity());
				}
				// Header cells never show the more button, whichever section they title.
				sectionView.setMoreBtnHidden(true);
				if (SETTING_ACCOUNT.equals(cellTag)) {
					sectionView.setHeaderTitle(getString(R.string.account));
				} else if (SETTING_MUSIC.equals(cellTag)) {
					sectionView.setHeaderTitle(getString(R.string.music));
				} else if (SETTING_INTERFACE_USAGE.equals(cellTag)) {
					sectionView.setHeaderTitle(getString(R.string.interface_usage));
				} else if (SETTING_ABOUT.equals(cellTag)) {
					sectionView.setHeaderTitle(getString(R.string.about));
				}
				cell = sectionView;
			} else if (SETTING_LOGOUT.equals(cellTag)) {
				CompFooterButtonCell logoutCell;
				if (convertView != null && (convertView instanceof CompFooterButtonCell)) {
					logoutCell = (CompFooterButtonCell) convertView;
				} else {
					logoutCell = new CompFooterButtonCell(getActivity());
				}
				logoutCell.setCellTitle(getString(R.string.logout));
				cell = logoutCell;
			} else {
				CompSettingCell settingCell;
				if (convertView != null && (convertView instanceof CompSettingCell)) {
					settingCell = (CompSettingCell) convertView;
				} else {
					settingCell = new CompSettingCell(getActivity());
				}
				// Dimming is reset first because a recycled cell may have been dimmed for another
				// row; the rows below re-apply it while offline.
				settingCell.setDim(false);
				ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
				if(user != null)
				{
					if (SETTING_GO_ONLINE_WITH.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.settings_fieldname_goonline));
						settingCell.setMoreImgHidden(true);
						if (user.isOffline()) {
							// Shows the days remaining until the offline expiry date in the
							// left_days format; for example, a result of 3 is formatted into that
							// string as 3. While online the value is a dash.
							int leftDays = ZensaviaUtils.offlineDayLeft(user.getOfflineExpireDate());
							settingCell.setCellValue(getString(R.string.left_days, leftDays));
						} else {
							settingCell.setCellValue("-");
						}
					} else if (SETTING_USER_NAME.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.user_name));
						settingCell.setCellValue(user.getName());
						settingCell.setMoreImgHidden(false);
						if (user.isOffline()) {
							// The dimmed rows here mirror the click listener, which ignores the
							// same rows while offline; keep the two in step.
							settingCell.setDim(true);
						}
					} else if (SETTING_MY_STATUS.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.my_status));
						settingCell.setCellValue(user.getStatus());
						settingCell.setMoreImgHidden(false);
						if (user.isOffline()) {
							settingCell.setDim(true);
						}
					} else if (SETTING_CHANGE_PASSWORD.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.change_password));
						settingCell.setCellValue("");
						settingCell.setMoreImgHidden(false);
						if (user.isOffline()) {
							settingCell.setDim(true);
						}
					}
					else if (SETTING_LINK_ACCOUNT.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.settings_link_account));
						settingCell.setCellValue("");
						settingCell.setMoreImgHidden(false);
						if (user.isOffline()) {
							settingCell.setDim(true);
						}
					} else if (SETTING_STORAGE_LIMIT.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.storage_limit));
						settingCell.setCellValue(getString(R.string.storage_songs, user.getStorageLimit()));
						settingCell.setMoreImgHidden(false);
					} else if (SETTING_MUSIC_QUALITY.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.music_quality));
						settingCell.setMoreImgHidden(false);	
						
						// Extra quality takes precedence over high quality; standard is shown only
						// when neither flag is set.
						if (user.isEnableXQ()) {
							settingCell.setCellValue(getString(R.string.music_quality_extra));	
						}	
						else if (user.isEnableHQ()) {
							settingCell.setCellValue(getString(R.string.music_quality_high));	
						}	
						else {
							settingCell.setCellValue(getString(R.string.music_quality_standard));	
						}
												
					}
					
					else if (SETTING_RESET_SHORTCUT_PREFERENCE.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.reset_shortcut_preference));
						settingCell.setCellValue("");
						settingCell.setMoreImgHidden(false);

					} else if (SETTING_HANDEDNESS.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.handedness));
						// Shows left or right according to the user's handedness flag.
						boolean isLeft = user.isHandednessLeft();
						if (isLeft) {

							settingCell.setCellValue(getString(R.string.handedness_left));
						} else {

							settingCell.setCellValue(getString(R.string.handedness_right));

						}

					} else if (SETTING_LANGUAGE.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.language));
						settingCell.setMoreImgHidden(false);
						// A null language means no explicit choice, shown as the system default.
						Constants.Language lan =  getZensaviaApplication().getLanguage();
						if(lan!=null)
						{
							
							if(Constants.Language.en.equals(lan))
							{
								settingCell.setCellValue(getString(R.string.language_english));	
							}
							else if(Constants.Language.tc.equals(lan))
							{
								settingCell.setCellValue(getString(R.string.language_tranditional_chinese));	
							}
							else if(Constants.Language.sc.equals(lan))
							{
								settingCell.setCellValue(getString(R.string.language_simplified_chinese));	
							}
							
						}
						else
						{
							settingCell.setCellValue(getString(R.string.language_system_default));
						}
						
					} else if (SETTING_SWITCH_APP.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.switch_app));
						settingCell.setMoreImgHidden(false);
						settingCell.setCellValue("");
						if (user.isOffline()) {
							settingCell.setDim(true);
						}
					} else if (SETTING_VERSION.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.version));
						settingCell.setMoreImgHidden(true);
						// App Version Name
						String verName = null;
						try {
							// The version name is read from the package manager for this app; a
							// lookup failure or a null name both end as an empty value.
							PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
									getActivity().getPackageName(), 0);
							verName = pi.versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (verName == null) {
							verName = "";
						}
						settingCell.setCellValue(verName);
					} else if (SETTING_TERMS_AND_CONDITIONS.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.terms_conditions));
						settingCell.setMoreImgHidden(false);
						settingCell.setCellValue("");
						if (user.isOffline()) {
							settingCell.setDim(true);
						}
					} else if (SETTING_PRIVACY_STATEMENT.equals(cellTag)) {
						settingCell.setCellTitle(getString(R.string.privacy_statement));
						settingCell.setMoreImgHidden(false);
						settingCell.setCellValue("");
						if (user.isOffline()) {
							settingCell.setDim(true);
						}
					}
				}
				
				cell = settingCell;
			}
			return cell;
		}

	}

	/**
	 * Only the profile image tap does anything; the item click callback is empty.
	 */
	private CompProfileCell.CompProfileCellListener mCompProfileCellListener = new CompProfileCell.CompProfileCellListener() {			

		@Override
		public void onItemClick() {	

		}

		@Override
		public void onProfileImgClick(CompProfileCell compProfileCell) {			
			tempCompProfileCell = compProfileCell;				
			AlertDialog dlg = new AlertDialog.Builder(getActivity()).setItems(
					new String[] { getString(R.string.edit_info_photo_library),
							getString(R.string.edit_info_photo_take_photo) }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// 拍照或相册路径
							mPhotoUri = ZensaviaUtils.getOutputMediaFileUri(Constants.IMAGE_CACHE_PATH);
							if (mPhotoUri == null) {
								ItemUtils.createDialog(getActivity(), getString(R.string.sdcard_cap_no_enough_tip))
										.show();
								return;
							}

							switch (which) {
							// Item 0 is the photo library, item 1 the camera, matching the order
							// of the two dialog strings above.
							case 0:

								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_PICK);
								intent.setType("image/*");
								// 调用系统相册
								getActivity().startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
								break;
							case 1:
								Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
								// The camera saves its photo to mPhotoUri, so its result intent is
								// not needed in onResultCallBack.
								intent1.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
								getActivity().startActivityForResult(intent1, PHOTO_REQUEST_TAKEPHOTO);
								break;

							}
						}
					}).setNegativeButton(R.string.cancel, null).create();


			dlg.show();

		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The user is read on each click and is used without a null check, so these branches
			// assume someone is logged in.
			final String cellTag = mDataList.get(position);
			ZensaviaUser user = getZensaviaApplication().getZensaviaUser();

			if (SETTING_OFFLINE_MODE.equals(cellTag)) {
				// Going back online: playback stops, the list refreshes, then login runs again
				// with the stored email, password hash and login type value.
				if (user.isOffline()) {
					getZensaviaApplication().getPlayerController().stop();

					getZensaviaApplication().setZensaviaUser(user);
					// Refresh
					mSettingsAdapter.notifyDataSetChanged();
					login(user.getEmail(), user.getPasswordHash(), user.getLoginType().getValue(), true);
				} else {
					// Going offline: the flag is set and the expiry date is derived from the user
					// before anything else reads them.
					user.setIsOffline(true);

					user.setOfflineExpireDate(ZensaviaUtils.countOfflineExpireDate(user));

					// Stop playing and downloading before going offline
					getZensaviaApplication().getPlayerController().stop();
					// Playback and downloads are stopped before the stored user is updated and the
					// screen switches to offline mode.
					getZensaviaApplication().getDownloadManager().stopDownload();

					getZensaviaApplication().setZensaviaUser(user);
					// Refresh
					mSettingsAdapter.notifyDataSetChanged();

					// The activity enters offline mode and the main tab moves to the offline song
					// page.
					getMainActivity().toOfflineMode(true);
					
					getMainActivity().getMainTabFragment().toOfflineSongPage();

				}
			} else {
				if (SETTING_USER_NAME.equals(cellTag)) {
					if (!user.isOffline()) { // ! Disable Offline
						UsernameFragment changeNameFragment = new UsernameFragment();							
						getMainActivity().popupFragment(changeNameFragment);
					}
				} else if (SETTING_MY_STATUS.equals(cellTag)) {
					if (!user.isOffline()) { // ! Disable Offline
						MyStatusFragment myStatusFragment = new MyStatusFragment();
						getMainActivity().popupFragment(myStatusFragment);
					}
				} else if (SETTING_CHANGE_PASSWORD.equals(cellTag)) {
					// Only generic logins can change their password here; other login types show
					// the user's change-password message in a dialog instead.
					if (!user.isOffline()) { // ! Disable Offline
						// Check Login Type
						if (user.getLoginType() != Constants.LoginTypes.UserLoginGeneric) {
							ItemUtils.createDialog(getActivity(), user.getChangePwdMsg()).show();
						} else {
							ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
							getMainActivity().popupFragment(changePasswordFragment);
						}
					}
				} else if (SETTING_STORAGE_LIMIT.equals(cellTag)) {					
					StorageLimitFragment storageLimitFragment = new StorageLimitFragment();
					getNavigationFragment().pushFragment(storageLimitFragment);
				} else if (SETTING_MUSIC_QUALITY.equals(cellTag)) {
					MusicQualityFragment musicQualityFragment = new MusicQualityFragment();
					getNavigationFragment().pushFragment(musicQualityFragment);
				} else if (SETTING_RESET_SHORTCUT_PREFERENCE.equals(cellTag)) {
					// Reset shortcuts opens in its own navigation stack shown as a popup, while
					// storage, quality, handedness and language are pushed onto the current stack.
					ResetShortCutFragment shortcut = new ResetShortCutFragment();
					NavigationFragment navFragment = new NavigationFragment();
					navFragment.setRootFragment(shortcut);
					getMainActivity().popupFragment(navFragment);
				} else if (SETTING_HANDEDNESS.equals(cellTag)) {					
					HandednessFragment handednessFragment = new HandednessFragment();
					getNavigationFragment().pushFragment(handednessFragment);
				} else if (SETTING_LANGUAGE.equals(cellTag)) {		
					LanguageFragment languageFragment = new LanguageFragment();
					getNavigationFragment().pushFragment(languageFragment);
				} else if (SETTING_SWITCH_APP.equals(cellTag)) {
					// Switch app, terms, privacy and link account do nothing while offline,
					// matching their dimmed cells.
					if (!user.isOffline()) {
						ZensaviaUtils.goToSwitchApp(getMainActivity());
					}
				} else if (SETTING_TERMS_AND_CONDITIONS.equals(cellTag)) {					
					if (!user.isOffline()) {
						ZensaviaWebViewFragment wb  = ZensaviaWebViewFragment.newInstance(getString(R.string.terms_conditions),"http://api.music-service.example/v4/weblink/tnc/app");
						getMainActivity().popupFragment(wb);						
					}
				} else if (SETTING_PRIVACY_STATEMENT.equals(cellTag)) {
					if (!user.isOffline()) {						
						// The login type value is formatted into the privacy URL path, so the page
						// varies with how the user signed in.
						String url = String.format("http://api.music-service.example/v4/weblink/privacy/%1$s",
								user.getLoginType().getValue() );	
						Log.d("SETTINGS", url);
						ZensaviaWebViewFragment wb  = ZensaviaWebViewFragment.newInstance(getString(R.string.privacy_statement),url);
						getMainActivity().popupFragment(wb);							
					}
				} else if (SETTING_LOGOUT.equals(cellTag)) {
					// Logout is handed to the main activity and is allowed while offline.
					getMainActivity().logout();
				} else if (SETTING_LINK_ACCOUNT.equals(cellTag)) {	
					if (!user.isOffline()) {
						// The user's token is appended as a query parameter so the link-account
						// page receives it.
						String url = "https://member.music-service.example/webview_linkAccount.php?token=" + user.getToken();		
						ZensaviaWebViewFragment wb  = ZensaviaWebViewFragment.newInstance(getString(R.string.settings_link_account), url);
						
						getMainActivity().popupFragment(wb);
					}	
				}
			}
		}
	};
}
