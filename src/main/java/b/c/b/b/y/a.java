package b.c.b.b.y;

import android.content.Context;

import b.c.b.a.d.p.d_2;
import com.google.android.material.R.attr;

public class a {
    public final boolean a;
    public final int b_4;
    public final int c;
    public final float d;

    public a(Context context) {
        this.a = d_2.a(context, attr.elevationOverlayEnabled, false);
        this.b_4 = d_2.a(context, attr.elevationOverlayColor, 0);
        this.c = d_2.a(context, attr.colorSurface, 0);
        this.d = context.getResources().getDisplayMetrics().density;
    }
}
