/*
 * Lets the user write one of three preset lowmemorykiller minfree threshold lists through a shell
 * command, or restore the list captured the first time the screen ran; when the "root_switcher"
 * preference is off it shows only a button to MainActivity. onCreate derives memUnit from
 * MemTotal, reads the current minfree, stores it as the default if none is stored yet, and colours
 * the three tabs from the stored preset index. Tab clicks set presetIndex and presetChanged, and
 * the begin and reset buttons run the shell write on a new thread. Those threads report back only
 * through uiHandler, whose message 1 calls selectPreset to persist the applied index.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.CommandResult;
import com.cyterex.util.Preferences;
import com.cyterex.util.ShellUtils;
import com.cyterex.util.DrawableLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryManagerActivity extends BaseActivity {

    /**
     * Opened under the presetsKey name; holds the captured default minfree text under defaultKey
     * and the last applied preset index under tabKey.
     */
    private Preferences prefsStore;
    private String presetsKey = "onetap_memory_presets";

    private String defaultKey = "onetap_memory_default";
    private String tabKey = "onetap_preset_tab";

    /**
     * Set by any tab click and checked by the begin button, so a preset is written only after a
     * tab click; only a successful reset clears it again.
     */
    private boolean presetChanged = false;
    /**
     * If reading /proc/meminfo fails in onCreate this stays 0, and every preset threshold then
     * becomes 0.
     */
    private int memUnit;
    /**
     * 0 stands for the captured default values and 1 to 3 for the three tabs; it picks both the
     * resource array in applyPresetValues and the highlighted tab.
     */
    private int presetIndex = 0;

    private String readMinfreeCmd = "cat /sys/module/lowmemorykiller/parameters/minfree";
    /**
     * A write is assembled as prefix + comma-separated values + suffix, so it echoes the list into
     * the same kernel parameter that readMinfreeCmd reads.
     */
    private String writeCmdPrefix = "echo \"";
    private String writeCmdSuffix = "\">/sys/module/lowmemorykiller/parameters/minfree";

    private View presetContainer;

    private Button openMainButton;

    private LinearLayout tabPreset1, tabPreset2, tabPreset3;

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the activity; the
     * worker threads post here so their toasts and tab updates run on that thread. What 2 is sent
     * for an exit code of -1 and what 3 for any other failure, while what 1 carries the applied
     * index in obj. Messages that arrive once the activity is finishing are dropped, and any
     * exception is swallowed.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            boolean appFinishing = isFinishing();
            try {
                if (!appFinishing) {
                    switch (msg.what) {
                        case 2:
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.n1),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.tx),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            // obj is the boxed Integer index set by the sender.
                            selectPreset((Integer)msg.obj);

                            break;
                        default:
                            break;

                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Returns the whole file with every line, the last one included, followed by "\n". It returns
     * "" when the file does not exist or a read fails, because the buffer is cleared on
     * IOException, so callers never parse half a file.
     */
    private static String readFile(String path) {
        StringBuffer fileData = new StringBuffer();
        File file = new File(path);
        if (!file.exists()) return "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(path)));
            String line;
            while ((line = reader.readLine()) != null) {
                fileData.append(line + "\n");
            }
        } catch (IOException e) {
            fileData.setLength(0);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return fileData.toString();
    }

    /**
     * Persists the index under tabKey so the next onCreate highlights the same tab. For index 0 it
     * also clears all three tab highlights; tabs 1 to 3 keep the colours their click handlers
     * already set. The long toast is shown for every index.
     */
    private void selectPreset(int index){
        prefsStore.putInt(tabKey, index);
        if (index == 0) {
            tabPreset3.setBackgroundColor(getResources().getColor(R.color.p));
            tabPreset1.setBackgroundColor(getResources().getColor(R.color.p));
            tabPreset2.setBackgroundColor(getResources().getColor(R.color.p));
        }
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.lq),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the trimmed text between the colon and "kB" on the first line whose name matches
     * tag, ignoring case; for "MemTotal:   2097152 kB" it returns "2097152". The pattern needs a
     * line break after "kB", which readFile always appends. tag is inserted as a regex fragment.
     * When no line matches or the file could not be read, the result is "".
     */
    private static String readMemInfo(String tag) {
        String result = "";
        try {
            String data = "";
            Pattern p = Pattern.compile(tag + "\\s*:\\s*(.*?)kB(\\n|\\r\\n)",
                    Pattern.CASE_INSENSITIVE);
            data = readFile("/proc/meminfo");
            Matcher m = p.matcher(data);
            while (m.find()) {
                result = m.group(1);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.trim();
    }

    /**
     * Runs on the worker thread started by the begin button. Indices 1, 2 and 3 select the
     * resource arrays d, f and e of percentage offsets. Each offset becomes one minfree entry, so
     * the written list has as many entries as the array.
     */
    private void applyPresetValues(int index) {
        try {
            StringBuilder thresholds = new StringBuilder();
            String[] offsets = null;
            if (1 == index) {
                offsets = getResources().getStringArray(R.array.d);
            } else if (2 == index) {
                offsets = getResources().getStringArray(R.array.f);
            } else if (3 == index) {
                offsets = getResources().getStringArray(R.array.e);
            }
            for (int i = 0; i < offsets.length; i++) {
                int offset = Integer.valueOf(offsets[i]);
                // Each offset is taken as a percentage of memUnit in MB. The result is scaled by
                // 1024/4 to a count of 4 KB pages, using 1024 KB per MB. With MemTotal 2097152 kB,
                // memUnit is 2048/6 = 341; an offset of 50 gives 170 MB and writes 43520.
                int threshold = (int) ((memUnit * offset) / 100);
                thresholds.append((int) ((threshold * 1024) / 4));
                thresholds.append(",");
            }
            String values = thresholds.toString();
            // Drops the comma that follows the last entry; an empty array would make this
            // substring throw, which the catch reports as message 3.
            values = values.substring(0, values.length() - 1);
            String cmd = writeCmdPrefix + values + writeCmdSuffix;
            List<String> commands = new ArrayList<String>();
            commands.add(cmd);
            CommandResult cmdResult = ShellUtils.execCommandList(commands, true);
            // Exit code -1 posts message 2. Any other non-zero code, or non-empty error output,
            // posts message 3. Only a clean run posts message 1 with the index, so selectPreset
            // stores it.
            if (cmdResult.exitCode == -1) {
                uiHandler.sendEmptyMessage(2);
            } else if (cmdResult.exitCode != 0) {
                uiHandler.sendEmptyMessage(3);
            } else if (cmdResult.error != null
                    && !"".equals(cmdResult.error)) {
                uiHandler.sendEmptyMessage(3);
            } else {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = index;
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            uiHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Writes valueString, the minfree text captured by onCreate, unchanged between the echo prefix
     * and suffix. Results are handled as in applyPresetValues. On success it sets presetChanged to
     * false and presetIndex to 0 before posting message 1, so selectPreset stores 0 and clears the
     * tab highlights.
     */
    private void applyCustomValues(String valueString) {
        try {
            List<String> commands = new ArrayList<String>();
            commands.add(writeCmdPrefix + valueString + writeCmdSuffix);
            CommandResult cmdResult = ShellUtils.execCommandList(commands, true);
            if (cmdResult.exitCode == -1) {
                uiHandler.sendEmptyMessage(2);
            } else if (cmdResult.exitCode != 0) {
                uiHandler.sendEmptyMessage(3);
            } else if (cmdResult.error != null
                    && !"".equals(cmdResult.error)) {
                uiHandler.sendEmptyMessage(3);
            } else {
                presetChanged = false;
                presetIndex = 0;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = presetIndex;
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            uiHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);
        SharedPreferences prefs = ApplicationEx.getPrefs((Context) this);
        // Decides between the preset controls and the button that leads to MainActivity.
        boolean memoryPresetEnabled = prefs.getBoolean("root_switcher", false);



        tabPreset1 = (LinearLayout) findViewById(R.id.lf);
        tabPreset2 = (LinearLayout) findViewById(R.id.lj);
        tabPreset3 = (LinearLayout) findViewById(R.id.ln);


        // Must exist before any click handler or selectPreset call, since they all read or write
        // through it.
        prefsStore = new Preferences(getBaseContext(), presetsKey);


        tabPreset1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A click on another tab highlights it and makes it the pending preset. A click on
                // the tab already selected only re-highlights it and marks it changed, so a preset
                // restored from tabKey can be applied again without picking another tab first.
                if (1 != presetIndex) {
                    tabPreset1.setBackgroundColor(getResources().getColor(
                            R.color.ci));
                    tabPreset2.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    tabPreset3.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    presetChanged = true;
                    presetIndex = 1;
                } else {
                    if (!presetChanged) {
                        tabPreset1.setBackgroundColor(getResources().getColor(
                                R.color.ci));
                        tabPreset2.setBackgroundColor(getResources().getColor(
                                R.color.p));
                        tabPreset3.setBackgroundColor(getResources().getColor(
                                R.color.p));
                        presetChanged = true;
                    }
                }
            }
        });

        tabPreset2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rules as the first tab, for index 2.
                if (2 != presetIndex) {
                    tabPreset2.setBackgroundColor(getResources().getColor(
                            R.color.ci));
                    tabPreset1.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    tabPreset3.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    presetChanged = true;
                    presetIndex = 2;
                } else {
                    if (!presetChanged) {
                        tabPreset2.setBackgroundColor(getResources().getColor(
                                R.color.ci));
                        tabPreset1.setBackgroundColor(getResources().getColor(
                                R.color.p));
                        tabPreset3.setBackgroundColor(getResources().getColor(
                                R.color.p));
                        presetChanged = true;
                    }
                }
            }
        });

        tabPreset3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rules as the first tab, for index 3.
                if (3 != presetIndex) {
                    tabPreset3.setBackgroundColor(getResources().getColor(
                            R.color.ci));
                    tabPreset1.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    tabPreset2.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    presetChanged = true;
                    presetIndex = 3;
                } else {
                    if (!presetChanged) {
                        tabPreset3.setBackgroundColor(getResources().getColor(
                                R.color.ci));
                        tabPreset1.setBackgroundColor(getResources().getColor(
                                R.color.p));
                        tabPreset2.setBackgroundColor(getResources().getColor(
                                R.color.p));
                        presetChanged = true;
                    }
                }
            }
        });
        // title
        ((TextView) findViewById(R.id.cn))
                .setText(getResources().getString(R.string.lm));
        ImageView backImageView = (ImageView)findViewById(R.id.d0);
        backImageView.setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE));
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        presetContainer = findViewById(R.id.fl);
        openMainButton = (Button) findViewById(R.id.fo);

        if (memoryPresetEnabled) {
            presetContainer.setVisibility(View.VISIBLE);
            openMainButton.setVisibility(View.GONE);

            ButtonFlat begin = ((ButtonFlat) findViewById(R.id.fn));
            begin.setRippleSpeed(100);

            final int theme = Integer
                    .parseInt(prefs.getString("theme", "0"));
            // Values 0 to 3 of the "theme" preference pick their own colour; any other number
            // falls back to cp.
            if (theme == 0)
                begin.setBackgroundResource(R.color.cl);
            else if (theme == 1)
                begin.setBackgroundResource(R.color.cm);
            else if (theme == 2)
                begin.setBackgroundResource(R.color.cn);
            else if (theme == 3)
                begin.setBackgroundResource(R.color.co);
            else
                begin.setBackgroundResource(R.color.cp);

            begin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // With no tab click since the last reset, only a toast is shown. Below API 21
                    // the write runs on a new thread so that waiting on the shell command does not
                    // block the UI.
                    if (!presetChanged) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.lr),
                                Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
                        // presets are not applied on API 21 and above
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.mx),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        (new Thread(new Runnable() {
                            public void run() {
                                applyPresetValues(presetIndex);
                            }
                        })).start();

                    }
                }
            });
            // one sixth of the total memory, in MB
            try {
                // Integer division drops the remainder at both steps. If MemTotal is not found,
                // parsing "" throws and memUnit keeps 0.
                memUnit = (int) (Long.parseLong(readMemInfo("MemTotal")) / 1024) / 6;
            } catch (Exception e) {
                e.printStackTrace();
            }
            ButtonFlat reset = ((ButtonFlat) findViewById(R.id.fm));
            reset.setRippleSpeed(100);

            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
                        // presets are not applied on API 21 and above
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.mx),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Read on the UI thread at click time and handed to the worker; it is null
                        // if onCreate never stored a default.
                        final String value = prefsStore.getString(defaultKey, null);
                        (new Thread(new Runnable() {
                            public void run() {
                                applyCustomValues(value);
                            }
                        })).start();
                    }
                }
            });
            // The last applied preset, which the minfree check below may reset to 0.
            presetIndex = prefsStore.getInt(tabKey, 0);

            List<String> commands = new ArrayList<String>();
            commands.add(readMinfreeCmd);
            CommandResult cmdResult = ShellUtils.execCommandList(commands, false);
            if (cmdResult.exitCode == 0 && cmdResult.output != null
                    && !"".equals(cmdResult.output)) {
                String data = cmdResult.output;

                // The first successful read is saved as the default and is never replaced here
                // afterwards. If the current output contains the stored default, the values match
                // the captured ones, so index 0 is stored and no tab is highlighted. If the read
                // fails or prints nothing, presetIndex stays as loaded and the tabs keep their
                // layout colours.
                String def = prefsStore.getString(defaultKey, null);
                if (def == null) {
                    prefsStore.putString(defaultKey, data);
                    presetIndex = 0;
                    prefsStore.putInt(tabKey, presetIndex);
                } else if (data.contains(def)) {
                    presetIndex = 0;
                    prefsStore.putInt(tabKey, presetIndex);
                }

                // set presetTab background color
                if (presetIndex == 0) {
                    tabPreset3.setBackgroundColor(getResources().getColor(
                            R.color.p));

                    tabPreset1.setBackgroundColor(getResources().getColor(
                            R.color.p));

                    tabPreset2.setBackgroundColor(getResources().getColor(
                            R.color.p));
                } else if (1 == presetIndex) {
                    tabPreset1.setBackgroundColor(getResources().getColor(
                            R.color.ci));
                    tabPreset2.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    tabPreset3.setBackgroundColor(getResources().getColor(
                            R.color.p));
                } else if (2 == presetIndex) {
                    tabPreset1.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    tabPreset2.setBackgroundColor(getResources().getColor(
                            R.color.ci));
                    tabPreset3.setBackgroundColor(getResources().getColor(
                            R.color.p));
                } else if (3 == presetIndex) {
                    tabPreset1.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    tabPreset2.setBackgroundColor(getResources().getColor(
                            R.color.p));
                    tabPreset3.setBackgroundColor(getResources().getColor(
                            R.color.ci));
                }
            }
        } else {
            // Without the flag only this button is shown. It opens MainActivity with CLEAR_TOP,
            // passing 1 for both tab extras, and finishes this screen.
            presetContainer.setVisibility(View.GONE);
            openMainButton.setVisibility(View.VISIBLE);
            openMainButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(MemoryManagerActivity.this,
                            MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("mainpageTab", 1);
                    intent.putExtra("deviceInfoTab", 1);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs one count event, named after this class, on each resume.
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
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
    protected void onStop() {
        super.onStop();
    }

}
