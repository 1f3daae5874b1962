/*
 * Dialog-style screen that asks the user to confirm cleaning the leftover directories passed in
 * the "dirList" extra. With no "apkPath" it shows only the content view, and on a confirm with
 * isStorage it writes cleanRecord back to prefs. Both branches post an ArrayHolder of dirList on
 * EventBus when confirmed. With an apkPath it also shows a detail view and a checkbox tied to
 * "apk_after_install". onCreate always calls saveCleanRecord, which appends this package to the
 * JSON record in prefs. A touch outside the window, or a cancelled touch, finishes the screen.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.event.ArrayHolder;
import com.cyterex.clean.view.ButtonFlat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResidualCleanDialogActivity extends BaseActivity {

    TextView messageView;
    View contentView, detailView;
    ButtonFlat confirmButton, cancelButton;
    CheckBox keepApkCheckBox;
    String[] dirList;
    String appName, pkgName;
    boolean isStorage;
    ApplicationEx app;
    SharedPreferences prefs;
    /**
     * This holds the stored record as it was before saveCleanRecord appended this package. A
     * confirm in the no-apk storage path writes it back, dropping the entry this screen added,
     * while cancel keeps it. It stays null when not in storage mode, or when the stored text fails
     * to parse.
     */
    JSONArray cleanRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(32, 32);
        getWindow().setFlags(256 * 1024, 256 * 1024);

        // The theme is applied after super.onCreate but before setContentView, so the layout
        // inflates with R.style.cs.
        setTheme(R.style.cs);

        setContentView(R.layout.cv);

        Intent intent = getIntent();

        final String apkPath = intent.getStringExtra("apkPath");

        appName = intent.getStringExtra("appName");

        isStorage = intent.getBooleanExtra("isStorage", false);

        pkgName = intent.getStringExtra("pkgName");

        long foldSize = intent.getLongExtra("foldSize", 0);

        app = (ApplicationEx) this.getApplication();

        prefs = ApplicationEx.getPrefs(this);

        // A missing or non-positive size becomes 15 bytes. For example, an absent extra gives 0,
        // which becomes 15 and is then shown by Formatter.formatFileSize.
        foldSize = foldSize <= 0 ? 15 : foldSize;

        // getStringArrayExtra returns null when the extra is absent, and that null is passed on as
        // is in the posted ArrayHolder.
        dirList = intent.getStringArrayExtra("dirList");

        contentView = (View) findViewById(R.id.uc);
        detailView = (View) findViewById(R.id.ua);


        String text = null;

        messageView = (TextView) findViewById(R.id.u_);

        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // A missing or empty apkPath selects the simpler dialog with the hs template. Otherwise
        // the ju template and the detail view are used.
        if (TextUtils.isEmpty(apkPath)) {
            text = getResources().getString(R.string.hs);
            contentView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
            confirmButton = (ButtonFlat) findViewById(R.id.ue);
            confirmButton.setBackgroundColor(ApplicationEx.getPrefs(this).getInt("color", 0));
            cancelButton = (ButtonFlat) findViewById(R.id.ud);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    // The write happens only in storage mode, and only when saveCleanRecord
                    // managed to parse or create the array.
                    if (cleanRecord != null && isStorage) {

                        if (TextUtils.isEmpty(cleanRecord.toString())) {
                            prefs.edit().putString(ApplicationEx.CLEAN_RECORD_KEY, "initial").apply();
                        } else {
                            prefs.edit().putString(ApplicationEx.CLEAN_RECORD_KEY, cleanRecord.toString()).apply();
                        }
                    }

                    EventBus.getDefault().post(new ArrayHolder(dirList));

                    finish();
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    finish();
                }
            });
        } else {

            text = getResources().getString(R.string.ju);

            if (TextUtils.isEmpty(appName)) {
                // The name falls back to "Application" only in the apk branch. The other branch
                // formats a null name, which String concatenation turns into "null&nbsp;".
                appName = "Application";
            }

            contentView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);

            confirmButton = (ButtonFlat) findViewById(R.id.ue);
            confirmButton.setBackgroundColor(ApplicationEx.getPrefs(this).getInt("color", 0));

            cancelButton = (ButtonFlat) findViewById(R.id.ud);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    EventBus.getDefault().post(new ArrayHolder(dirList));

                    finish();
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    finish();
                }
            });

            keepApkCheckBox = (CheckBox) findViewById(R.id.ub);

            try {
                // The pref defaults to true, and the checkbox shows its inverse: checked means the
                // stored value is false.
                boolean apkAfterInstall = ApplicationEx.getPrefs(this).getBoolean("apk_after_install", true);
                if (apkAfterInstall) {
                    keepApkCheckBox.setChecked(false);
                } else {
                    keepApkCheckBox.setChecked(true);
                }
                keepApkCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onClick fires after the toggle, so isChecked is already the new state,
                        // and its inverse is stored.
                        CheckBox checkBox = (CheckBox) v;
                        if (checkBox.isChecked()) {
                            setApkAfterInstall(false);
                        } else {
                            setApkAfterInstall(true);
                        }
                    }
                });
            } catch (Exception e) {

            }

        }

        // The template takes the name, followed by &nbsp; so Html.fromHtml keeps it joined to the
        // next word, and the formatted size. Neither resource string may need more than these two
        // arguments.
        text = String.format(text, appName + "&nbsp;", Formatter.formatFileSize(this, foldSize));
        messageView.setText(Html.fromHtml(text));

        // This runs after the UI is built, so the record update happens whenever the screen opens,
        // whether the user confirms or cancels.
        saveCleanRecord();
    }

    private void saveCleanRecord() {
        if (isStorage) {
            // The string "initial" marks that no record has been stored yet, and it is the default
            // when the key is missing.
            String recordStorage = prefs.getString(ApplicationEx.CLEAN_RECORD_KEY, "initial");
            try {
                JSONArray records = null;
                // The two arrays start from the same source. Only records gets the new entry,
                // which leaves cleanRecord as the earlier state.
                if (!TextUtils.isEmpty(recordStorage) && recordStorage.equals("initial")) {
                    records = new JSONArray();
                    cleanRecord = new JSONArray();
                } else {
                    records = new JSONArray(recordStorage);
                    cleanRecord = new JSONArray(recordStorage);
                }

                boolean inArray = false;

                // This is a linear scan by packageName, so a package already present is never
                // added twice. optString returns an empty string for objects without that key.
                for (int i = 0; i < records.length(); i++) {
                    JSONObject object = records.getJSONObject(i);

                    if (object.optString("packageName").equals(pkgName)) {
                        inArray = true;
                        break;
                    }
                }

                if (!inArray) {
                    JSONObject object = new JSONObject();
                    object.put("packageName", pkgName);
                    object.put("appName", appName);
                    records.put(object);
                    // The prefs are written only when a new entry was appended. Any parse or JSON
                    // error is swallowed and leaves them unchanged.
                    prefs.edit().putString(ApplicationEx.CLEAN_RECORD_KEY, records.toString()).apply();
                }
            } catch (Exception e) {
            }
        }
    }

    private void setApkAfterInstall(boolean flag) {
        try {
            ApplicationEx.getPrefs(ResidualCleanDialogActivity.this).edit().putBoolean("apk_after_install", flag).apply();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Either event closes the dialog, and it is consumed by returning true.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            this.finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering happens after super.onDestroy, and only if this instance is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
