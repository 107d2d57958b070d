/*
 * Single-select list of three playback quality levels stored as two flags, HQ and XQ, on the
 * application's user. Extra sets only XQ, high sets only HQ and standard clears both, and the tick
 * is derived back from those two flags.
 */
package com.zensavia.music.fragment.me.settings;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.component.CompSettingSingleSelectCell;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class MusicQualityFragment extends SingleSelectFragment {
	private List<String> mDataList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// List order gives the positions 0 for extra, 1 for high and 2 for standard; rows are
		// matched by their localized titles.
		mDataList.add(getString(R.string.music_quality_extra));
		mDataList.add(getString(R.string.music_quality_high));
		mDataList.add(getString(R.string.music_quality_standard));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.music_quality);
	}

	@Override
	protected int getDataCount() {
		return mDataList.size();
	}

	@Override
	protected void setupCell(CompSettingSingleSelectCell cell, int index) {
		String title = mDataList.get(index);
		cell.setCellTitle(title);
		cell.showTick(false);

		// check selected one
		ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
		// HQ wins when both flags are set: HQ=true with XQ=true ticks only high, since extra needs
		// HQ false and standard needs both false.
		if ((getString(R.string.music_quality_high).equals(title) && user
				.isEnableHQ())
				|| (getString(R.string.music_quality_standard).equals(title) && 
					!user.isEnableHQ() && !user.isEnableXQ())
				|| (getString(R.string.music_quality_extra).equals(title) && 
						user.isEnableXQ() && !user.isEnableHQ())) {
			cell.showTick(true);
		}
	}

	@Override
	protected void handleItemClick(int position) {
		String title = mDataList.get(position);

		// save user payload
		ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
		// Each branch sets both flags, so at most one of them is true after a pick.
		if (getString(R.string.music_quality_high).equals(title)) {
			user.setIsEnableHQ(true);
			user.setIsEnableXQ(false);
		} else if (getString(R.string.music_quality_standard).equals(title)) {
			user.setIsEnableHQ(false);
			user.setIsEnableXQ(false);
		} else if (getString(R.string.music_quality_extra).equals(title)) {
			user.setIsEnableHQ(false);
			user.setIsEnableXQ(true);
		}
		getZensaviaApplication().setZensaviaUser(user);
	}
}
