/*
 * Shows a Facebook-based registration screen for a user who already has a Facebook session. It
 * fills in the name and profile picture from the SDK's current Profile, and fetches the email with
 * a Graph me request. The Graph reply is kept in facebookObject. The register button later reads
 * the email and id from it and sends them, with the current access token, to registerByFaceBook in
 * a background task. The Graph request must therefore have completed before registration starts.
 * On success it pushes RegisterFinishFragment carrying the returned credentials, the server
 * message and the same Graph object. The terms and privacy links open web pages as popups.
 */
package com.zensavia.music.fragment.login;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.RegisterInfo;
import com.zensavia.music.pojo.api.RegisterSuccessResponse;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import org.json.JSONObject;

public class RegisterWithFacebook extends ActionBarFragment {
    
    /**
     * Receives the rounded profile picture once ImageLoader finishes loading.
     */
    @ViewInject(R.id.PageRegisterWithFacebook_mProfileImg)
    private ImageView mProfileImg;
    
    @ViewInject(R.id.PageRegisterWithFacebook_mNameTxt)
    private ZensaviaTextView mNameTxt;
    
    @ViewInject(R.id.PageRegisterWithFacebook_mEmailTxt)
    private ZensaviaTextView mEmailTxt;
    
    @ViewInject(R.id.PageRegisterWithFacebook_mTermsTxt)
    private ZensaviaTextView mTermsTxt;

    @ViewInject(R.id.PageRegisterWithFacebook_mPrivacyStatementTxt)
    private ZensaviaTextView mPrivacyStatementTxt;
    
    // This is from facebook.
    private JSONObject facebookObject;
    
    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and then bound by ViewUtils.inject, which must happen before
        // the text views below are touched.
        View root = inflater.inflate(R.layout.page_register_with_facebook, null);
        ViewUtils.inject(this, root);
        
        setTitle(R.string.registration_register_with_facebook_title);
        
        // setFlags replaces every paint flag with the underline flag, including anti-aliasing,
        // which is why anti-aliasing is switched back on right after.
        mTermsTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        mTermsTxt.getPaint().setAntiAlias(true);
        mPrivacyStatementTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        mPrivacyStatementTxt.getPaint().setAntiAlias(true);
        
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Called after the content view exists, so the injected views are ready to be filled.
        setupData();
    }
    
    private void setupData() {
        // Reads the profile the Facebook SDK holds for the current session. The name and picture
        // both come from it.
        Profile profile = Profile.getCurrentProfile();
        Log.i("", profile + "<<<<");
        mNameTxt.setText(profile.getName());
        
        // The placeholder bitmap is decoded only for its width and height, so the requested
        // profile picture comes back at the same pixel size as the placeholder.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.registration_img_profile);
        // Only completion changes the view. Start, failure and cancel are logged, leaving whatever
        // image the layout already shows.
        ImageLoader.getInstance().loadImage(profile.getProfilePictureUri(icon.getWidth(), icon.getHeight()).toString(), new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.i("", "onLoadingStarted  >>>  " + imageUri);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                Log.i("", "onLoadingFailed  >>>  " + imageUri);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                Log.i("", "onLoadingComplete  >>>  " + imageUri);
                // The corners are rounded before the bitmap is shown.
                Bitmap bitmap = ZensaviaUtils.getRoundedCornerBitmap(loadedImage);
                mProfileImg.setImageBitmap(bitmap);
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.i("", "onLoadingCancelled  >>>  " + imageUri);
            }
        });
        
        // The whole reply is stored, not just the email, because the register step also needs the
        // id from it.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // optString yields an empty string when the email is missing, so the email text is
                // simply blank in that case.
                final String email = object.optString("email");
                facebookObject = object;
                mEmailTxt.setText(email);
            }
        });
        // Restricts the Graph fields to email and sends the request asynchronously.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }
    
    @OnClick(R.id.PageRegisterWithFacebook_mRegisterButton)
    public void onRegBtnClick(View loginBtn) {
        
        ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse> task =
                new ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse>(getActivity()) {
            @Override
            protected RegisterSuccessResponse doInBackground(Void params)
                    throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // Reads the email and id from the stored Graph reply, and adds the current access
                // token string. The last argument is a fixed empty string.
                String email = facebookObject.optString("email");
                String facebookId = facebookObject.optString("id");
                RegisterSuccessResponse registerByFacebook =
                        getZensaviaApplication().getMainApiManager().getLoginApiManager().registerByFaceBook(email, facebookId, AccessToken.getCurrentAccessToken().getToken(), "");

                return registerByFacebook;
            }

            @Override
            protected void doOnSuccess(RegisterSuccessResponse result) {
                RegisterInfo data = result.getData();
                Log.i("registerByFaceBook", data.toString());
                // false is passed as the last argument to newInstance. The Graph object is handed
                // over separately through setFacebookObject before the fragment is pushed.
                RegisterFinishFragment fragment = RegisterFinishFragment.newInstance(data.getUserName(),
                        data.getPassword(), result.getMsg(), false);
                fragment.setFacebookObject(facebookObject);
                getNavigationFragment().pushFragment(fragment);
            }
            
            @Override
            protected boolean doOnException(Exception ex) {
                // Only server-side errors show their own message; returning false leaves every
                // other exception to ZensaviaAsyncTask.
                if (ex instanceof ResponseErrorException) {
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), ((ResponseErrorException) ex).getMsg());
                    alertDialog.show();
                    return true;
                } else {
                    return false;
                }
            }
        };
        // Keyed by this fragment's hashCode, the same way RegisterFragment submits its task.
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }
    
    @OnClick(R.id.PageRegisterWithFacebook_mTermsTxt)
    public void onTermsClick(View loginBtn) {
        // The terms page opens as a popup over the main activity, so this screen stays on the
        // navigation stack beneath it.
        ZensaviaWebViewFragment fragment = ZensaviaWebViewFragment.newInstance(getString(R.string.t_and_c), "http://api.music-service.example/v4/weblink/tnc/app");
        getMainActivity().popupFragment(fragment);
    }
    
    @OnClick(R.id.PageRegisterWithFacebook_mPrivacyStatementTxt)
    public void onPrivacyStatement(View loginBtn) {
        // String.format fills the %1$s placeholder with "app" to build the privacy link. The title
        // string is upper-cased before it is shown.
        ZensaviaWebViewFragment fragment = ZensaviaWebViewFragment.newInstance(getString(R.string.privacy_statement).toUpperCase(), String.format("http://api.music-service.example/v4/weblink/privacy/%1$s","app"));
        getMainActivity().popupFragment(fragment);
    }
}
