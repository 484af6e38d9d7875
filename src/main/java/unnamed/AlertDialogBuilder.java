/*
 * Stores a confirm dialog's texts and two button callbacks, and turns them into a platform
 * AlertDialog in build() on the first show(). The dialog is then kept, so setters called after the
 * first show() no longer change it. Before any show(), dismiss does nothing and isShowing returns
 * false, because both check for a null dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

/**
 * The app's yes/no confirm dialog. The setters only record title, message and buttons; the dialog
 * is built on the first show() and shown again by later calls. A button click hands the clicked
 * button to its callback, then the dialog closes.
 */
public class AlertDialogBuilder {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    /**
     * 0 means no negative button: build() leaves it out. positiveText works the same way.
     */
    private int negativeText;
    private ButtonCallback negativeCallback;
    private int positiveText;
    private ButtonCallback positiveCallback;
    /**
     * Null until the first show(); the same dialog is reused afterwards.
     */
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitle(@StringRes int titleRes) {
        title = context.getText(titleRes);
    }

    public void setMessage(@StringRes int messageRes) {
        message = context.getText(messageRes);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setNegativeButton(@StringRes int textRes, ButtonCallback callback) {
        negativeText = textRes;
        negativeCallback = callback;
    }

    public void setPositiveButton(@StringRes int textRes, ButtonCallback callback) {
        positiveText = textRes;
        positiveCallback = callback;
    }

    public void show() {
        if (dialog == null) {
            dialog = build();
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private AlertDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (negativeText != 0) {
            // A ClickForwarder is attached even when the callback is null, so the button still
            // shows and then only closes the dialog.
            builder.setNegativeButton(negativeText, new ClickForwarder(negativeCallback));
        }
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, new ClickForwarder(positiveCallback));
        }
        return builder.create();
    }

    private static class ClickForwarder implements DialogInterface.OnClickListener {
        private final ButtonCallback callback;

        ClickForwarder(ButtonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
                // which is the button constant, e.g. BUTTON_POSITIVE, so getButton returns the
                // clicked Button view; the AlertDialog closes itself after the click.
                callback.invoke(((AlertDialog) dialog).getButton(which));
            }
        }
    }
}
