/*
 * Shows the web sign-up form for Pals members in a WebView with JavaScript on, under an action bar
 * switched to Up mode. onCreateView turns off the host's drawer indicator and shows the home
 * button, so a press on it reaches onOptionsItemSelected, which pops the host's fragment back
 * stack.
 */
package com.valdavio.sunwaylifestyle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The Pals service's member sign-up page.
 */
public class ValdavioPalsSignUpFragment extends Fragment {

	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		// Without this the fragment is never sent onOptionsItemSelected, so the home press would
		// not pop the stack.
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle(getString(R.string.title_section7));
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		WebView webView = new WebView(mainActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages the sign-up form leads to stay in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.VALDAVIO_PALS_URL_HEADER + "member/signup");
		return webView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mainActivity.popBackFragmentStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
