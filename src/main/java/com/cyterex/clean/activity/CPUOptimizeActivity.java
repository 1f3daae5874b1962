/*
 * Reads cpu0's CPU frequency governor from sysfs, lets the user pick ondemand, performance or
 * powersave, and writes the choice back with shell echo commands. It keeps the last written
 * governor and the first governor it saw in a presets store. onCreate wires the views and starts a
 * background thread for loadGovernors. Worker threads report back by sending numbered messages to
 * CpuHandler, which switches the visible panel on the activity's main thread. Apply and restore
 * also go through the handler: messages 6 and 8 start a thread for runGovernorTask, which writes
 * the governor and then either opens CleanResultActivity or posts message 7 or 9. governorPaths
 * and availableGovernors are filled by loadGovernors and read by the writes, so the writes depend
 * on loading having reached its success branch.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.CommandResult;
import com.cyterex.util.IconLoader;
import com.cyterex.util.Preferences;
import com.cyterex.util.ShellUtils;
import com.androidquery.AQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CPUOptimizeActivity extends BaseActivity {

    /**
     * Built when the activity is constructed, so it uses the main thread's looper; it holds the
     * activity only through a weak reference.
     */
    private CpuHandler handler = new CpuHandler(this);

    /**
     * Shown instead of actionsView when root mode is off.
     */
    private Button backButton;
    /**
     * loadingView, errorView and resultView are switched so only one shows at a time; actionsView
     * is made visible only together with resultView.
     */
    private View loadingView;
    private View resultView;
    private View errorView;
    private View actionsView;
    private AQuery viewHelper;
    /**
     * Governor names from scaling_available_governors, trimmed; loading needs at least three of
     * them.
     */
    private ArrayList<String> availableGovernors;
    /**
     * Used here only for its hasRoot check before a write.
     */
    private IconLoader rootChecker;
    /**
     * Presets store: cpu_governor_value_current is the last governor written successfully, and
     * cpu_governor_value_default is the governor recorded on the first successful load.
     */
    private Preferences prefs;
    /**
     * Governor live on cpu0 after loading, or the stored preset if loading re-applied it; empty
     * until then.
     */
    private String currentGovernor;
    /**
     * Governor picked in the UI; empty means nothing is picked, and the apply button then only
     * shows a toast.
     */
    private String selectedGovernor;
    /**
     * Redirect suffixes appended to the echo commands; loadGovernors fills it, and every entry it
     * adds points at cpu0's scaling_governor.
     */
    private ArrayList<String> governorPaths;
    /**
     * Copied from the app-wide root_switcher flag; it chooses between the apply/restore controls
     * and a plain back button.
     */
    private boolean rootEnabled;

    /**
     * Called before the first load and before each write, with actionsView hidden along with the
     * error and result panels.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
    }

    /**
     * Reached through message 7 (success false, tx toast) and message 9 (success true, q5 toast);
     * the panels end up the same and only the toast differs.
     */
    private void showResult(boolean success) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        actionsView.setVisibility(View.VISIBLE);
        if (success) {
            CharSequence text = getString(R.string.q5);
            Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            CharSequence text = getString(R.string.tx);
            Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached through message 4 when the live governor cannot be read or fewer than three
     * governors are listed; text view vx gets string bm.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        TextView errorText = (TextView) errorView.findViewById(R.id.vx);
        errorText.setText(R.string.bm);
    }

    /**
     * An empty target does nothing. The preset is stored only if the shell ran (exit code not -1)
     * and wrote nothing to its error output.
     */
    private void applyGovernor(String targetGovernor) {
        if (!TextUtils.isEmpty(targetGovernor)) {
            ArrayList<String> commands = new ArrayList<>();
            for (String path : governorPaths) {
                // Each path starts with the closing quote and the redirect into scaling_governor
                String cmd = "echo \"" + targetGovernor + path;
                commands.add(cmd);
            }
            // All echo commands go through one execCommandList call, and the check below looks at
            // that single result.
            CommandResult result = ShellUtils.execCommandList(commands, true);
            if (result.exitCode != -1 && TextUtils.isEmpty(result.error)) {
                prefs.putString("cpu_governor_value_current", targetGovernor);
            }
        }
    }

    /**
     * Runs on the startup thread. Its steps are: read the live governor, read the available list,
     * find the cpu0 path, re-apply a stored preset if needed, record a default, then send message
     * 0. The two checks below send message 4 instead.
     */
    private void loadGovernors() {
        Message msg = Message.obtain();
        try {
            // Read before any shell call: current is the last governor this screen wrote, and
            // savedDefault is the recorded default.
            String current = prefs.getString("cpu_governor_value_current", null);
            String savedDefault = prefs.getString("cpu_governor_value_default", null);
            CommandResult governorResult = ShellUtils.execCommand(
                "cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", false);
            // An exit code of -1 or empty output means the governor could not be read, so loading
            // stops with the error panel.
            if (governorResult.exitCode == -1 || TextUtils.isEmpty(governorResult.output)) {
                msg.what = 4;
                handler.sendMessage(msg);
                return;
            }
            // trim removes surrounding whitespace such as a trailing line break, so the value
            // compares equal to plain names like performance.
            currentGovernor = governorResult.output.trim();
            CommandResult availResult = ShellUtils.execCommand(
                "cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors", false);
            if (availResult.exitCode != -1 && !TextUtils.isEmpty(availResult.output)) {
                String parts = availResult.output;
                if (parts != null) {
                    // Splits on single spaces and trims each part. For example, "ondemand
                    // userspace powersave performance" plus a line break gives four names, the
                    // last with its break removed; empty parts from doubled spaces are skipped.
                    for (String part : parts.split(" ")) {
                        if (!TextUtils.isEmpty(part)) {
                            availableGovernors.add(part.trim());
                        }
                    }
                }
            }
            // Fewer than three names, for example only "performance powersave", leaves what as 4,
            // and the handler shows the error panel.
            if (availableGovernors.size() < 3) {
                msg.what = 4;
            } else {
                CommandResult cpuDirResult = ShellUtils.execCommandsChecked(
                    new String[]{"ls /sys/devices/system/cpu"}, false, true);
                if (!TextUtils.isEmpty(cpuDirResult.output)) {
                    // Only an entry named exactly cpu0 is kept. For example, a listing of cpu0,
                    // cpu1 and cpufreq yields one path, and cpu1 is never written.
                    for (String entry : cpuDirResult.output.split("\\n")) {
                        if (!TextUtils.isEmpty(entry) && entry.trim().equals("cpu0")) {
                            // The suffix begins with the closing quote, so "echo \"" + "powersave"
                            // + suffix builds echo
                            // "powersave">/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor.
                            governorPaths.add("\">/sys/devices/system/cpu/" + entry.trim() + "/cpufreq/scaling_governor");
                        }
                    }
                }
                // Fallback for when ls printed nothing or had no cpu0 entry, so the writes still
                // have one target.
                if (governorPaths.size() == 0) {
                    governorPaths.add("\">/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
                }
                // Re-applies the stored preset when a default and a current preset both exist and
                // differ, the kernel is not already on the preset, and the kernel still lists it.
                // For example, with default ondemand, stored performance and live ondemand,
                // performance is written and then shown as selected.
                if (!(TextUtils.isEmpty(savedDefault) || TextUtils.isEmpty(current) || savedDefault.equals(current))) {
                    if (!current.equals(currentGovernor)) {
                        if (availableGovernors.contains(current)) {
                            applyGovernor(current);
                            // applyGovernor returns nothing, so the preset is treated as current
                            // as soon as the write has been tried.
                            currentGovernor = current;
                        }
                    }
                }
                String defaultValue = prefs.getString("cpu_governor_value_default", (String) null);
                // On a first load with no stored default, the re-apply block above was skipped
                // because it needs a saved default, so the value stored is the one read from the
                // kernel.
                if (defaultValue == null) {
                    prefs.putString("cpu_governor_value_default", currentGovernor);
                }
                // Message 0 makes the handler call updateSelection.
                msg.what = 0;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            msg.what = 4;
        }
    }

    /**
     * Runs on the main thread through message 0. It picks the panel for root mode, then maps the
     * live governor to one option view: ondemand to f_, performance to fd, powersave to fh. Color
     * ci marks the chosen view and ch marks the others.
     */
    private void updateSelection() {
        try {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            if (rootEnabled) {
                actionsView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            } else {
                actionsView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }
            // Any other governor, such as userspace, keeps -1, so no option is highlighted and
            // selectedGovernor stays empty until the user taps one.
            int selectedIndex = -1;
            switch (currentGovernor) {
                case "powersave":
                    selectedIndex = 2;
                    break;
                case "ondemand":
                    selectedIndex = 0;
                    break;
                case "performance":
                    selectedIndex = 1;
                    break;
            }
            switch (selectedIndex) {
                case 2:
                    viewHelper.find(R.id.f_).backgroundColor(getResources().getColor(R.color.ch));
                    viewHelper.find(R.id.fd).backgroundColor(getResources().getColor(R.color.ch));
                    viewHelper.find(R.id.fh).backgroundColor(getResources().getColor(R.color.ci));
                    selectedGovernor = "powersave";
                    break;
                case 0:
                    viewHelper.find(R.id.f_).backgroundColor(getResources().getColor(R.color.ci));
                    viewHelper.find(R.id.fd).backgroundColor(getResources().getColor(R.color.ch));
                    viewHelper.find(R.id.fh).backgroundColor(getResources().getColor(R.color.ch));
                    selectedGovernor = "ondemand";
                    break;
                case 1:
                    viewHelper.find(R.id.f_).backgroundColor(getResources().getColor(R.color.ch));
                    viewHelper.find(R.id.fd).backgroundColor(getResources().getColor(R.color.ci));
                    viewHelper.find(R.id.fh).backgroundColor(getResources().getColor(R.color.ch));
                    selectedGovernor = "performance";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only a governor the kernel listed as available. The preset is saved only when the
     * shell ran (exit code not -1) and produced no error output.
     */
    private boolean applyOptimize() {
        boolean success = false;
        try {
            ArrayList<String> commands = new ArrayList<>();
            // A governor the kernel did not list writes nothing, and the method returns false,
            // which leads to message 7.
            if (availableGovernors.contains(selectedGovernor)) {
                for (String path : governorPaths) {
                    String cmd = "echo \"" + selectedGovernor + path;
                    commands.add(cmd);
                }
                CommandResult result = ShellUtils.execCommandList(commands, true);
                if (result.exitCode != -1 && TextUtils.isEmpty(result.error)) {
                    prefs.putString("cpu_governor_value_current", selectedGovernor);
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Writes the recorded default to the same cpu0 paths. With no default recorded, it returns
     * false without running a shell command. On success the default also becomes the stored
     * current preset, so the next load finds the two equal and re-applies nothing.
     */
    private boolean restoreDefault() {
        boolean success = false;
        try {
            String defaultGovernor = prefs.getString("cpu_governor_value_default", (String) null);
            if (!TextUtils.isEmpty(defaultGovernor)) {
                ArrayList<String> commands = new ArrayList<>();
                for (String path : governorPaths) {
                    String cmd = "echo \"" + defaultGovernor + path;
                    commands.add(cmd);
                }
                CommandResult result = ShellUtils.execCommandList(commands, true);
                if (result.exitCode != -1 && TextUtils.isEmpty(result.error)) {
                    prefs.putString("cpu_governor_value_current", defaultGovernor);
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Runs on a worker thread that the handler starts for messages 6 and 8. A task of set_optimize
     * applies the selection, and any other value restores the default.
     */
    private void runGovernorTask(final String task) {
        // When hasRoot returns false, nothing is written and message 9 shows the result panel with
        // the q5 toast.
        if (rootChecker.hasRoot()) {
            boolean result = task.equals("set_optimize") ? applyOptimize() : restoreDefault();
            if (result) {
                // On success the result screen opens with result_mode set to the string form of
                // ToolType.CpuOptimize or CpuRestore, and this activity finishes.
                Intent intent = new Intent(this, CleanResultActivity.class);
                intent.setFlags(67108864);
                if (task.equals("set_optimize")) {
                    intent.putExtra("result_mode", ToolType.CpuOptimize.toString());
                } else {
                    intent.putExtra("result_mode", ToolType.CpuRestore.toString());
                }
                startActivity(intent);
                finish();
            } else {
                // A write that did not run or gave error output, or a restore with no recorded
                // default, shows the result view with the tx toast.
                Message msg = Message.obtain();
                msg.what = 7;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 9;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        availableGovernors = new ArrayList<>();
        SharedPreferences preferences = ApplicationEx.getPrefs((Context) this);
        viewHelper = new AQuery(this);
        // The three option listeners are identical. Each highlights the clicked view with ci, sets
        // selectedGovernor from the clicked id (fh gives powersave, fd gives performance, anything
        // else ondemand), and repaints the other two with ch.
        viewHelper.find(R.id.f_).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.setBackgroundColor(getResources().getColor(R.color.ci));
                    if (v.getId() == R.id.fh) {
                        selectedGovernor = "powersave";
                    } else if (v.getId() == R.id.fd) {
                        selectedGovernor = "performance";
                    } else {
                        selectedGovernor = "ondemand";
                    }
                    for (int id : new int[]{R.id.f_, R.id.fd, R.id.fh}) {
                        if (v.getId() != id) {
                            viewHelper.find(id).backgroundColor(getResources().getColor(R.color.ch));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHelper.find(R.id.fd).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.setBackgroundColor(getResources().getColor(R.color.ci));
                    if (v.getId() == R.id.fh) {
                        selectedGovernor = "powersave";
                    } else if (v.getId() == R.id.fd) {
                        selectedGovernor = "performance";
                    } else {
                        selectedGovernor = "ondemand";
                    }
                    for (int id : new int[]{R.id.f_, R.id.fd, R.id.fh}) {
                        if (v.getId() != id) {
                            viewHelper.find(id).backgroundColor(getResources().getColor(R.color.ch));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHelper.find(R.id.fh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.setBackgroundColor(getResources().getColor(R.color.ci));
                    if (v.getId() == R.id.fh) {
                        selectedGovernor = "powersave";
                    } else if (v.getId() == R.id.fd) {
                        selectedGovernor = "performance";
                    } else {
                        selectedGovernor = "ondemand";
                    }
                    for (int id : new int[]{R.id.f_, R.id.fd, R.id.fh}) {
                        if (v.getId() != id) {
                            viewHelper.find(id).backgroundColor(getResources().getColor(R.color.ch));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // These must exist before the load thread starts, since loadGovernors fills governorPaths
        // and reads prefs.
        governorPaths = new ArrayList<>();
        rootChecker = new IconLoader(this);
        prefs = new Preferences(getBaseContext(), "onetap_cpu_governor_presets");
        // Empty strings rather than null: updateSelection switches on currentGovernor, which
        // throws on null, and the apply button tests selectedGovernor with isEmpty.
        currentGovernor = "";
        selectedGovernor = "";
        loadingView = findViewById(R.id.dm);
        resultView = findViewById(R.id.f9);
        errorView = findViewById(R.id.dn);
        actionsView = findViewById(R.id.fl);
        TextView titleText = (TextView) findViewById(R.id.cn);
        titleText.setText(getResources().getString(R.string.fw));
        viewHelper.find(R.id.d0).image(
            DrawableLoader.load(this, R.xml.o).tint(-1)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton = (Button) findViewById(R.id.fo);
        // Missing setting counts as off, which gives the back-button layout.
        rootEnabled = ApplicationEx.getPrefs((Context) this).getBoolean("root_switcher", false);
        if (rootEnabled) {
            ButtonFlat applyButton = (ButtonFlat) findViewById(R.id.fn);
            applyButton.setRippleSpeed(100.0f);
            ButtonFlat restoreButton = (ButtonFlat) findViewById(R.id.fm);
            restoreButton.setRippleSpeed(100.0f);
            // theme is stored as a string. Values 0 to 3 pick colors cl to co for the apply
            // button, and any other number picks cp.
            int theme = Integer.parseInt(preferences.getString("theme", "0"));
            if (theme == 0) {
                viewHelper.find(R.id.fn).background(R.color.cl);
            } else if (theme == 1) {
                viewHelper.find(R.id.fn).background(R.color.cm);
            } else if (theme == 2) {
                viewHelper.find(R.id.fn).background(R.color.cn);
            } else if (theme == 3) {
                viewHelper.find(R.id.fn).background(R.color.co);
            } else {
                viewHelper.find(R.id.fn).background(R.color.cp);
            }
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().logButtonClick("CPUOptimize-Apply");
                    // An empty selection, where no option was tapped and the live governor is none
                    // of the three, only shows the g3 toast and writes nothing.
                    if (TextUtils.isEmpty(selectedGovernor)) {
                        CharSequence text = getString(R.string.g3);
                        Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
                    } else {
                        // The loading panel is shown here on the main thread; the write itself
                        // runs on the thread that message 6 starts.
                        showLoading();
                        Message msg = Message.obtain();
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }
                }
            });
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restore needs no selection, since it writes the recorded default; message 8
                    // starts the restore thread.
                    showLoading();
                    Message msg = Message.obtain();
                    msg.what = 8;
                    handler.sendMessage(msg);
                    Analytics.getInstance().logButtonClick("CPUOptimize-Restore");
                }
            });
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The loading panel stays until loadGovernors sends message 0 or 4.
        showLoading();
        // The thread runs loadGovernors, which reports its outcome through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadGovernors();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts each resume under the simple class name.
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static, so it holds no hidden reference to the activity; the WeakReference lets a finished
     * activity be collected while messages are still queued.
     */
    private static class CpuHandler extends Handler {

        private WeakReference<CPUOptimizeActivity> activityRef;

        private CpuHandler(CPUOptimizeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CPUOptimizeActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped, so no
            // view is touched after finish.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activity.updateSelection();
                    break;
                case 4:
                    activity.showError();
                    break;
                // Runs loadGovernors directly on the handler's thread rather than on a worker
                // thread.
                case 5:
                    activity.loadGovernors();
                    break;
                case 6:
                    // Each write gets a new thread, so the shell call stays off the handler's
                    // thread; the outcome returns as message 7 or 9, or as the result screen.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.runGovernorTask("set_optimize");
                        }
                    }).start();
                    break;
                case 7:
                    activity.showResult(false);
                    break;
                case 8:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.runGovernorTask("set_default");
                        }
                    }).start();
                    break;
                case 9:
                    activity.showResult(true);
                    break;
            }
        }
    }
}
