/*
 * Preference whose value is picked in a SingleChoiceDialog or a MultiChoiceDialog, depending on
 * the choiceMode attribute. A click opens the dialog with entries as titles and entryValues as
 * subtitles. When the dialog is dismissed, onDismiss maps the chosen positions to strings in
 * values and stores them through setValue, which persists the value, notifies the change listener
 * and refreshes the summary; it also logs an analytics event for three known keys. Multi-choice
 * values are stored as one comma-joined string, which getSelectedIndexes splits again to preselect
 * rows.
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

import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;

import java.util.ArrayList;
import java.util.List;

public class ShoutDialogPreference extends Preference implements DialogInterface.OnDismissListener {
    private Context context;
    private Dialog dialog;
    /**
     * False until the first setValue, which makes that first call persist even when the value is
     * unchanged.
     */
    private boolean initialized;
    /**
     * 0 selects single choice and 1 selects multiple choice; showDialog rejects anything else.
     */
    private int choiceMode;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    /**
     * The strings that are actually stored; positions in entries and values are expected to line
     * up.
     */
    private CharSequence[] values;
    private int summaryResId;
    private String dialogTitle;

    public ShoutDialogPreference(Context context, AttributeSet attrs, int defStyle) {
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

    public ShoutDialogPreference(Context context, AttributeSet attrs) {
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
     * Reads the custom attributes by index: mode (default 0), entries, entryValues, dialog title,
     * values and a summary format resource (default 0, meaning none). Without attributes, every
     * field keeps its constructor default.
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
     * Splits the stored value on commas and maps each piece to its position in values. With values
     * [a, b, c] and value "a,c", this gives [0, 2]; an unknown piece gives -1, which matches no
     * dialog row.
     */
    private List getSelectedIndexes() {
        List list = new ArrayList();
        if (value != null) {
            String[] as = value.split(",");
            String[] as1 = as;
            int i = as1.length;
            for (int j = 0; j < i; j++) {
                String s = as1[j];
                list.add(Integer.valueOf(indexOfValue(s)));
            }

        }
        return list;
    }

    /**
     * Logs only for the three keys below; getKey must return non-null for the comparisons to work.
     */
    private void reportSelection(String selection) {
        if (getKey().equals("notifi_frequency")) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "v0005");
            bundle.putString("item_name", "Setting-NotifyFrequency");
            bundle.putString("value", selection);
            Analytics.getInstance().logEvent("view_item", bundle);
        } else if (getKey().equals("memory_used")) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("item_id", "v0006");
            bundle1.putString("item_name", "Setting-MemoryUsed");
            bundle1.putString("value", selection);
            Analytics.getInstance().logEvent("view_item", bundle1);
        } else if (getKey().equals("temp_value")) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("item_id", "v0007");
            bundle2.putString("item_name", "Setting-TempValue");
            bundle2.putString("value", selection);
            Analytics.getInstance().logEvent("view_item", bundle2);
        }
    }

    /**
     * Scans from the end, so with duplicates the last match wins: for values [a, b, a] and "a", it
     * returns 2. Returns -1 when either side is null or nothing matches.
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
     * Uses the same summary logic as the tail of setValue; in multi-choice mode the summary is
     * left untouched.
     */
    public void updateSummary() {
        if (choiceMode == 0) {
            int index = indexOfValue(value);
            if (index == -1)
                setSummary(null);
            else
            if (summaryResId == 0)
                setSummary(entries[index]);
            else
                setSummary(getContext().getString(summaryResId, new Object[]{
                    entries[index]
                }));
        }
    }

    /**
     * The preference's context must be an Activity for this cast. The dialog is kept in a field so
     * onClick does not open a second one. It is not shown while the activity is finishing, and any
     * exception from show is printed and swallowed.
     */
    protected void showDialog(Bundle state) {
        Activity activity = (Activity)getContext();
        if (choiceMode == 0)
            dialog = new SingleChoiceDialog(activity, entries, entryValues, indexOfValue(value), dialogTitle);
        else
        if (choiceMode == 1)
            dialog = new MultiChoiceDialog(activity, entries, entryValues, getSelectedIndexes(), dialogTitle);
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

    public void setEntries(CharSequence entries[]) {
        this.entries = entries;
    }

    /**
     * Persists on a change or on the first call, and fires the change listener only on an actual
     * change. The summary is recomputed on every call; when summaryResId is set, the matching
     * entry is passed as its single format argument.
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

    protected void onClick() {
        if (dialog == null || !dialog.isShowing())
            showDialog(null);
    }

    /**
     * Runs for any dismissal, including back or an outside touch. In single mode, an untouched
     * dialog reports its starting index, and -1 (no match when it opened) falls back to the first
     * value.
     */
    public void onDismiss(DialogInterface dialog) {
        if (choiceMode == 0) {
            int index = ((SingleChoiceDialog)dialog).getSelectedIndex();
            if (index == -1)
                index = 0;
            setValue(values[index].toString());
            reportSelection(values[index].toString());
        } else {
            // Join the values of the checked items with commas
            List checkedIndexes = ((MultiChoiceDialog)dialog).getCheckedIndexes();
            String newValue = "";
            for (int i = 0; i < checkedIndexes.size(); i++) {
                // Checked positions index values, not entries; with checked [0, 2] and values [a,
                // b, c], the result is "a,c".
                newValue = (new StringBuilder()).append(newValue).append(values[(Integer) checkedIndexes.get(i)].toString()).toString();
                // Adds a comma after every element except the last.
                if (i < -1 + checkedIndexes.size())
                    newValue = (new StringBuilder()).append(newValue).append(",").toString();
            }

            setValue(newValue);
            reportSelection(newValue);
        }
        this.dialog = null;
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * When restoring, the current field serves as the fallback for getPersistedString; otherwise
     * the XML default from onGetDefaultValue is applied. Both paths go through setValue, which
     * persists because initialized is still false.
     */
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setValue(restoreValue ? getPersistedString(value) : (String)defaultValue);
    }
}
