/*
 * A confirm dialog configured with chained setters before it is shown. onCreateView reads the
 * message once, and cancel only dismisses. Ok calls the listener with this dialog, then dismisses
 * it if it is still attached.
 */
package cn.dalleren.huating.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.dalleren.huating.R;

/** A question with cancel and confirm; confirm calls the listener and closes the dialog. */
public class MessageDialog extends DialogFragment {
    private String message = "";
    private OnConfirmClickListener listener;

    public static MessageDialog newInstance() {
        return new MessageDialog();
    }

    /**
     * Read in onCreateView, so a change after the view exists is not shown.
     */
    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MessageDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        ((TextView) view.findViewById(R.id.tv_content)).setText(message);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // The dialog is passed so the listener can act on it, and the listener may dismiss it
            // itself; isAdded then skips a second dismiss.
            if (listener != null) listener.onConfirmClick(this);
            if (isAdded()) dismiss();
        });
        return view;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(MessageDialog dialog);
    }
}
