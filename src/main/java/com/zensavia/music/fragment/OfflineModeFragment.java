/*
 * Shows an action-bar page with a caller-given title and an element that retries signing in with
 * the stored user's credentials. newInstance puts the title in the arguments, onGetBundle reads
 * it, and onViewCreated applies it.
 */
package com.zensavia.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.musice.R;

/**
 * Engaged in internal feedback interface. When the network is disconnected this view should be monitored and can respond to the demonstration of the
 */
public class OfflineModeFragment extends ActionBarFragment {
	private static final String KEY_TITLE = "KEY_TITLE";
	private String mTitle;

	public static OfflineModeFragment newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		OfflineModeFragment fragment = new OfflineModeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
		// Relies on the arguments that newInstance sets; a fragment made without them would throw
		// here.
		mTitle = getArguments().getString(KEY_TITLE);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_offline_mode, null);
		// Injecting into this fragment binds the @OnClick method below to the element in the
		// content layout.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super, so the action bar that onCreateView built already exists.
		setTitle(mTitle);
	}

	@OnClick(R.id.PageOfflineMode_Online)
	private void onClickOnlineTxtClick(View v) {
		// Calls login with the email and password hash of the application's current user; a null
		// user would throw here.
		ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
		login(zensaviaUser.getEmail(), zensaviaUser.getPasswordHash());
	}
}
