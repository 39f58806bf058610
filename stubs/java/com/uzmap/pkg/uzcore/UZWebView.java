package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for the APICloud engine's web view: the page that modules add their views to. */
public class UZWebView extends RelativeLayout {
    public UZWebView(Context context) {
        super(context);
    }
}
