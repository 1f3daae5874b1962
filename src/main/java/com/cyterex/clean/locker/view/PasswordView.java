/*
 * Builds a four-row keypad in code, keeps the typed digits in one shared buffer and reports every
 * key action to a PasswordInputListener. Clicks and long clicks from all twelve buttons come to
 * this view, which tells OK and backspace apart from digits by button identity and the
 * switchButtons flag. Digits are still collected when no listener is set; only the callbacks are
 * skipped. Colours, backgrounds and the switched layout can be changed at any time after
 * construction.
 */
package com.cyterex.clean.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A numeric keypad: digits 1-9 and 0, backspace and OK (their places swap with
 * setSwitchButtons). Backspace removes the last digit, a long press clears all.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Labels of the two bottom-corner keys; the key roles are decided by which Button was pressed,
     * not by these texts.
     */
    private static final String DELETE = "\u232B";
    private static final String OK = "OK";

    /**
     * Each digit click appends the button's text, so the buffer holds the pressed labels in order.
     */
    private final StringBuilder password = new StringBuilder();
    /**
     * All twelve buttons in creation order: indexes 0-8 are the keys 1-9, 9 is the bottom-left
     * corner, 10 is 0 and 11 is the bottom-right corner.
     */
    private final List<Button> buttons = new ArrayList<Button>();
    private Button leftKey;
    private Button rightKey;
    private PasswordInputListener listener;
    private boolean tactileFeedback;
    private boolean switchButtons;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0", OK};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // A new row starts at i = 0, 3, 6 and 9, so row is set before the first button is
            // added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button button = new Button(context);
            button.setText(keys[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            // Width 0 with weight 1 splits each row's width equally among its three buttons; the
            // height is 64 dp converted to pixels.
            LayoutParams params = new LayoutParams(0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()), 1);
            row.addView(button, params);
            buttons.add(button);
        }
        // The corner buttons are kept by position so that setSwitchButtons can relabel them and
        // the role checks can compare against them.
        leftKey = buttons.get(9);
        rightKey = buttons.get(11);
    }

    public void setButtonBackgrounds(int drawableRes) {
        for (Button button : buttons) {
            button.setBackgroundResource(drawableRes);
        }
    }

    public void setButtonTextColors(int colorRes) {
        for (Button button : buttons) {
            button.setTextColor(getResources().getColor(colorRes));
        }
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * When on, OK stands at the bottom left and backspace at the bottom right.
     */
    public void setSwitchButtons(boolean switched) {
        switchButtons = switched;
        // Only the labels change here; isDeleteKey and isOkKey read switchButtons, so the roles
        // move along with the labels.
        leftKey.setText(switched ? OK : DELETE);
        rightKey.setText(switched ? DELETE : OK);
    }

    public void setListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the buffer without calling the listener, unlike a long press on backspace.
     */
    public void clearPassword() {
        password.setLength(0);
    }

    public String getPassword() {
        return password.toString();
    }

    /**
     * A null text leaves the buffer empty; no listener callback is made.
     */
    public void setPassword(String text) {
        password.setLength(0);
        if (text != null) {
            password.append(text);
        }
    }

    private boolean isDeleteKey(View view) {
        // Unswitched, backspace is the bottom-left key; switched, it is the bottom-right one.
        return view == (switchButtons ? rightKey : leftKey);
    }

    private boolean isOkKey(View view) {
        return view == (switchButtons ? leftKey : rightKey);
    }

    @Override
    public void onClick(View view) {
        // Haptic feedback is given for every key before its role is checked.
        if (tactileFeedback) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (isOkKey(view)) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (isDeleteKey(view)) {
            // Backspace on an empty buffer still reports onDelete.
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
            if (listener != null) {
                listener.onDelete();
            }
        } else {
            // onInputStarted fires before the first digit is appended; typing 1 then 2 gives
            // onInputStarted, onInputChanged("1"), onInputChanged("12").
            if (password.length() == 0 && listener != null) {
                listener.onInputStarted();
            }
            password.append(((Button) view).getText());
            if (listener != null) {
                listener.onInputChanged(password.toString());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press so no click follows; for digit keys false is
        // returned, so releasing a long-pressed digit still counts as a click.
        if (isOkKey(view)) {
            if (listener != null) {
                listener.onConfirmLong();
            }
            return true;
        }
        if (isDeleteKey(view)) {
            // A long press on backspace clears everything and reports only onDeleteLong, not
            // onDelete or onInputChanged.
            password.setLength(0);
            if (listener != null) {
                listener.onDeleteLong();
            }
            return true;
        }
        return false;
    }
}
