/*
 * Shows a web page in a WebView: newInstance stores the URL and the document flag in the
 * arguments, and onCreateView reads them back to choose zoom controls and load the page.
 */
package org.lormetro.polarishtc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.lormetro.polarishtc.R;

/**
 * Shows a web page over the current screen. A document (a session's presentation) may be zoomed.
 */
public class WebFragment extends Fragment {

    public static WebFragment newInstance(String url, boolean document, long id) {
        WebFragment fragment = new WebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putBoolean("document", document);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.web_fragment, container, false);
        WebView webView = (WebView) v.findViewById(R.id.web_view);
        // With a WebViewClient set, links the page follows load in this same WebView instead of
        // being handed to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Zoom controls appear only when the fragment was created with document true.
        webView.getSettings().setBuiltInZoomControls(getArguments().getBoolean("document"));
        webView.loadUrl(getArguments().getString("url"));
        return v;
    }
}
