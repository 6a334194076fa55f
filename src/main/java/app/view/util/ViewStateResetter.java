package app.view.util;

import android.view.View;
import android.view.animation.Interpolator;

import b.h.m.b0;

public final class ViewStateResetter {

    public static void resetViewState(View view) {
        b0.a(view, 1f);
        b0.i(view, 1f);
        b0.h(view, 1f);
        b0.k(view, 0.0F);
        b0.j(view, 0.0F);
        b0.e(view, 0.0F);
        b0.g(view, 0.0F);
        b0.f(view, 0.0F);
        // Pivots are half the measured size, using integer division: a height of 101 gives 50, and
        // an unmeasured view gives 0.
        b0.d(view, view.getMeasuredHeight() / 2);
        b0.c(view, view.getMeasuredWidth() / 2);
        b0.a(view)
                .a((Interpolator) null)
                .b(0L);
    }
}
