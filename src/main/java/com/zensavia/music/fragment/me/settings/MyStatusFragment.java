/*
 * Edits the signed-in user's status text in one input cell prefilled from the stored user. The
 * send button calls updateMeInfo, which rejects an empty value. Otherwise it starts a background
 * task that sends the status with the user's existing name to the me API's editMeInfo, then stores
 * the new status on the application's user. The isSending flag, shared by the tap handler and the
 * task, makes taps ignored while a request is pending, and a successful save closes the popup
 * page.
 */
package com.zensavia.music.fragment.me.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompSettingInputCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class MyStatusFragment extends ActionBarFragment {
	@ViewInject(R.id.PageMyStatus_mMyStatusCell)
	private CompSettingInputCell mMyStatusCell;

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			updateMeInfo();
		}
	};

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_my_status, null);
		ViewUtils.inject(this, view);

		ZensaviaUser user = getZensaviaApplication().getZensaviaUser();

		mMyStatusCell.setCellHint(getString(R.string.my_status));
		// Shows the status currently held on the stored user, so sending unchanged text submits
		// the same value again.
		mMyStatusCell.setValue(user.getStatus());
		mMyStatusCell.showClearButton(true);

		setTitle(R.string.my_status);
		return view;
	}

	@Override
	protected View onCreateRightButton() {
		ZensaviaTextView rightButton = new ZensaviaTextView(getActivity());
		rightButton.setText(R.string.comment_send);
		rightButton.setTextColor(Color.WHITE);
		rightButton.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
		rightButton.setOnClickListener(mOnClickListener);
		return rightButton;
	}

	private boolean isSending = false;

	private void updateMeInfo() {
		// check in progress
		if (isSending) {
			return;
		}
		// Set before validation so that a quick second tap returns at once; the empty branch
		// resets it directly and the task resets it in doOnFinally.
		isSending = true;

		final String myStatus = mMyStatusCell.getValue();
		if (StringUtils.isEmpty(myStatus)) {
			ItemUtils.createDialog(getActivity(),
					getString(R.string.fill_in_required)).show();
			isSending = false;
		} else {
			ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(
					getActivity()) {

				@Override
				protected Void doInBackground(Void aVoid)
						throws ConnectionException, InvalidNetworkException,
						ResponseErrorException {

					ZensaviaUser user = getZensaviaApplication()
							.getZensaviaUser();

					// Sends the name back unchanged because editMeInfo takes both fields; only the
					// status is new.
					getZensaviaApplication().getMainApiManager().getMeApiManager().editMeInfo(user.getName(), myStatus);

					// save user payload
					user.setStatus(myStatus);
					// Reached only if editMeInfo returned without throwing, so a failed request
					// leaves the locally stored status as it was.
					getZensaviaApplication().setZensaviaUser(user);

					return null;
				}

				@Override
				protected void doOnSuccess(Void aVoid) {
					getMainActivity().dismisPopupFragment();
				}

				@Override
				protected void doOnFinally() {
					super.doOnFinally();
					isSending = false;
				}
			};
			ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
		}

	}
}
