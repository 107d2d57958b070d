/*
 * Lets the user edit their display name and send it to the server. The content view fills an input
 * cell with the user's current name, and onCreateRightButton adds a send button to the action bar
 * that calls updateMeInfo. updateMeInfo rejects an empty name, then runs a background task that
 * calls the me API with the new name and the user's existing status. The task stores the name
 * locally only after that call returns, and on success closes the popup and goes to the main page.
 * isSending blocks a second send while one is running.
 */
package com.zensavia.music.fragment.me.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class UsernameFragment extends ActionBarFragment
{
    /**
     * Argument keys for boolean flags; shouldDisableUI reads the clear and edit flags.
     */
    public static final String ENABLE_CLOSE_BUTTON = "enable_close_button";
    public static final String ENABLE_CLEAR_BUTTON = "enable_clear_button";
    public static final String ENABLE_EDIT_TEXT = "enable_edit_text";

    @ViewInject(R.id.PageUsername_mUsernameCell)
    private CompSettingInputCell mUsernameCell;

    /**
     * True from the start of a send until the task finishes or the name is rejected; a click while
     * it is true does nothing.
     */
    private boolean isSending = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.page_user_name, null);
        ViewUtils.inject(this, view);

        setTitle(R.string.user_name);
        
        ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
        
        mUsernameCell.setCellHint(getString(R.string.user_name));
        mUsernameCell.setValue(zensaviaUser.getName());
        shouldDisableUI();

        return view;
    }

    protected void shouldDisableUI()
    {
        // Because this is always true, the clear button and editing are enabled whatever the
        // argument flags say. The flags are still read, so the fragment needs an arguments bundle.
        boolean needToChangeUsername = true;

        mUsernameCell.showClearButton(getArguments().getBoolean(ENABLE_CLEAR_BUTTON) || (needToChangeUsername));
        mUsernameCell.setEditTextEnable(getArguments().getBoolean(ENABLE_EDIT_TEXT) || (needToChangeUsername));
    }

    @Override
    protected View onCreateRightButton()
    {
        ZensaviaTextView sendBtn = new ZensaviaTextView(getActivity());
        sendBtn.setText(R.string.comment_send);
        sendBtn.setTextColor(Color.WHITE);
        sendBtn.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
        sendBtn.setOnClickListener(mOnClickListener);
        sendBtn.setEnabled(true);
        sendBtn.setVisibility(View.VISIBLE);

        return sendBtn;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {   
        @Override
        public void onClick(View view)
        {
            updateMeInfo();
        }
    };
    
    private void updateMeInfo()
    {
        if (isSending)
        {
            return;
        }
        
        isSending = true;
        final String username = mUsernameCell.getValue();
        
        // Empty names are rejected before any network work, and the guard is reset so the user can
        // try again.
        if (StringUtils.isEmpty(username))
        {
            ItemUtils.createDialog(getActivity(), getString(R.string.fill_in_required)).show();
            isSending = false;
            return;
        }

        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity())
        {   
            @Override
            protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException
            {
                ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
                // Sends the existing status unchanged alongside the new name.
                getZensaviaApplication().getMainApiManager().getMeApiManager().editMeInfo(username, zensaviaUser.getStatus());
                
                // The local copy changes only after the API call returns; if the call throws, the
                // stored name stays as it was.
                zensaviaUser.setName(username);
                getZensaviaApplication().setZensaviaUser(zensaviaUser);
                return null;
            }

            @Override
            protected void doOnSuccess(Void result)
            {
                getMainActivity().dismisPopupFragment();
                getMainActivity().toMainPage();
            }
            
            @Override
            protected void doOnFinally()
            {
                // Resets the guard however the task ended, so a failed send can be retried.
                super.doOnFinally();
                
                isSending = false;
            }
        };

        // The task is registered under this fragment's hash code.
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);    
    }
}
