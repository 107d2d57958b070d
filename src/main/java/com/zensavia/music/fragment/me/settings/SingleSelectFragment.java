/*
 * Base for settings pages that show a list of single-choice rows. onCreateContentView inflates the
 * page, injects the list into a ViewHolder, and attaches the shared adapter and click listener.
 * Subclasses supply the row count, fill each CompSettingSingleSelectCell and react to clicks.
 * After every click the whole list is redrawn, so setupCell can move the selection mark.
 */
package com.zensavia.music.fragment.me.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompSettingSingleSelectCell;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.musice.R;

public abstract class SingleSelectFragment extends ActionBarFragment
{
	/**
	 * Holder for injected views, so subclasses can reach the list, for example to add header or
	 * footer rows.
	 */
	protected class ViewHolder
	{
		@ViewInject(R.id.PageSettingSingleSelect_mListView)
		public ListView mListView;
	}

	protected ViewHolder mViewHolder;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mViewHolder = new ViewHolder();

		View view = inflater.inflate(R.layout.page_setting_single_select, null);
		ViewUtils.inject(mViewHolder, view);

		mViewHolder.mListView.setAdapter(mAdapter);
		mViewHolder.mListView.setOnItemClickListener(mOnItemClickListener);

		return view;
	}

	/**
	 * Created with the fragment, so it exists before any view. getItem and getItemId return fixed
	 * values, so rows are told apart only by position.
	 */
	protected BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return getDataCount();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CompSettingSingleSelectCell cell;
			if (convertView != null)
			{
				// Every row this adapter creates is a CompSettingSingleSelectCell, so a recycled
				// view can be cast back.
				cell = (CompSettingSingleSelectCell) convertView;
			}
			else
			{
				cell = new CompSettingSingleSelectCell(getActivity());
			}
			
			setupCell(cell, position);

			return cell;
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// positions include header views, the data index does not
			handleItemClick(position - mViewHolder.mListView.getHeaderViewsCount());
			
			// Redraws every row after the subclass has updated its state, so the mark follows the
			// click.
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Counts data rows only; header and footer rows added by a subclass are not included.
	 */
	protected abstract int getDataCount();

	protected abstract void setupCell(CompSettingSingleSelectCell cell, int position);

	protected abstract void handleItemClick(int position);
}
