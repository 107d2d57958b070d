/*
 * Single-select list of four language choices: system default, traditional Chinese, simplified
 * Chinese and English. Each row is identified by its string resource id, and the tick follows the
 * application's saved language, with null meaning system default. A pick saves the choice,
 * switches the resources' locale and asks the main activity and tab fragment to redraw their text.
 */
package com.zensavia.music.fragment.me.settings;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.zensavia.music.Constants;
import com.zensavia.music.Constants.Language;
import com.zensavia.music.component.CompSettingSingleSelectCell;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends SingleSelectFragment {
	/**
	 * Holds resource ids rather than text, so matching a row does not depend on the strings of the
	 * current locale.
	 */
	private List<Integer> mDataList = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataList.add(R.string.language_system_default);
		mDataList.add(R.string.language_tranditional_chinese);
		mDataList.add(R.string.language_simplified_chinese);
		mDataList.add(R.string.language_english);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.language);
	}

	@Override
	protected int getDataCount() {
		return mDataList.size();
	}

	@Override
	protected void setupCell(CompSettingSingleSelectCell cell, int index) {
		int titleRes = mDataList.get(index);
		cell.setCellTitle(getString(titleRes));
		cell.showTick(false);

		Language currentLanguage = getZensaviaApplication().getLanguage();
		// Ties each id to one Language value; when getLanguage() returns null, only the
		// system-default row is ticked.
		if ((R.string.language_system_default == titleRes && currentLanguage == null)
				|| (R.string.language_tranditional_chinese == titleRes && Language.tc
						.equals(currentLanguage))
				|| (R.string.language_simplified_chinese == titleRes && Language.sc
						.equals(currentLanguage))
				|| (R.string.language_english == titleRes && Language.en
						.equals(currentLanguage))) {
			cell.showTick(true);
		}
	}

	@Override
	protected void handleItemClick(int position) {
		int titleRes = mDataList.get(position);

		if (R.string.language_system_default == titleRes) {
			getZensaviaApplication().saveLanguage(null);
		} else if (R.string.language_tranditional_chinese == titleRes) {
			getZensaviaApplication().saveLanguage(Language.tc);
		} else if (R.string.language_simplified_chinese == titleRes) {
			getZensaviaApplication().saveLanguage(Language.sc);
		} else if (R.string.language_english == titleRes) {
			getZensaviaApplication().saveLanguage(Language.en);
		}

		// change configuration
		Resources resource = getResources();
		Configuration config = resource.getConfiguration();

		// Takes the locale from Constants.currentLanguage, not from the value just saved: tc maps
		// to TRADITIONAL_CHINESE, sc maps to SIMPLIFIED_CHINESE, and any other value, null
		// included, maps to ENGLISH.
		if (Language.tc.equals(Constants.currentLanguage)) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else if (Language.sc.equals(Constants.currentLanguage)) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else {
			config.locale = Locale.ENGLISH;
		}
		// Pushes the changed Configuration to the resources so the title set next is resolved in
		// the new locale.
		resource.updateConfiguration(config, null);

		// rebind title
		setTitle(R.string.language);

		// rebind outside title
		getMainActivity().resetLanguage();
		getMainActivity().getMainTabFragment().reflashTab();
	}
}
