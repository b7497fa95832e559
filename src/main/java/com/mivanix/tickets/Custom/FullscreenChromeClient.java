/*
 * WebView asks for a full-screen view through onShowCustomView and ends it through
 * onHideCustomView. This client swaps visibility between the two layouts around those calls, keeps
 * the callback in between, and tells an optional listener each time.
 */
package com.mivanix.tickets.Custom;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows a page's full-screen video in videoLayout in place of nonVideoLayout. */
public class FullscreenChromeClient extends WebChromeClient {
    public interface OnFullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private OnFullscreenListener listener;
    /**
     * Non-null only while a full-screen view is shown.
     */
    private CustomViewCallback videoCallback;

    public FullscreenChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoCallback = callback;
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        nonVideoLayout.setVisibility(View.INVISIBLE);
        if (listener != null) listener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide without a preceding show changes nothing.
        if (videoCallback == null) return;
        videoLayout.removeAllViews();
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Tells the WebView the custom view is gone; the callback is then cleared so a second hide
        // is ignored.
        videoCallback.onCustomViewHidden();
        videoCallback = null;
        if (listener != null) listener.onFullscreenChanged(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }
}
