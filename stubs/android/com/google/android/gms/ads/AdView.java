/* Stand-in for Google Mobile Ads (play-services-ads is not served): a banner view that loads at once and draws nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public b.c.b.a.a.c_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b.c.b.a.a.c_2 listener) {
        this.listener = listener;
    }

    /** Loads the request: the listener hears at once that the banner finished loading. */
    public void a(b.c.b.a.a.f request) {
        if (listener != null)
            listener.t();
    }
}
