/*
 * Replacement for the support library's alert dialog, which the galleries call under its
 * obfuscated name (c, with c.a its builder). It hands on to the platform's AlertDialog, with only
 * what the galleries call: a message, a positive (OK) and a negative (Cancel) button.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c extends AlertDialog {

    c(Context context) {
        super(context);
    }

    public static class a {
        private final Context context;
        private CharSequence message;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnClickListener negative;

        public a(Context context) {
            this.context = context;
        }

        /** The message. */
        public a b(CharSequence message) {
            this.message = message;
            return this;
        }

        /** The positive button's listener. */
        public a a(DialogInterface.OnClickListener listener) {
            positive = listener;
            return this;
        }

        /** The negative button's listener. */
        public a b(DialogInterface.OnClickListener listener) {
            negative = listener;
            return this;
        }

        /** Creates the dialog. */
        public c a() {
            c dialog = new c(context);
            dialog.setMessage(message);
            dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), positive);
            dialog.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), negative);
            return dialog;
        }
    }
}
