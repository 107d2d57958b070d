/*
 * Binds an email-and-password account to the current Facebook login. The page shows the Facebook
 * email from facebookObject and the name from the current Facebook profile. It then sends the
 * typed email and password, together with the Facebook user id and access token, to
 * bindAccountWithFacebook on a background task. facebookObject must be set through
 * setFacebookObject before the view is created, because onCreateContentView and the task both read
 * it. On success, the returned user name, password hash and message open RegisterFinishFragment,
 * which also receives facebookObject; a ResponseErrorException shows its message in a dialog.
 */
package com.zensavia.music.fragment.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.RegisterInfo;
import com.zensavia.music.pojo.api.RegisterSuccessResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import org.json.JSONObject;

public class ConnectZensaviaFragment extends ActionBarFragment {

    @ViewInject(R.id.PageConnectZensavia_mRootLayout)
    private LinearLayout mRootLayout;

    @ViewInject(R.id.PageConnectZensavia_mFbEmail)
    private ZensaviaTextView mFbEmail;

    @ViewInject(R.id.PageConnectZensavia_mFbName)
    private ZensaviaTextView mFbName;

    @ViewInject(R.id.PageConnectZensavia_mEmailTxt)
    private ZensaviaEditText mEmailTxt;

    @ViewInject(R.id.PageConnectZensavia_mPasswordTxt)
    private ZensaviaEditText mPasswordTxt;

    @ViewInject(R.id.PageConnectZensavia_mForgotPassword)
    private ZensaviaTextView mForgotPassword;

    @ViewInject(R.id.PageConnectZensavia_mBottomMessage)
    private ZensaviaTextView mBottomMessage;

    @ViewInject(R.id.PageConnectZensavia_mTopLayout)
    private LinearLayout mTopLayout;

    /**
     * Facebook user data as JSON; only its email and id keys are read here, through optString,
     * which returns a default value instead of throwing when a key is missing.
     */
    private JSONObject facebookObject;

    public JSONObject getFacebookObject() {
        return facebookObject;
    }

    public void setFacebookObject(JSONObject facebookObject) {
        this.facebookObject = facebookObject;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_connect_zensavia, null);
        ViewUtils.inject(this, view);
        setTitle(R.string.connect_zensavia);

        mFbEmail.setText(facebookObject.optString("email"));

        // Reads the profile held by the Facebook SDK, so this page expects a Facebook login to
        // have loaded a profile before it is shown.
        Profile profile = Profile.getCurrentProfile();

        mFbName.setText(profile.getName());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every layout pass of the root layout, so the bottom message is re-evaluated
        // whenever the root's size changes. Example: with a screen height of 1920 the cutoff is
        // 1536, so a root height of 1200 hides the message and 1700 shows it.
        mRootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i("", "view.getHeight()  >>  " + view.getHeight());
                Log.i("", "DeviceUtils.getScreenHeight(getActivity())  >>  " + DeviceUtils.getScreenHeight(getActivity()));

                if (view.getHeight() < DeviceUtils.getScreenHeight(getActivity()) * 0.8) {
                    Log.i("", "in >>>");
                    mBottomMessage.setVisibility(View.GONE);
                } else {
                    mBottomMessage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.PageConnectZensavia_mLoginBtn)
    public void OnLoginBtnClick(View loginBtn) {

        // Read once at tap time and captured as finals, so the background task sends the values as
        // they were when the button was pressed.
        final String email = mEmailTxt.getText().toString();
        final String password = mPasswordTxt.getText().toString();

        // Email is checked first, so with both empty only the email prompt shows; the task starts
        // only when both fields are non-empty.
        if (StringUtils.isEmpty(email)) {
            AlertDialog dialog = ItemUtils.createDialog(getActivity(), getString(R.string.please_input_email));
            dialog.show();
        } else if (StringUtils.isEmpty(password)) {
            AlertDialog dialog = ItemUtils.createDialog(getActivity(), getString(R.string.please_input_password));
            dialog.show();
        } else {
            ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse> task = new ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse>(getActivity()) {

                @Override
                protected RegisterSuccessResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException,
                        ResponseErrorException {
                    // The Facebook id comes from the stored JSON, while the access token is read
                    // from the SDK when the background call runs.
                    String fbUserId = facebookObject.optString("id");
                    return getZensaviaApplication().getMainApiManager().getLoginApiManager().
                            bindAccountWithFacebook(email, password, fbUserId, AccessToken.getCurrentAccessToken().getToken());
                }

                @Override
                protected void doOnSuccess(RegisterSuccessResponse result) {
                    // The next page receives the user name and password hash from the response
                    // data, not the typed password, along with the server's message.
                    RegisterInfo registerInfo = result.getData();
                    RegisterFinishFragment registerFinishFragment =
                            RegisterFinishFragment.newInstance(registerInfo.getUserName(), registerInfo.getPasswordHash(), result.getMsg(), false);
                    // Hands on the same Facebook data, so the finish page works from what this
                    // page was given.
                    registerFinishFragment.setFacebookObject(facebookObject);
                    getNavigationFragment().pushFragment(registerFinishFragment);
                }

                @Override
                protected boolean doOnException(Exception ex) {
                    // Only a ResponseErrorException is handled here: its server message is shown
                    // and true is returned. Any other exception returns false.
                    if (ex instanceof ResponseErrorException) {
                        AlertDialog dialog = ItemUtils.createDialog(ConnectZensaviaFragment.this.getActivity(), ((ResponseErrorException) ex).getMsg());
                        dialog.show();
                        return true;
                    }
                    return false;
                }
            };
            // The task is registered with the manager under this fragment's hashCode rather than
            // being started directly.
            ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
        }
    }


    @OnClick(R.id.PageConnectZensavia_mForgotPassword)
    public void onForgotPasswordClick(View forgotPasswordBtn) {
        ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(
                getString(R.string.forgot_password), "https://member.melodyhub.example/forget_password.php");
        getMainActivity().popupFragment(zensaviaWebViewFragment);
    }

    @OnClick(R.id.PageConnectZensavia_mBottomMessage)
    public void onBottomMessageClick(View bootomMessageBtn) {
        // Pops to the root first, so RegisterFragment lands directly above the root and neither
        // this page nor anything between it and the root remains below it.
        getNavigationFragment().popRootFragment();
        RegisterFragment registerFragment = new RegisterFragment();
        getNavigationFragment().pushFragment(registerFragment);
    }
}
