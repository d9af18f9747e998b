/*
 * The setters collect resource ids under fixed keys in one Bundle. create() then gives that
 * Bundle, as fragment arguments, and the listener, as a plain field, to a new
 * ResourceDialogFragment. The fragment reads the ids back when it builds its AlertDialog. A button
 * press or a cancel is reported to the listener with the fragment's tag and those same arguments.
 */
package jp.ralrerio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.tb.kan4.itm.R;

/**
 * Builds a dialog fragment showing an AlertDialog of the given string and drawable resources.
 */
public class DialogBuilder {
    /**
     * One Bundle per builder. Calling create() more than once hands this same object to each
     * fragment.
     */
    private final Bundle arguments = new Bundle();
    private DialogListener listener;

    public void setTitle(int title) {
        arguments.putInt("title", title);
    }

    public void setMessage(int message) {
        arguments.putInt("message", message);
    }

    public void setIcon(int icon) {
        arguments.putInt("icon", icon);
    }

    public void setPositiveButton(int label) {
        arguments.putInt("positive", label);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public DialogFragment create() {
        ResourceDialogFragment fragment = new ResourceDialogFragment();
        fragment.setArguments(arguments);
        // The listener is set on the field, not put in the arguments, so only this fragment
        // instance carries it.
        fragment.listener = listener;
        return fragment;
    }

    public static class ResourceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        DialogListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Each key is read with getInt, so a setter that was never called reads as resource id
            // 0.
            return new AlertDialog.Builder(getActivity(), R.style.RalrerioDialogStyle)
                    .setTitle(args.getInt("title"))
                    .setMessage(args.getInt("message"))
                    .setIcon(args.getInt("icon"))
                    .setPositiveButton(args.getInt("positive"), this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Passes the tag the fragment was shown with, and the button constant the dialog
            // supplies. The checked flag is always false here.
            listener.onDialogButtonClick(getTag(), getArguments(), which, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The superclass's cancel handling runs first, then the listener is told, with no
            // button value.
            super.onCancel(dialog);
            listener.onDialogCancel(getTag(), getArguments());
        }
    }
}
