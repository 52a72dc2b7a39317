/*
 * A styled two-button dialog whose message and button labels are fixed at construction by a type
 * number. Any type other than 1 gets the retry texts. Both buttons report to one listener, which
 * can be set or replaced at any time before a tap.
 */
package core.framework.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.danceman.e1124.t3vmstudio.R;

/**
 * Two-button prompt. Type 0: the template download failed (Cancel / Retry). Type 1: leave this
 * screen and lose the choices (Leave / Stay). Either button closes the dialog, then calls the
 * listener.
 */
public class TipDialog extends Dialog {
    /**
     * May be null. It is read at each tap, so a listener set after show still gets the taps.
     */
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public TipDialog(Context context) {
        // The one-argument form gives type 0, the retry texts.
        this(context, 0);
    }

    public TipDialog(Context context, int type) {
        super(context, R.style.CustomDialog);
        // The content view has to be set before the findViewById calls below, or they find no
        // views.
        setContentView(R.layout.dialog_tip);
        TextView message = findViewById(R.id.tip_message);
        TextView left = findViewById(R.id.tip_left);
        TextView right = findViewById(R.id.tip_right);
        if (type == 1) {
            message.setText(R.string.dialog_leave_message);
            left.setText(R.string.dialog_leave);
            right.setText(R.string.dialog_stay);
        } else {
            message.setText(R.string.dialog_retry_message);
            left.setText(R.string.dialog_cancel);
            right.setText(R.string.dialog_retry);
        }
        left.setOnClickListener(v -> {
            // The dialog is already closed when the listener runs, so a listener that opens
            // another dialog is not covered by this one.
            dismiss();
            if (listener != null) listener.onLeftClick();
        });
        right.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRightClick();
        });
    }

    /**
     * The last listener set wins.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
