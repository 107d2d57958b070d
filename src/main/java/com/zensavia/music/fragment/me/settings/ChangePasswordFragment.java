/*
 * Lets the signed-in user set a new password from three masked input cells and a send button in
 * the action bar. A tap runs updateMeInfo, which reads the cells and checks them locally. Only
 * when they pass does it start a background task that calls the me API's changePassword with the
 * old and new values. The isSending flag is shared between the tap handler and the task so that
 * taps are ignored while a request is pending, and a successful change closes the popup page.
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

/**
 * Edits the signed-in user's password. A user flagged with a temporary password gets no
 * old-password field, and the old-password empty check is skipped for them.
 */
public class ChangePasswordFragment extends ActionBarFragment {
	@ViewInject(R.id.PageChangePassword_mOldPasswordCell)
	private CompSettingInputCell mOldPasswordCell;

	@ViewInject(R.id.PageChangePassword_mNewPasswordCell)
	private CompSettingInputCell mNewPasswordCell;

	@ViewInject(R.id.PageChangePassword_mConfirmPasswordCell)
	private CompSettingInputCell mConfirmPasswordCell;

	/**
	 * Routes every tap on the send button, attached in onCreateRightButton, to updateMeInfo.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			updateMeInfo(); 
		}
	};

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_change_password, null);
		// Injection must run before the cells are configured below, otherwise the @ViewInject
		// fields are still null.
		ViewUtils.inject(this, view);

		ZensaviaUser user = getZensaviaApplication().getZensaviaUser();

		mOldPasswordCell.setCellHint(getString(R.string.old_password));
		mOldPasswordCell.setPasswordMode(true);
		mNewPasswordCell.setCellHint(getString(R.string.new_password));
		mNewPasswordCell.setPasswordMode(true);
		mConfirmPasswordCell.setCellHint(getString(R.string.confirm_password));
		mConfirmPasswordCell.setPasswordMode(true);

		// GONE also removes the cell's space from the layout, so such a user sees only the two
		// new-password cells.
		if (user.isSmcTmpPassword()) {
			mOldPasswordCell.setVisibility(View.GONE);
		}

		setTitle(R.string.change_password);
		return view;
	}

	@Override
	protected View onCreateRightButton() {
		ZensaviaTextView rightButton = new ZensaviaTextView(getActivity());
		rightButton.setText(R.string.comment_send);
		rightButton.setTextColor(Color.WHITE);
		// Only the right edge gets padding: 10 dp converted to pixels for the device density.
		rightButton.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
		rightButton.setOnClickListener(mOnClickListener);
		return rightButton;
	}

	/**
	 * Guards against double submission. It is set before validation and reset on each early
	 * rejection and again in the task's doOnFinally; a path that skipped the reset would leave
	 * every later tap ignored.
	 */
	private boolean isSending = false;

	private void updateMeInfo() {
		if (isSending) {
			return;
		}
		isSending = true;

		// Final locals let the anonymous task send exactly what was typed at tap time, even if the
		// cells change while the request is pending.
		final String oldPassword = mOldPasswordCell.getValue();
		final String newPassword = mNewPasswordCell.getValue();
		String confirmPassword = mConfirmPasswordCell.getValue();

		ZensaviaUser user = getZensaviaApplication().getZensaviaUser();

		// For a temporary-password user only the old-password part of the emptiness check is
		// skipped. The match check below still applies, and the old password is
		// sent as whatever the hidden cell holds.
		if ((!user.isSmcTmpPassword() && StringUtils.isEmpty(oldPassword))
				|| StringUtils.isEmpty(newPassword) || StringUtils
					.isEmpty(confirmPassword)) {
			ItemUtils.createDialog(getActivity(),
					getString(R.string.fill_in_required)).show();
			isSending = false;
		} else if (!newPassword.equals(confirmPassword)) {
			// The comparison is exact and case-sensitive, so "Secret1" against "secret1" shows
			// this mismatch dialog.
			ItemUtils.createDialog(getActivity(),
					getString(R.string.password_not_match)).show();
			isSending = false;
		} else {
			// Reached only with non-empty, matching new passwords; changePassword runs in
			// doInBackground, and its declared exceptions are thrown out of it rather than caught
			// here.
			ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(
					getActivity()) {

				@Override
				protected Void doInBackground(Void aVoid)
						throws ConnectionException, InvalidNetworkException,
						ResponseErrorException {
					getZensaviaApplication().getZensaviaUser();

					getZensaviaApplication().getMainApiManager().getMeApiManager().changePassword(oldPassword, newPassword);
					return null;
				}

				@Override
				protected void doOnSuccess(Void aVoid) {
					// Closes the page only after the server call returned without throwing.
					getMainActivity().dismisPopupFragment();
				}

				@Override
				protected void doOnFinally() {
					super.doOnFinally();
					// The guard is cleared here rather than in doOnSuccess, so clearing it does
					// not depend on the change succeeding.
					isSending = false;
				}
			};
			ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
		}

	}
}
