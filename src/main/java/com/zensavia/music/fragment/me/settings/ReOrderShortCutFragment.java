/*
 * Shows a chosen list of shortcut names in a drag-sortable list and saves the resulting order to
 * the current user. newInstance packs the list into the fragment's arguments, and onGetBundle
 * reads it back into mShortcutItems. initView then builds the adapter over that same list, so the
 * arguments must be read before the content view is created. Touching a row's sort handle starts a
 * drag of that row. The done button writes mShortcutItems into the user, broadcasts
 * UPDATE_PAGE_DISPLAY_BROADCAST and closes the popup.
 */
package com.zensavia.music.fragment.me.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.zensavia.music.component.CompResetShortcutListCell;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class ReOrderShortCutFragment extends ActionBarFragment
{
    private static final String KEY_SHORTCUT_ITEMS = "KEY_SHORTCUT_ITEMS";

    @ViewInject(R.id.pageReorderShortcut_mMainLv)
    private DynamicListView mMainLv;
    @ViewInject(R.id.pageReorderShortcut_mDoneBtn)
    private ZensaviaTextView mDoneBtn;

    private MainLvAdapter mMainLvAdapter;
    /**
     * Stays empty when the fragment has no arguments; otherwise onGetBundle replaces it with the
     * list from the arguments, which both the adapter and the done button read.
     */
    private List<String> mShortcutItems = new ArrayList<String>();

    private CompResetShortcutListCell.OnSortnBtnTouchListener mOnSortnBtnTouchListener = new CompResetShortcutListCell.OnSortnBtnTouchListener()
    {
        
        @Override
        public void OnSorBtnTouchDown(int position)
        {
            // The row index comes from the cell, and getView rebinds it on every call, so a
            // recycled cell drags the row it currently shows.
            mMainLv.startDragging(position);
        }
    };

    public static ReOrderShortCutFragment newInstance(ArrayList<String> shortcutItems)
    {
        ReOrderShortCutFragment reOrderShortCutFragment = new ReOrderShortCutFragment();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_SHORTCUT_ITEMS, shortcutItems);
        reOrderShortCutFragment.setArguments(bundle);

        return reOrderShortCutFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState)
    {
        super.onGetBundle(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mShortcutItems = bundle.getStringArrayList(KEY_SHORTCUT_ITEMS);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.page_reorder_shortcut, null);
        ViewUtils.inject(this, view);

        setTitle(getString(R.string.reset_shortcut_preference));

        initView();

        return view;
    }

    private void initView()
    {
        mMainLvAdapter = new MainLvAdapter();
        mMainLv.setAdapter(mMainLvAdapter);
        mMainLv.enableDragAndDrop();

        mDoneBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
                // Saves the list in its current order, which relies on drags reordering
                // mShortcutItems itself, since the adapter was built over that list.
                zensaviaUser.setShortcutItems(mShortcutItems);
                getZensaviaApplication().setZensaviaUser(zensaviaUser);
                
                Intent intent = new Intent();
                // Sent only after the user has been stored, so a receiver that reads the user sees
                // the new order.
                intent.setAction("UPDATE_PAGE_DISPLAY_BROADCAST");
                getActivity().sendBroadcast(intent);

                getMainActivity().dismisPopupFragment();
            }
        });
    }

    public class MainLvAdapter extends ArrayAdapter<String>
    {
        public MainLvAdapter()
        {
            super(mShortcutItems);
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public int getCount()
        {
            // Reads the field directly, so the count matches the list the done button saves.
            return mShortcutItems.size();
        }

        /**
         * Ids are derived from the item text, not its position, so a row keeps its id as it moves
         * during a drag, as hasStableIds promises.
         */
        @Override
        public long getItemId(int i)
        {
            return getItem(i).hashCode();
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
            // REORDER mode and the listener are set on every bind because the cell may have been
            // recycled from another row.
            listCell.setMode(CompResetShortcutListCell.CellModle.REORDER.getValue());
            listCell.setOnSortnBtnTouchListener(mOnSortnBtnTouchListener, position);
            return listCell;
        }
    }

}
