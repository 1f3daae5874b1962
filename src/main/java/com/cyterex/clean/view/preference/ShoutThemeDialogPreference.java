/*
 * Theme preference that shows the current theme's name and a color swatch in its own row layout,
 * and lets the user pick another theme in a ThemeChoiceDialog. The dialog opens with entries as
 * titles, entryValues as subtitles and the current value's position preselected. On dismissal, the
 * chosen position is mapped to a string in values and stored through setValue, which persists it,
 * notifies the change listener and updates the summary. onBindView draws the name and swatch from
 * that value's position.
 */
package com.cyterex.clean.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.view.SettingColorView;

import java.util.List;

public class ShoutThemeDialogPreference extends Preference implements DialogInterface.OnDismissListener {

    private Context context;
    private Dialog dialog;
    /**
     * False until the first setValue, so the first call persists even when the value is unchanged.
     */
    private boolean initialized;
    /**
     * showDialog accepts only 0.
     */
    private int choiceMode;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    private CharSequence[] values;
    private int summaryResId;
    private String dialogTitle;

    public ShoutThemeDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        choiceMode = 0;
        entries = null;
        entryValues = null;
        dialogTitle = null;
        value = null;
        values = null;
        summaryResId = 0;
        this.context = context;
        loadAttributes(attrs);
    }

    public ShoutThemeDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        choiceMode = 0;
        entries = null;
        entryValues = null;
        dialogTitle = null;
        value = null;
        values = null;
        summaryResId = 0;
        this.context = context;
        loadAttributes(attrs);
    }

    /**
     * Returns -1 when value is null or not among values.
     */
    private int getValueIndex() {
        return indexOfValue(value);
    }

    /**
     * Reads the same styleable as ShoutDialogPreference, by index: mode, entries, entryValues,
     * dialog title, values and an optional summary format resource.
     */
    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShoutDialogPreference);
            choiceMode = typedArray.getInt(0, 0);
            entries = typedArray.getTextArray(1);
            entryValues = typedArray.getTextArray(2);
            dialogTitle = typedArray.getString(3);
            values = typedArray.getTextArray(4);
            summaryResId = typedArray.getResourceId(5, 0);
            typedArray.recycle();
        }
    }


    /**
     * Scans from the end, so the last duplicate wins; returns -1 for null input, null values or no
     * match.
     */
    public int indexOfValue(String value) {
        if (value != null && values != null) {
            for (int i = -1 + values.length; i >= 0; i--)
                if (values[i].equals(value))
                    return i;

        }
        return -1;
    }


    /**
     * Needs an Activity context for this cast. Keeping the dialog in a field lets onClick skip
     * reopening it. The dialog is not shown while the activity is finishing, and any exception
     * from show is printed and ignored.
     */
    protected void showDialog(Bundle state) {
        Activity activity = (Activity)getContext();
        if (choiceMode == 0)
            dialog = new ThemeChoiceDialog(activity, entries, entryValues, getValueIndex(), dialogTitle);
        else
            throw new RuntimeException("Choice mode is invalid.");
        dialog.setOnDismissListener(this);
        if (!activity.isFinishing())
        {
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    /**
     * Persists on a change or on the first call, and calls the change listener only on a real
     * change. The summary is recomputed every time, formatting the matching entry into
     * summaryResId when that is set.
     */
    public void setValue(String value) {
        boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !initialized) {
            this.value = value;
            initialized = true;
            persistString(value);
            if (changed) {
                android.preference.Preference.OnPreferenceChangeListener changeListener = getOnPreferenceChangeListener();
                if (changeListener != null)
                    changeListener.onPreferenceChange(this, value);
            }
        }
        if (choiceMode == 0) {
            int index = indexOfValue(value);
            if (index == -1)
                setSummary(null);
            else
            if (summaryResId == 0)
                setSummary(entries[index]);
            else
                setSummary(getContext().getString(summaryResId, new Object[] {
                    entries[index]
                }));
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Both views must exist in the row layout inflated by onCreateView for the calls below to
        // work.
        TextView theme_name = (TextView) view.findViewById(R.id.a4d);
        SettingColorView PreviewView = (SettingColorView) view.findViewById(R.id.bh);

        // Positions 0 to 4 each get their own name and color; any other position, including -1 for
        // an unknown value, is drawn like position 0.
        switch(getValueIndex())
        {
            case 0:
                theme_name.setText(R.string.sh);
                PreviewView.setPaintColor(view.getResources().getColor(R.color.cl));
                break;
            case 1:
                theme_name.setText(R.string.dl);
                PreviewView.setPaintColor(view.getResources().getColor(R.color.cm));
                break;
            case 2:
                theme_name.setText(R.string.jg);
                PreviewView.setPaintColor(view.getResources().getColor(R.color.cn));
                break;
            case 3:
                theme_name.setText(R.string.o2);
                PreviewView.setPaintColor(view.getResources().getColor(R.color.co));
                break;
            case 4:
                theme_name.setText(R.string.ow);
                PreviewView.setPaintColor(view.getResources().getColor(R.color.cp));
                break;
            default:
                theme_name.setText(R.string.sh);
                PreviewView.setPaintColor(view.getResources().getColor(R.color.cl));
                break;
        }
    }

    protected void onClick() {
        if (dialog == null || !dialog.isShowing())
            showDialog(null);
    }

    /**
     * Inflates against parent without attaching, so the preference list adds the row itself while
     * the parent's layout params still apply.
     */
    protected View onCreateView(ViewGroup parent) {
       return ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.fz, parent, false);
    }

    /**
     * Single mode casts to ThemeChoiceDialog, the only dialog showDialog creates. A position of -1
     * becomes 0, so dismissing when nothing matched stores the first value.
     */
    public void onDismiss(DialogInterface dialog) {
        if (choiceMode == 0) {
            int index = ((ThemeChoiceDialog)dialog).getSelectedIndex();
            if (index == -1)
                index = 0;
            setValue(values[index].toString());
        } else {
            List checkedIndexes = ((MultiChoiceDialog)dialog).getCheckedIndexes();
            String newValue = "";
            for (int i = 0; i < checkedIndexes.size(); i++) {
                newValue = (new StringBuilder()).append(newValue).append(values[i].toString()).toString();
                if (i < -1 + checkedIndexes.size())
                    newValue = (new StringBuilder()).append(newValue).append(",").toString();
            }

            setValue(newValue);
        }
        this.dialog = null;
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * When restoring, the current field is the fallback; otherwise the XML default is used.
     * setValue then persists it because initialized is still false.
     */
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setValue(restoreValue ? getPersistedString(value) : (String)defaultValue);
    }

}
