/*
 * Settings page where the user picks a download limit of 500, 1000, 1500 or 2000 songs and can
 * view and clear the local download store. It extends SingleSelectFragment: onCreate builds the
 * four option labels, setupCell ticks the label that matches the user's stored limit, and
 * handleItemClick writes the chosen limit back to the user. The list gets a title header, plus a
 * footer with the current song count and size and a clear button. The footer figures come from the
 * DownloadManager. They are refreshed on resume, after clearing, and whenever the download-status
 * broadcast arrives while the page is resumed.
 */
package com.zensavia.music.fragment.me.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zensavia.music.component.CompFooterButtonCell;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompSettingCell;
import com.zensavia.music.component.CompSettingSingleSelectCell;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.musice.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StorageLimitFragment extends SingleSelectFragment
{	
	private CompModuleHeader mStorageLimitHeader;
	private LinearLayout mFooterLy;
	private CompSettingCell mCurrentStorage;
	private CompFooterButtonCell mCompFooterButtonCell;

	private List<String> mDataList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Labels are formatted from the same string resource that the matching code formats again,
		// so setupCell and handleItemClick recognise an option by comparing text.
		mDataList.add(getString(R.string.storage_songs, 500));
		mDataList.add(getString(R.string.storage_songs, 1000));
		mDataList.add(getString(R.string.storage_songs, 1500));
		mDataList.add(getString(R.string.storage_songs, 2000));
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateContentView(inflater, container, savedInstanceState);

		// header
		mViewHolder.mListView.setAdapter(null);
		mStorageLimitHeader = new CompModuleHeader(getActivity());
		mStorageLimitHeader.setHeaderTitle(getString(R.string.storage_limit));
		mStorageLimitHeader.setMoreBtnHidden(true);
		mViewHolder.mListView.addHeaderView(mStorageLimitHeader);

		// footer
		mFooterLy = new LinearLayout(getActivity());
		mFooterLy.setOrientation(LinearLayout.VERTICAL);
		// header of footer
		CompModuleHeader currentUsageHeader = new CompModuleHeader(getActivity());
		currentUsageHeader.setHeaderTitle(getString(R.string.current_usage));
		currentUsageHeader.setMoreBtnHidden(true);
		mFooterLy.addView(currentUsageHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// current storage
		mCurrentStorage = new CompSettingCell(getActivity());
		// Must come after the cell is built, because displayCurrentStorage writes into it.
		displayCurrentStorage();
		mCurrentStorage.setMoreImgHidden(true);
		mFooterLy.addView(mCurrentStorage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// clean storage button
		mCompFooterButtonCell = new CompFooterButtonCell(getActivity());
		mCompFooterButtonCell.setCellTitle(getString(R.string.clear_local_storage));
		mCompFooterButtonCell.setOnClickListener(mOnClickListener);
		mFooterLy.addView(mCompFooterButtonCell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mViewHolder.mListView.addFooterView(mFooterLy);
		mViewHolder.mListView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		displayCurrentStorage();
		
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// page is in front, and each registration has a matching removal.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_DOWNLOAD_DISPLAY_STATUS");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onPause()
	{
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// Detaches the header and footer created for this view; the next view creation builds new
		// ones.
		mViewHolder.mListView.removeHeaderView(mStorageLimitHeader);
		mViewHolder.mListView.removeFooterView(mFooterLy);
		mViewHolder.mListView.setAdapter(mAdapter);

		super.onDestroyView();
	}

	private void displayCurrentStorage()
	{
		DownloadManager downloadManager = getZensaviaApplication().getDownloadManager();
		// The title reuses the storage_songs format, filled with the number of downloaded songs
		// instead of a limit.
		mCurrentStorage.setCellTitle(getString(R.string.storage_songs, downloadManager.getDownloadedSongsCount()));
		mCurrentStorage.setCellValue(getSizeStr(downloadManager.getDownloadedSongsTotalSize()));
	}

	/**
	 * The size is converted to fractional megabytes before formatting. For example, 5,000,000
	 * bytes shows "4.8 MB" and 3,000,000,000 bytes shows "2.79 GB". An empty store shows "0 KB".
	 */
	private String getSizeStr(long byteLength)
	{
		String result = null;
		// The size is first turned into megabytes. Under 1024 MB it is shown with one decimal;
		// otherwise it is divided again into gigabytes with two.
		double mLength = byteLength / 1024.0 / 1024.0;

		// Negative sizes also land here.
		if (mLength <= 0)
		{
			result = "0 KB";
		}
		else
		{
			if (mLength < 1024)
			{
				double sizeMb = new BigDecimal(mLength).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				result = sizeMb + " MB";
			}
			else
			{
				// Example: 1,073,741,824 bytes is exactly 1024 MB, so it takes this branch and
				// shows 1.0 GB, because doubleValue drops the trailing zero.
				double gLength = mLength / 1024;
				double sizeGb = new BigDecimal(gLength).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				result = sizeGb + " GB";
			}
		}

		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		setTitle(R.string.storage_limit);
	}

	@Override
	protected int getDataCount()
	{
		return mDataList.size();
	}

	@Override
	protected void setupCell(CompSettingSingleSelectCell cell, int position)
	{
		String title = mDataList.get(position);

		cell.setCellTitle(title);
		cell.showTick(false);

		ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
		// A stored limit other than these four leaves every row unticked.
		if ((getString(R.string.storage_songs, 500).equals(title) && zensaviaUser.getStorageLimit() == 500)
				|| (getString(R.string.storage_songs, 1000).equals(title) && zensaviaUser.getStorageLimit() == 1000)
				|| (getString(R.string.storage_songs, 1500).equals(title) && zensaviaUser.getStorageLimit() == 1500)
				|| (getString(R.string.storage_songs, 2000).equals(title) && zensaviaUser.getStorageLimit() == 2000))
		{
			cell.showTick(true);
		}
	}

	@Override
	protected void handleItemClick(int position)
	{
		// Header and footer clicks fall outside the data range: with one header, the header
		// arrives as -1 and the footer as 4, and both are ignored.
		if (position >= 0 && position < mDataList.size())
		{
			String title = mDataList.get(position);

			ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
			if (getString(R.string.storage_songs, 500).equals(title))
			{
				zensaviaUser.setStorageLimit(500);
			}
			else if (getString(R.string.storage_songs, 1000).equals(title))
			{
				zensaviaUser.setStorageLimit(1000);
			}
			else if (getString(R.string.storage_songs, 1500).equals(title))
			{
				zensaviaUser.setStorageLimit(1500);
			}
			else if (getString(R.string.storage_songs, 2000).equals(title))
			{
				zensaviaUser.setStorageLimit(2000);
			}

			// The user is stored back after the change; the base class then redraws the list so
			// the tick moves.
			getZensaviaApplication().setZensaviaUser(zensaviaUser);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Downloads are cleared only on confirm; the cancel button is given no listener.
			AlertDialog alertDialog = ItemUtils.createDialog(getActivity(),
					getString(R.string.setting_storage_delete_confirm), getString(R.string.confirm),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							getZensaviaApplication().getDownloadManager().clearAllDownloadedSongs();
							// Refreshes the footer right away rather than waiting for a broadcast.
							displayCurrentStorage();
						}
					}, getString(R.string.cancel), null);

			alertDialog.show();
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Active only between onResume and onPause, while the footer views exist.
			displayCurrentStorage();
		}
	};
}
