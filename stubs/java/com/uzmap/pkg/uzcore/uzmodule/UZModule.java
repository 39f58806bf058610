package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class. The engine creates a module with the page
 * it serves; here the page has a single frame, so every fixedOn names it.
 */
public class UZModule {
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    public Context context() {
        return getContext();
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams lp) {
        mWebView.addView(view, lp);
    }

    /**
     * fixed is ignored, where the engine uses it to keep the view from scrolling with the page.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams lp, String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, lp);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.removeView(view);
    }
}
