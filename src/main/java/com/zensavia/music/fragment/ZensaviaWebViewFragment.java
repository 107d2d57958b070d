/*
 * Shows a web page with its own title bar and back, forward, reload and close buttons, using a
 * title and URL from the arguments built by newInstance. The WebView is set up in onCreateView,
 * but its client and the actual load wait until onAnimationEnd. The main activity's loading
 * indicator is shown when the view is created and hidden when a page finishes or the view is
 * destroyed. Custom-scheme links go to an optional DeepLinkHandler; without one, they go to the
 * main activity or to other apps through an intent.
 */
package com.zensavia.music.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.Map;

/**
 * WebView Additional controls fragments need to implement the data binding
 */
public class ZensaviaWebViewFragment extends ZensaviaFragment {
	/**
	 * Argument keys written by newInstance and read in initView.
	 */
	public static final String KEY_URL= "KEY_URL";
	public static final String KEY_TITLE = "KEY_TITLE";

	@ViewInject(R.id.PageWebView_titleTxt)
	private ZensaviaTextView mTitleTxt;
	@ViewInject(R.id.PageWebView_webView)
	private WebView mWebView;
	@ViewInject(R.id.PageWebView_placeView)
	private View placeView;

	@ViewInject(R.id.PageWebView_backBtn)
	private ImageView mBackBtn;
	@ViewInject(R.id.PageWebView_nextBtn)
	private ImageView mNextBtn;
	@ViewInject(R.id.PageWebView_reloadBtn)
	private ImageView mReloadBtn;
	@ViewInject(R.id.PageWebView_closeBtn)
	private ImageView mCloseBtn;
	
	private String mTitle;
	private String mUrl;

	/**
	 * Optional callbacks set by the caller; the destroy listener fires from onDestroyView, and the
	 * deep-link handler takes over link handling.
	 */
	private PageDestroyListener mPageDestroyListener;
	private DeepLinkHandler mDeepLinkHandler;

	public static ZensaviaWebViewFragment newInstance(String title,String url) {
		ZensaviaWebViewFragment zensaviaWebViewFragment = new ZensaviaWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_URL, url);

		zensaviaWebViewFragment.setArguments(bundle);
		return zensaviaWebViewFragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The view is inflated without a parent, so fill-parent layout params are set on it
		// explicitly.
		View view = inflater.inflate(R.layout.page_webview, null);
		ViewUtils.inject(this, view);
        android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
		
		// initView and initListener use the injected fields, so they have to run after inject.
		initView();
		initListener();
		return view;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The indicator stays until onPageFinished or onDestroyView hides it.
		getMainActivity().showLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {

		// Without arguments, the title and URL stay null.
		if (getArguments() != null) {
			mTitle = getArguments().getString(KEY_TITLE);
			mUrl= getArguments().getString(KEY_URL);
		}

		mTitleTxt.setText(mTitle);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		// Cached content is used whenever it exists, even if stale, and the network is used only
		// when there is nothing cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Together with overview mode, the page is laid out at its declared viewport width and
		// zoomed out to fit the screen.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);



		mWebView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Loading starts only here, after the transition animation has ended, so the page does not
	 * load until this callback arrives.
	 */
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Runs for every finished page load, which hides the placeholder and reveals the
				// web view.
				placeView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);

				// The fragment may no longer be attached when the callback arrives.
				if (getMainActivity() != null) {
					getMainActivity().hidLoading();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; returning false
                // lets it navigate.
                boolean handled = false;
				// An installed handler receives every URL, including ordinary web links, so the
				// WebView never navigates on its own while one is set.
				if (mDeepLinkHandler != null) {
					mDeepLinkHandler.handleDeepLink(url);
					handled = true;
				} else {
                 	// A link whose action is "open" and whose type is anything but "settings"
                 	// first closes the popup and is then passed to the main activity; other links
                 	// with this scheme are passed on without closing.
                 	if (url.startsWith("zensavia://")) {
						Map<String, String> zensaviaUrlMap = ZensaviaUtils.parseZensaviaUrlToMap(url);
						String action = zensaviaUrlMap.get("action");
						String type = zensaviaUrlMap.get("type");
						if (zensaviaUrlMap != null
								&& zensaviaUrlMap.size() > 0
								&& "open".equals(action)
								&& !"settings".equals(type)) {
							getMainActivity().dismisPopupFragment();
						}
						getMainActivity().handleDeepLink(url);
                        handled = true;
					} else if (url.startsWith("anyplex://") || url.startsWith("olegok2://")) {
                        try {
                            Intent anyplexIntent = new Intent(Intent.ACTION_VIEW);
                            anyplexIntent.setData(Uri.parse(url));
                            getActivity().startActivity(anyplexIntent);
                        } catch (Exception e) {
                        }
                        handled = true;
                    }
				}
                // Any other scheme, such as https, returns false and loads inside the WebView.
                return handled;
			}
		});
		mWebView.loadUrl(mUrl);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(mOnClickListener);
		mNextBtn.setOnClickListener(mOnClickListener);
		mReloadBtn.setOnClickListener(mOnClickListener);
		mCloseBtn.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSubControllerHandle = false;
		// The back key walks the web history first and falls through to the base class only when
		// there is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			isSubControllerHandle = true;
		} else {
			isSubControllerHandle = super.onKeyDown(keyCode, event);
		}

		return isSubControllerHandle;
	}
	
	@Override
	public void onDestroyView() {
		// Hides the indicator in case no page ever finished loading.
		if (getMainActivity() != null) {
			getMainActivity().hidLoading();
		}

		if (mPageDestroyListener != null) {
			mPageDestroyListener.onPageDestroy();
		}
		
		super.onDestroyView();
	}

	public void setOnPageDestroyListener(PageDestroyListener pageDestroyListener) {
		mPageDestroyListener = pageDestroyListener;
	}

	public void setDeepLinkHandler(DeepLinkHandler deepLinkHandler) {
		mDeepLinkHandler = deepLinkHandler;
	}
	
	/**
	 * One listener serves all four buttons, telling them apart by identity; back and forward do
	 * nothing at the ends of the history.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				if (mWebView.canGoBack())
				{
					mWebView.goBack();
				}
				
			} else if (v == mNextBtn){
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			} else if (v == mReloadBtn) {
				mWebView.reload();
			} else if (v == mCloseBtn) {
				// Closing relies on this page being shown as the main activity's popup.
				getMainActivity().dismisPopupFragment();
			}
		}
	};
	
	public interface PageDestroyListener {
		public void onPageDestroy();
	}

	public interface DeepLinkHandler {
		public void handleDeepLink(String deepLink);
	}

}
