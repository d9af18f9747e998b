package jp.ralrerio.app;

import android.os.Bundle;

/**
 * Told of the button pressed in, or the cancelling of, a dialog made by DialogBuilder.
 */
public interface DialogListener {
    /**
     * checked is for dialogs with a checkbox; DialogBuilder passes false.
     */
    void onDialogButtonClick(String tag, Bundle arguments, int which, boolean checked);

    void onDialogCancel(String tag, Bundle arguments);
}
