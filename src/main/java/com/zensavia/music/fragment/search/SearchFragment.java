/*
 * Hosts a search screen that swaps one child fragment (history, voice or results) into its content
 * area according to mSearchMode, and keeps the search bar in step with that mode. A keyword
 * arrives through the newInstance arguments, the Enter key, or a history row calling
 * searchByKeyword and setKeyword. searchByKeyword fetches results in the background and, on
 * success, switches to SEARCH_RESULT, so toView builds the results fragment from
 * mSearchAllResponse and mKeyword. setMode is the path for mode changes: it stores the mode,
 * restyles the bar, then rebuilds the child fragment.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.pojo.api.SearchAllResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class SearchFragment extends ZensaviaFragment {
    public enum SearchMode {
        HISTORY(0),
        VOICE(1),
        SEARCH_RESULT(2);
        private final int value;

        public int getValue() {
            return value;
        }

        private SearchMode(int value) {
            this.value = value;
        }
    }

    private static final String KEY_KEYWORD = "KEY_KEYWORD";

    private static final String TAG_SEARCH_HISTORY = "TAG_SEARCH_HISTORY";
    private static final String TAG_SEARCH_VOICE = "TAG_SEARCH_VOICE";
    private static final String TAG_SEARCH_RESULT = "TAG_SEARCH_RESULT";

    @ViewInject(R.id.pageSearch_editText) private ZensaviaEditText mSearchEditText;
    @ViewInject(R.id.pageSearch_searchTxt) private ZensaviaTextView mSearchTxt;
    @ViewInject(R.id.pageSearch_voiceBtn) private ImageView mVoiceBtn;
    @ViewInject(R.id.pageSearch_clearBtn) private ImageView mClearBtn;

    /**
     * Starts in HISTORY, so the first toView call from onCreate shows the history list.
     */
    private SearchMode mSearchMode = SearchMode.HISTORY;
    private String mKeyword;
    /**
     * Filled by the background task in searchByKeyword and read by toView when it builds the
     * results fragment.
     */
    private SearchAllResponse mSearchAllResponse;

    /**
     * A Bundle is set even for a null keyword, so initView can call getArguments directly; a null
     * keyword just leaves KEY_KEYWORD absent and getString returns null.
     */
    public static SearchFragment newInstance(String keyword) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        if (keyword != null) {
            bundle.putString(KEY_KEYWORD, keyword);
        }
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the child fragment for the current mode (HISTORY unless changed) as soon as this
        // fragment is created.
        toView();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_search, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initView();
        this.initListener();
    }

    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // A keyword passed to newInstance starts a search at once; the screen stays in HISTORY
        // until that search succeeds.
        String keyword = this.getArguments().getString(KEY_KEYWORD);
        if (keyword != null) {
            this.setKeyword(keyword);
            this.searchByKeyword(keyword);
        }
        // Applied last so the bar matches the current mode whether or not a search was started.
        setSearchBarStatus();
    }

    protected void toView() {
        // Children are tagged so that each rebuild can find the previous one and remove it before
        // the replacement is added.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        String[] tags = new String[]{
                TAG_SEARCH_HISTORY,
                TAG_SEARCH_VOICE,
                TAG_SEARCH_RESULT
        };
        for (String tag : tags) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                if (tag.equals(TAG_SEARCH_HISTORY) || tag.equals(TAG_SEARCH_VOICE) || tag.equals(TAG_SEARCH_RESULT)) {
                    transaction.remove(fragment);
                } else {
                    transaction.detach(fragment);
                }
            }
        }

        // Each call creates a fresh child; for SEARCH_RESULT it is built from the response and
        // keyword stored before setMode ran.
        if (mSearchMode == SearchMode.HISTORY) {
            SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
            transaction.replace(R.id.pageSearch_contentViewLy, searchHistoryFragment, TAG_SEARCH_HISTORY);
        } else if (mSearchMode == SearchMode.VOICE) {
            VoiceSearchFragment voiceSearchFragment = new VoiceSearchFragment();
            transaction.replace(R.id.pageSearch_contentViewLy, voiceSearchFragment, TAG_SEARCH_VOICE);
        } else if (mSearchMode == SearchMode.SEARCH_RESULT) {
            SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(mSearchAllResponse, mKeyword);
            transaction.replace(R.id.pageSearch_contentViewLy, searchResultFragment, TAG_SEARCH_RESULT);
        }
        transaction.commit();
    }

    private void initListener() {
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the typed text into mSearchTxt, which is shown in place of the field
                // outside HISTORY mode.
                mSearchTxt.setText(s.toString());

                if (!s.toString().isEmpty()) {
                    mClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearBtn.setVisibility(View.GONE);
                    if (mSearchMode != SearchMode.HISTORY) {
                        setMode(SearchMode.HISTORY);
                    }
                }
            }
        });

        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                System.out.println("mSearchEditText");
                // Only the release of Enter triggers a search, so one press does not search on
                // both ACTION_DOWN and ACTION_UP.
                if (KeyEvent.ACTION_UP==event.getAction() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    //hide keyboard and search
                    DeviceUtils.hideInputKeyboard(getActivity());
                    String keyword = mSearchEditText.getText().toString();
                    // Empty input is ignored; otherwise the search starts, the keyword is stored
                    // and shown, and it is saved to history.
                    if (!keyword.isEmpty()) {
                        searchByKeyword(keyword);
                        setKeyword(keyword);
                        getZensaviaApplication().getMainDbManager().getSearchDbManager().saveSearchHistory(keyword);
                    }
                }
                // Returning false leaves the key event unconsumed, so the field's own key handling
                // still runs.
                return false;
            }
        });

        mVoiceBtn.setOnClickListener(mOnclickListener);
        mSearchTxt.setOnClickListener(mOnclickListener);
        mSearchEditText.setOnClickListener(mOnclickListener);
        mClearBtn.setOnClickListener(mOnclickListener);
        
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The voice button toggles: the first press enters VOICE, and a second press while in
            // VOICE falls through to the editing branch below.
            if (v == mVoiceBtn && mSearchMode != SearchMode.VOICE) {
                setMode(SearchMode.VOICE);
            } else if (v == mClearBtn) {
                mSearchEditText.setText("");
            } else if (v == mSearchTxt || (v == mVoiceBtn && mSearchMode == SearchMode.VOICE)) {
                mSearchEditText.setVisibility(View.VISIBLE);
                mSearchEditText.setEnabled(true);
                mSearchEditText.requestFocus();
                mSearchTxt.setVisibility(View.GONE);

                DeviceUtils.showInputKeyboard(getActivity());
                if (mSearchEditText.getText().toString().isEmpty()) {
                    setMode(SearchMode.HISTORY);
                }
            } else if (v == mSearchEditText) {
                System.out.println(">>> onEditTextClick >>>");
            }
        }
    };

    /**
     * The mode is stored first because both setSearchBarStatus and toView read mSearchMode.
     */
    protected void setMode(SearchMode mode) {
        Log.i("mode >>> ", "" + mode);
        mSearchMode = mode;
        setSearchBarStatus();
        toView();
    }

    protected void setSearchBarStatus() {
        if (mSearchMode == SearchMode.VOICE) {
            mVoiceBtn.setImageResource(R.mipmap.search_btn_voice_search_selected);
        } else {
            mVoiceBtn.setImageResource(R.mipmap.search_btn_voice_search_deselected);
        }

        // Only HISTORY leaves the field editable; other modes hide and disable it and show
        // mSearchTxt, which holds the same text.
        if (mSearchMode == SearchMode.HISTORY) {
            mSearchEditText.setVisibility(View.VISIBLE);
            mSearchEditText.setEnabled(true);
            mSearchEditText.requestFocus();
            mSearchTxt.setVisibility(View.GONE);
        } else {
            mSearchEditText.requestFocus();
            mSearchEditText.setVisibility(View.GONE);
            mSearchEditText.setEnabled(false);
            mSearchTxt.setVisibility(View.VISIBLE);

        }
    }

    protected void setKeyword(String keyword) {
        mKeyword = keyword;
        // setText fires the TextWatcher, which updates mSearchTxt and the clear button; an empty
        // keyword would also switch back to HISTORY.
        mSearchEditText.setText(keyword);
        // Puts the cursor after the last character, e.g. at index 4 for "jazz".
        mSearchEditText.setSelection(keyword.length());
    }

    protected void searchByKeyword(final String keyword) {
        Log.i("", "searchByKeyword   >>>  method >>>>");
        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            @Override
            protected Void doInBackground(Void input) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // Runs off the main thread; the response is kept in the field rather than
                // returned, so toView can read it after the mode change.
                mSearchAllResponse = getZensaviaApplication().getMainApiManager().getSearchApiManager().searchAll(keyword);
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
                // The keyword is set before the mode change so that toView passes the current
                // keyword to SearchResultFragment.newInstance.
                setKeyword(keyword);
                setMode(SearchMode.SEARCH_RESULT);
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
    }

    public String getKeyword() {
        return mKeyword;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores resize behaviour for the soft keyboard; SearchHistoryFragment switches it to
        // pan while it is showing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

}
