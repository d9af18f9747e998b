/*
 * Consumes every long click by returning true, so the view's default long-press handling never
 * runs.
 */
package jp.co.ralretro.base.activity;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
    ConsumeLongClickListener(WebViewContainerActivity activity)
    {
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
