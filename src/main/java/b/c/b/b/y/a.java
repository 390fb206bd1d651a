package b.c.b.b.y;

import android.content.Context;

import b.c.b.a.d.p.d_2;
import b.c.b.b.b_2;

public class a {
    public final boolean a;
    public final int b_4;
    public final int c;
    public final float d;

    public a(Context context) {
        this.a = d_2.a(context, b_2.elevationOverlayEnabled, false);
        this.b_4 = d_2.a(context, b_2.elevationOverlayColor, 0);
        this.c = d_2.a(context, b_2.colorSurface, 0);
        this.d = context.getResources().getDisplayMetrics().density;
    }
}
