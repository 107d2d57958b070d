/*
 * Lets the user pick radio criteria from a grid and pass them on to station naming. The criteria
 * are fetched in the background; only when that succeeds is the grid set up. The grid is built
 * from criteria groups, each with a sticky header, and the groups' children are flattened into one
 * list in the same order. Tapping a cell toggles it in the shared selection list, which also
 * enables the next button. The next button joins the selected ids and pushes a NameStationFragment
 * in create mode.
 */
package com.zensavia.music.fragment.Radio;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.component.CompSongTracksCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.RadioPojo.CriteriaBase;
import com.zensavia.music.pojo.RadioPojo.CriteriaWithChildren;
import com.zensavia.music.pojo.api.CriteriaListResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaButton;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class CreateOwnStationFragment extends ActionBarFragment {

	private static final int NUMBEROFCOLUMNS = 3;
	@ViewInject(R.id.page_create_own_station_gridview)
	private StickyGridHeadersGridView mGridView;
	@ViewInject(R.id.page_create_own_station_nextBtn)
	private ZensaviaButton mNextBtn;

	/**
	 * Side length in pixels of each square grid cell. It is set in initView, so it holds no value
	 * before the criteria load succeeds.
	 */
	private int mCellWidth;

	private List<CriteriaWithChildren> criteriaList;
	private CriteriaHeadersBaseAdapter criteriaHeadersBaseAdapter;
	/**
	 * Criteria the user has ticked, in tap order. This order is also the order of the ids sent to
	 * the next page.
	 */
	private List<CriteriaBase> selectList = new ArrayList<CriteriaBase>();
	/**
	 * Children of every group, flattened in group order, so a flat grid position maps straight to
	 * one criterion.
	 */
	private List<CriteriaBase> criteriaBaseList;
	private NameStationFragment.PageDestroyListener pageDestroyListener;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_create_own_station, null);
		ViewUtils.inject(this, v);

		// The view is returned before the data arrives; the adapter is attached later, in
		// doOnSuccess.
		getCriteriaList();
		setTitle("");
		return v;
	}

	@OnClick(R.id.page_create_own_station_nextBtn)
	private void onNextbtnClick(View btnClick) {
		// Joins ids with commas and no trailing comma; selected ids 4 then 7 give "4,7". The
		// button stays disabled until something is selected.
		String ids = "";
		for (int i = 0; i < selectList.size(); i++) {
			if (i == selectList.size() - 1) {
				ids += selectList.get(i).getId();
			} else {
				ids += selectList.get(i).getId() + ",";
			}
		}
		NameStationFragment nameClass = NameStationFragment.newInstance(ids,
				NameStationFragment.NameStationMode.CREATE, false, null);
		// Forwards the listener set by the caller, so it is notified when the naming page is
		// destroyed.
		nameClass.setOnPageDestroyListener(pageDestroyListener);
		getNavigationFragment().pushFragment(nameClass);
	}

	private void initView() {
		// Starts dimmed and disabled because the selection is cleared just below.
		mNextBtn.setEnabled(false);
		mNextBtn.setAlpha(0.5f);
		selectList.clear();

		// Takes 5dp of margin off each side and splits the rest into three. At density 3 on a
		// 1080px screen this is (1080 - 15*2) / 3 = 350px.
		mCellWidth = (DeviceUtils.getScreenWidth(getActivity()) - DeviceUtils
				.dip2px(getActivity(), 5) * 2) / NUMBEROFCOLUMNS;
		mGridView.setNumColumns(NUMBEROFCOLUMNS);
		criteriaHeadersBaseAdapter = new CriteriaHeadersBaseAdapter();
		mGridView.setAdapter(criteriaHeadersBaseAdapter);
		mGridView.setAreHeadersSticky(true);
	}

	/**
	 * get criteria list
	 */
	private void getCriteriaList() {
		final ZensaviaAsyncTask<Void, Void, CriteriaListResponse> task = new ZensaviaAsyncTask<Void, Void, CriteriaListResponse>(
				getActivity()) {

			@Override
			protected CriteriaListResponse doInBackground(Void param)
					throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {
				return getZensaviaApplication().getMainApiManager()
						.getRadioApiManager().getCriteria();
			}

			@Override
			protected void doOnSuccess(CriteriaListResponse result) {
				// A null result or null data leaves the grid without an adapter and the button
				// untouched.
				if (result != null && result.getData() != null) {
					criteriaList = result.getData();

					criteriaBaseList = new ArrayList<CriteriaBase>();
					// Adds children group by group, so the flat order matches the header sections
					// returned by getCountForHeader.
					for (CriteriaWithChildren criteriaWithChildren : criteriaList) {
						for (CriteriaBase criteriaBase : criteriaWithChildren
								.getChildrenList()) {
							criteriaBaseList.add(criteriaBase);
						}
					}
					initView();
				}
			};

		};
		// Registers the task under this fragment's hash code.
		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
	}

	public NameStationFragment.PageDestroyListener getPageDestroyListener() {
		return pageDestroyListener;
	}

	public void setPageDestroyListener(NameStationFragment.PageDestroyListener pageDestroyListener) {
		this.pageDestroyListener = pageDestroyListener;
	}

	private class CriteriaHeadersBaseAdapter implements
			StickyGridHeadersBaseAdapter {

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup arg2) {
			// Builds a fresh header for each call and does not reuse convertView.
			ZensaviaTextView header = new ZensaviaTextView(getActivity());
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			header.setLayoutParams(param);
			header.setTextColor(getResources().getColor(R.color.white));
			CriteriaWithChildren criteria = criteriaList.get(position);
			header.setText(criteria.getName());
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setTextSize(16);
			header.setAllCaps(true);
			int padding = DeviceUtils.dip2px(getActivity(), 5);
			header.setPadding(padding, 0, 0, 0);
			return header;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			return criteriaList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getItemViewType(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup adapter) {
			final CompSongTracksCell cellForClick;
			// New cells are made square at mCellWidth; recycled cells keep the size set when they
			// were made.
			if (convertView == null) {
				cellForClick = new CompSongTracksCell(getActivity());
				@SuppressWarnings("deprecation")
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.FILL_PARENT);
				param.height = mCellWidth;
				param.width = mCellWidth;
				cellForClick.setLayoutParams(param);
			} else {
				cellForClick = (CompSongTracksCell) convertView;
			}
			// Position indexes the flattened list. With groups of 3 and 2 children, positions 0-2
			// fall under the first header and 3-4 under the second.
			final CriteriaBase criteriaBase = criteriaBaseList.get(position);
			cellForClick.setCellTitle(criteriaBase.getName());
			// Selection is read from selectList on every bind, so a recycled cell never keeps the
			// tick of the criterion it showed before.
			cellForClick.setSelect(selectList.contains(criteriaBase));
			cellForClick.setImage(criteriaBase.getImageUrl());
			// Replaces the listener on each bind, so a reused cell toggles the criterion it now
			// shows.
			cellForClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					boolean isSelect = selectList.contains(criteriaBase);
					cellForClick.setSelect(!isSelect);
					if (isSelect) {
						selectList.remove(criteriaBase);
					} else {
						selectList.add(criteriaBase);
					}
					// The next button is enabled and fully opaque only while at least one
					// criterion is selected.
					boolean enabled = selectList.size() > 0 ? true : false;
					mNextBtn.setEnabled(enabled);
					mNextBtn.setAlpha(enabled ? 1 : 0.5f);
				}
			});

			return cellForClick;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		/**
		 * Items report as disabled to the grid, so a tap takes effect only through each cell's own
		 * click listener.
		 */
		@Override
		public boolean isEnabled(int arg0) {
			return false;
		}

		@Override
		public int getNumHeaders() {
			return criteriaList.size();
		}

		/**
		 * The section sizes add up to the length of criteriaBaseList, because both come from the
		 * same children lists.
		 */
		@Override
		public int getCountForHeader(int section) {

			CriteriaWithChildren criteria = criteriaList.get(section);

			return criteria.getChildrenList().size();
		}
	}
}
