/*
 * Lets the user pick exactly four shortcut names from the resource array shortcut_items and passes
 * them, in the order they were picked, to ReOrderShortCutFragment. Row taps toggle membership in
 * mSelectItems. setNextBtnStatus and the adapter refresh then redraw the button and the tick marks
 * from that list. The next button stays disabled and half transparent until four names are chosen.
 * It is also re-evaluated in onResume, so its state is right when the page is shown again.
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
import com.zensavia.music.component.CompResetShortcutListCell;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResetShortCutFragment extends ActionBarFragment
{
    @ViewInject(R.id.pageResetShortcut_mMainLv)
    private ListView mMainLv;
    @ViewInject(R.id.pageResetShortcut_mNextBtn)
    private ZensaviaTextView mNextBtn;
    
    private MainLvAdapter mMainLvAdapter;
    private List<String> mShortcutItems = new ArrayList<String>();
    /**
     * Held on the fragment, not the view, so choices survive while the reorder page is on top;
     * taps keep it at no more than four names with no duplicates.
     */
    private ArrayList<String> mSelectItems = new ArrayList<String>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.page_reset_shortcut, null);
        ViewUtils.inject(this, view);

        setTitle(getString(R.string.reset_shortcut_preference));
        initView();
        initListener();

        return view;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	setNextBtnStatus();
    }

    private void initView()
    {
        // Arrays.asList gives a fixed-size list backed by the array; this class only reads it.
        mShortcutItems = Arrays.asList(getResources().getStringArray(R.array.shortcut_items));
        mMainLvAdapter = new MainLvAdapter();
        mMainLv.setAdapter(mMainLvAdapter);
    }

    private void initListener()
    {
        mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Example: with three names chosen, tapping a new one makes four and enables next.
                // Tapping a fifth is ignored. Tapping a chosen one removes it, leaving three and
                // disabling next again.
                String item = mShortcutItems.get(i);
                if (mSelectItems.contains(item))
                {
                    mSelectItems.remove(item);
                }
                else if (mSelectItems.size() < 4)
                {
                    mSelectItems.add(item);
                }
                setNextBtnStatus();
                mMainLvAdapter.notifyDataSetChanged();
            }
        });
        
        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The selection list itself goes into the arguments; its tap order becomes the
                // starting order on the reorder page.
                ReOrderShortCutFragment reOrderShortCutFragment = ReOrderShortCutFragment.newInstance(mSelectItems);
                getNavigationFragment().pushFragment(reOrderShortCutFragment);
            }
        });
    }
    
    private void setNextBtnStatus()
    {
		// Taps never grow the selection past four, so the else branch runs only at exactly four.
		if (mSelectItems.size() < 4)
		{
			mNextBtn.setEnabled(false);
			mNextBtn.setAlpha(0.5f);
		}
		else
		{
			mNextBtn.setEnabled(true);
			mNextBtn.setAlpha(1f);
		}
    }

    public class MainLvAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mShortcutItems.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mShortcutItems.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Position works as an id here because the resource list does not change while the
            // page is open.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            CompResetShortcutListCell listCell;
            if (convertView == null)
            {
                listCell = new CompResetShortcutListCell(getActivity());
            }
            else
            {
                listCell = (CompResetShortcutListCell) convertView;
            }

            String data = mShortcutItems.get(position);
            listCell.setTitle(data);
            // The tick is recomputed from mSelectItems on each bind, which is why the click
            // handler calls notifyDataSetChanged.
            listCell.setIsTick(mSelectItems.contains(data));
            listCell.setMode(CompResetShortcutListCell.CellModle.SELECT.getValue());
            return listCell;
        }
    }
}
