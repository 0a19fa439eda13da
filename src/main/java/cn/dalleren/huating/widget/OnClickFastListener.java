package cn.dalleren.huating.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that passes a click on to {@link #onFastClick} unless it follows the last one too closely. */
public abstract class OnClickFastListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) return;
        lastClick = now;
        onFastClick(v);
    }

    public abstract void onFastClick(View v);
}
