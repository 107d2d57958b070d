/*
 * Single-select settings list with two entries, left hand and right hand, whose tick reflects the
 * stored user's handedness flag. Picking one writes the flag back to the application's user and
 * asks the main tab fragment to reset its hand side.
 */
package com.zensavia.music.fragment.me.settings;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.component.CompSettingSingleSelectCell;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class HandednessFragment extends SingleSelectFragment {
	private List<String> mDataList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Insertion order fixes the positions, 0 for left and 1 for right, and getDataCount
		// reports 2 only after onCreate has run.
		mDataList.add(getString(R.string.handedness_left));
		mDataList.add(getString(R.string.handedness_right));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.handedness);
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
		// The flag is a single boolean, so exactly one of the two rows is ticked: true ticks left
		// and false ticks right.
		if ((getString(R.string.handedness_left).equals(title) && user
				.isHandednessLeft())
				|| (getString(R.string.handedness_right).equals(title) && !user
						.isHandednessLeft())) {
			cell.showTick(true);
		}
	}

	@Override
	protected void handleItemClick(int position) {
		String title = mDataList.get(position);

		// save user payload
		ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
		// Matches on the localized title text; a title equal to neither string leaves the flag
		// unchanged but still stores the user and resets the hand side.
		if (getString(R.string.handedness_left).equals(title)) {
			user.setHandednessLeft(true);
		} else if (getString(R.string.handedness_right).equals(title)) {
			user.setHandednessLeft(false);
		}
		getZensaviaApplication().setZensaviaUser(user);

		getMainActivity().getMainTabFragment().resetHandside();
	}

}
