/*
 * Password change page whose action bar has no back button view, because createBackButton returns
 * null, and a send button on the right. A tap runs updatePassword, which requires all three cells
 * to be filled and the two new entries to be equal, then calls the me API's changePassword in a
 * background task. On success the fragment logs in again with the stored user's email and the new
 * password. It registered itself as the login listener in onCreateContentView, so the
 * loginDidValidate callback is the step that closes the popup page.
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
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class ForceChangePasswordFragment extends ActionBarFragment implements ZensaviaFragment.OnLoginedListener {

    /**
     * The oldPassword: old password
     */
    @ViewInject(R.id.page_force_change_password_old_password)
    private CompSettingInputCell oldPassword;

    /**
     * The newPassword: new password
     */
    @ViewInject(R.id.page_force_change_password_new_password)
    private CompSettingInputCell newPassword;

    /**
     * The newPasswordComfirmation: new password comfirmation
     */
    @ViewInject(R.id.page_force_change_password_new_password_confirmation)
    private CompSettingInputCell newPasswordComfirmation;

    /**
     * On click listener
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            updatePassword();
        }
    };

    /**
     * On create content view
     * @param inflater The layout inflater
     * @param container container
     * @param savedInstanceState saved instance state
     * @return view
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then injected so the three cell fields are bound before they
        // are configured below.
        View view = inflater.inflate(R.layout.page_force_change_password, null);
        ViewUtils.inject(this, view);

        setTitle(R.string.change_password);

        // Uses its own hint strings, separate from the ordinary change-password page.
        oldPassword.setCellHint(getString(R.string.force_change_password_old_password));
        oldPassword.setPasswordMode(true);

        newPassword.setCellHint(getString(R.string.force_change_password_new_password));
        newPassword.setPasswordMode(true);

        newPasswordComfirmation.setCellHint(getString(R.string.force_change_password_new_password_confirmation));
        newPasswordComfirmation.setPasswordMode(true);

        // Registers this fragment as the receiver of loginDidValidate, which closes the page after
        // the re-login started in doOnSuccess.
        setOnLoginedListener(this);
        return view;
    }

    /**
     * On create right button
     * @return view
     */
    @Override
    protected View onCreateRightButton() {
        ZensaviaTextView rightButton = new ZensaviaTextView(getActivity());
        rightButton.setText(R.string.comment_send);
        rightButton.setTextColor(Color.WHITE);
        // Adds 10 dp of right padding, converted to pixels for the device density.
        rightButton.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
        rightButton.setOnClickListener(onClickListener);
        return rightButton;
    }

    /**
     * Create back button
     * @return Hide the back button
     */
    @Override
    protected View createBackButton() {
        return null;
    }

    /**
     * Update password
     */
    private void updatePassword() {
        // The local names shadow the cell fields, so the cells are reached through this; the final
        // strings are what the background task sends.
        final String oldPassword = this.oldPassword.getValue();
        final String newPassword = this.newPassword.getValue();
        String newPasswordConfirmation = this.newPasswordComfirmation.getValue();

        // Unlike ChangePasswordFragment, the old password is required here with no
        // temporary-password exception.
        if (StringUtils.isEmpty(oldPassword) ||
            StringUtils.isEmpty(newPassword) ||
            StringUtils.isEmpty(newPasswordConfirmation)) {

            ItemUtils.createDialog(getActivity(),
                    getString(R.string.fill_in_required)).show();

        } else if (!newPassword.equals(newPasswordConfirmation)) {
            // Compares the two new entries exactly and case-sensitively, so "Pass1" against
            // "pass1" shows this dialog.
            ItemUtils.createDialog(getActivity(),
                    getString(R.string.password_not_match)).show();
        } else {

            // Runs only after both checks pass; changePassword executes in doInBackground, and its
            // declared exceptions propagate out of it instead of being caught here.
            ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(
                    getActivity()) {
                @Override
                protected Void doInBackground(Void aVoid) throws ConnectionException,
                        InvalidNetworkException, ResponseErrorException {

                    getZensaviaApplication().getMainApiManager().getMeApiManager().changePassword(oldPassword, newPassword);
                    return null;
                }

                @Override
                protected void doOnSuccess(Void aVoid) {
                    // Logs in again using the stored user's email and the password just set; the
                    // outcome arrives in loginDidValidate.
                    login(getZensaviaApplication().getZensaviaUser().getEmail(), newPassword);
                }

                @Override
                protected void doOnFinally() {
                    // Only defers to the base class; this page keeps no in-progress state to
                    // reset.
                    super.doOnFinally();
                }

            };
            ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);

        }

    }

    @Override
    public void loginDidValidate(boolean loginDidValidate) {
        // Closes the popup page whichever value the login result carries; the flag is not
        // examined.
        getMainActivity().dismisPopupFragment();
    }

}
