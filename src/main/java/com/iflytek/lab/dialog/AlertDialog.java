/*
 * A Dialog in the LabAlertDialog style that uses the lab_alert_dialog layout and is sized to four
 * fifths of the screen width. Setters fill the title, message and buttons and return the dialog
 * for chaining. A button keeps its visibility from the layout until setButton makes it visible.
 * Each button's handler dismisses the dialog first and then calls the listener.
 */
package com.iflytek.lab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.R;
import com.iflytek.lab.util.CommonUtils;

/**
 * A message dialog with up to three buttons (left, center, right). A tap on a button closes the
 * dialog, then calls the button's listener, if any.
 */
public class AlertDialog extends Dialog {

    /**
     * Called when a button is tapped, with the button's view.
     */
    public interface OnClickListener {
        void onClick(View v);
    }

    private final TextView titleView;
    private final TextView messageView;
    /**
     * The array order is left, right, center, matching the indexes that setButton and setHighlight
     * take; the layout decides where each button sits on screen.
     */
    private final TextView[] buttons;

    public AlertDialog(Context context) {
        super(context, R.style.LabAlertDialog);
        setContentView(R.layout.lab_alert_dialog);
        titleView = (TextView) findViewById(R.id.alert_title);
        messageView = (TextView) findViewById(R.id.alert_message);
        buttons = new TextView[]{(TextView) findViewById(R.id.alert_left),
                (TextView) findViewById(R.id.alert_right), (TextView) findViewById(R.id.alert_center)};
        // The width is four fifths of the screen (a 1080 px screen gives 864 px), and the height
        // follows the content.
        getWindow().setLayout(CommonUtils.getScreenWidth(context) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Writes into the layout's title view instead of the window title and makes that view visible,
     * so a dialog that never sets a title keeps the view's state from the layout.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the id and delegates, so both overloads show the title view.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public AlertDialog setMessage(int messageId) {
        messageView.setText(messageId);
        return this;
    }

    public AlertDialog setLeftButton(int textId, OnClickListener listener) {
        // A null colour keeps the button's current colour, whether from the layout or from an
        // earlier setHighlight.
        return setButton(0, getContext().getString(textId), null, listener);
    }

    public AlertDialog setLeftButton(String text, int color, OnClickListener listener) {
        return setButton(0, text, color, listener);
    }

    public AlertDialog setRightButton(int textId) {
        return setRightButton(textId, null);
    }

    public AlertDialog setRightButton(int textId, OnClickListener listener) {
        return setButton(1, getContext().getString(textId), null, listener);
    }

    public AlertDialog setRightButton(String text, int color, OnClickListener listener) {
        return setButton(1, text, color, listener);
    }

    /**
     * A single button that only closes the dialog.
     */
    public AlertDialog setCenterButton(int textId) {
        return setButton(2, getContext().getString(textId), null, null);
    }

    /**
     * Shows a button (0 left, 1 right, 2 center) in the theme colour and bold.
     */
    public AlertDialog setHighlight(int index) {
        // Colours the button at the index even if it was never made visible; an index outside 0 to
        // 2 throws ArrayIndexOutOfBoundsException.
        buttons[index].setTextColor(getContext().getResources().getColor(R.color.theme_color));
        buttons[index].setTypeface(Typeface.DEFAULT_BOLD);
        return this;
    }

    /**
     * The colour is an Integer, not an int, so that null can mean keep the current colour.
     */
    private AlertDialog setButton(int index, String text, Integer color, final OnClickListener listener) {
        TextView button = buttons[index];
        button.setText(text);
        if (color != null) {
            button.setTextColor(color);
        }
        button.setVisibility(View.VISIBLE);
        // This replaces any handler set earlier on the same button, so for each index the last
        // call wins.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog or screen does so with this one already closing.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }
}
