/*
 * Guards and edits a list of apps that are locked behind a PIN or a pattern, and walks the user
 * through creating that code when none is stored. On startup, and on each resume while a code is
 * stored, showLockScreen decides what to show. It either inflates the PIN pad or pattern grid for
 * verification, or goes straight to the app list when no code or no last-unlock time is stored, or
 * when the last unlock falls inside the relock window. A correct entry records the unlock time
 * through AppLockManager and swaps the container's content for the list. Creating a code is a
 * two-step flow tracked by confirmMode and the two button-state fields: the first entry is held,
 * the second must match it, and only then is the code saved and PasswordSetEvent posted.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.locker.LockSettings;
import com.cyterex.clean.locker.adapter.LockStateListener;
import com.cyterex.clean.locker.adapter.LockedApp;
import com.cyterex.clean.locker.adapter.LockedAppAdapter;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.locker.service.AppLockService;
import com.cyterex.clean.locker.view.PasswordDotText;
import com.cyterex.clean.locker.view.PasswordInputListener;
import com.cyterex.clean.locker.view.PasswordView;
import com.cyterex.clean.locker.view.PatternView;
import com.cyterex.clean.model.event.PasswordSetEvent;
import com.cyterex.clean.model.event.UsageAccessRequestedEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.dialog.ConfirmDialog;
import com.cyterex.clean.view.dialog.ConfirmListener;
import com.cyterex.clean.view.dialog.StateListener;
import com.cyterex.clean.view.dialog.ToggleOptionsDialog;
import com.cyterex.clean.view.preference.ChoiceListener;
import com.cyterex.clean.view.preference.SingleChoiceDialog;
import com.cyterex.util.DrawableLoader;
import com.androidquery.AQuery;

import java.util.List;

/**
 * Serves as the click listener for both bottom buttons, the item listener of the app list and the
 * lock-state listener of the adapter, so the handlers below dispatch on view ids and on the stored
 * button states.
 */
public class AppLockActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, LockStateListener {

    // UI
    private LinearLayout bottomBar;
    /**
     * These bottom-bar buttons act only during code creation; onClick reads leftButtonState and
     * rightButtonState to decide what a press means, not the button labels.
     */
    private ButtonFlat leftButton;
    private ButtonFlat rightButton;

    /**
     * patternView, passwordView and passwordDots are reassigned from findViewById after every
     * inflation into container or passwordContainer.
     */
    private TextView messageView;
    private PasswordDotText passwordDots;
    private PatternView patternView;
    private PasswordView passwordView;

    /**
     * passwordContainer is looked up only when lockConfig.lockType is 1 (see initViews), so it
     * stays null until a PIN layout has been prepared; container holds whichever of the PIN pad,
     * pattern grid or app list is current.
     */
    private ViewGroup passwordContainer;
    private ViewGroup container;
    private ViewGroup contentArea;
    /**
     * Created once in onCreate, so the same adapter instance backs every list that showAppList
     * inflates.
     */
    private LockedAppAdapter appListAdapter;

    // common values
    private int passwordLength;
    /**
     * Two separate settings objects exist. lockSettings is reloaded in onResume and has its lock
     * type updated by onEventMainThread. lockConfig drives every screen and comparison here and is
     * reloaded in showLockScreen, in showPatternLayout and after a code is saved.
     */
    private LockSettings lockSettings;
    LockSettings lockConfig;
    /**
     * Set when opened from the lock view; together with fromWarning equal to 1 it makes leaving
     * through the back icon or back key reopen MainActivity with CLEAR_TOP.
     */
    private boolean returnToMain;
    private int fromWarning;

    // right button: 2 = continue, 1 = confirm; left button: 1 = reset, 2 = entering, 3 = cancel
    private int rightButtonState;
    private int leftButtonState;

    /**
     * Makes the first app list shown after opening pop up the options dialog once; showAppList
     * clears it afterwards.
     */
    private boolean fromLockView;
    /**
     * True while a new code is being created (set by resetInput) and false while an existing code
     * is being verified; the input listeners verify automatically only when it is false.
     */
    private boolean confirmMode;
    /**
     * Hold the first entry of the two-step setup until the confirm step compares against it;
     * resetInput sets them back to null.
     */
    private String firstPattern;
    private String firstPassword;

    /**
     * Set when DefaultOpenUsageActivity was launched for request 2048, so that onActivityResult
     * opens usage settings directly instead of showing the dialog again.
     */
    private boolean awaitingUsageAccess;

    /**
     * App chosen before any code exists; showAppList toggles its lock once a PIN or pattern is
     * stored and then clears it.
     */
    private LockedApp pendingItem;
    /**
     * The dialog asks for usage access; on confirmation the callback opens the system usage-access
     * settings for request 2048.
     */
    private ConfirmDialog permissionDialog;
    private ConfirmListener usageAccessCallback;
    /**
     * AQuery bound to this activity, used to find and configure the toolbar icons by id.
     */
    private AQuery viewFinder = new AQuery(this);

   /* ----------------------------- Pattern layout callback configure ----------------------------*/

    private PatternView.OnPatternListener patternListener;

    /**
     * Both listeners are built in onCreate and attached to each newly inflated pattern grid or PIN
     * pad, so they must exist before refreshLockScreen runs.
     */
    private PasswordInputListener passwordListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are optional and default to off when absent.
        Intent startIntent = getIntent();
        if (startIntent != null) {
            fromWarning = startIntent.getIntExtra("fromWarning", 0);
            fromLockView = startIntent.getBooleanExtra("fromlockview", false);
            if (fromLockView) {
                this.returnToMain = true;
            }
        }

        setContentView(R.layout.a3);

        // The back icon finishes the activity and, when it was opened from a warning or from the
        // lock view, first brings MainActivity back with CLEAR_TOP.
        viewFinder.id(R.id.d0).image(
                DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromWarning == 1 || returnToMain) {
                    Intent home = new Intent(AppLockActivity.this, MainActivity.class);
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(home);
                }
                finish();
            }
        });

        viewFinder.id(R.id.cn).text(R.string.w9);
        // The second icon opens the options dialog; setActionBarVisible hides it during lock entry
        // and code setup, and shows it on the list once a code exists.
        viewFinder.id(R.id.db).image(
                DrawableLoader.load(this, R.xml.a8).tint(Color.WHITE)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockOptions();
            }
        });

        lockConfig = new LockSettings(this);

        permissionDialog = new ConfirmDialog(this);
        appListAdapter = new LockedAppAdapter(this, -1);
        appListAdapter.loadApps();
        // Default PIN length for setup is 4 digits; the options dialog can switch it to 6 through
        // setPasswordLength.
        passwordLength = 4;
        confirmMode = false;

        lockSettings = new LockSettings(this);

        // Registration is guarded so the subscriber is registered only once; this is what lets
        // onEventMainThread receive PasswordSetEvent, and onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        usageAccessCallback = new ConfirmListener() {
            @Override
            public void onConfirmed() {
                if (!isFinishing()) {
                    // Settings opens for result 2048 so that onActivityResult can check access on
                    // return; the event is posted 1500 ms after the launch through a Handler on
                    // the main thread.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 2048);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            EventBus.getDefault().post(new UsageAccessRequestedEvent());
                        }
                    }, 1500);
                }
            }
        };

        patternListener = new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // A new stroke cancels any pending delayed clear and resets the grid from the
                // wrong-state display left by a failed attempt.
                patternView.cancelClearPattern();
                patternView.setDisplayMode(PatternView.DisplayMode.Correct);
            }

            @Override
            public void onPatternCleared() {
                disableConfirmButton();
            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {

                // In verification mode a finished stroke is checked at once; during setup the
                // stroke is kept until the continue or confirm button is pressed.
                if (!confirmMode) {
                    verifyPattern();
                }
            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
                // The first cell switches the left button to its entering state, in which a press
                // clears the grid instead of cancelling setup.
                if (pattern.size() > 0) {
                    if (leftButtonState != 2) {
                        leftButton.setText(getResources().getString(R.string.el));
                        leftButtonState = 2;
                    }
                }

                // At least three cells are needed before the right button is enabled; a two-cell
                // stroke, for example, leaves it disabled.
                if (pattern.size() >= 3) {
                    rightButton.setEnabled(true);
                } else {
                    disableConfirmButton();
                }
            }
        };

        passwordListener = new PasswordInputListener() {

            @Override
            public void onInputChanged(String text) {
                // Any input moves the left button into its entering state and restores the normal
                // colour of the dots.
                if (text.length() > 0) {
                    if (!(leftButtonState == 2)) {
                        leftButton.setText(getResources().getString(R.string.el));
                        leftButtonState = 2;
                    }
                    passwordDots.setTextColor(getResources().getColor(R.color.eo));
                }
                showPasswordText(text);

                // In verification mode the entry is checked as soon as its length reaches the
                // stored password's length, for example at the sixth digit for a six-digit PIN,
                // with no confirm press.
                if (!confirmMode && text.length() == lockConfig.password.length()) {
                    verifyPassword();
                }
                // During setup the right button is enabled once at least passwordLength digits (4
                // or 6) are typed.
                if (confirmMode && text.length() >= passwordLength) {
                    rightButton.setEnabled(true);
                }
            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onConfirmLong() {

            }

            @Override
            public void onDelete() {
                // Deleting re-runs the length check, which disables the right button again when
                // fewer than passwordLength digits remain.
                checkPasswordInput();
            }

            @Override
            public void onDeleteLong() {
                checkPasswordInput();
            }

            @Override
            public void onInputStarted() {
                disableConfirmButton();
            }
        };

        // Starts false; only the accessibility branch of onItemClick sets it.
        awaitingUsageAccess = false;
        refreshLockScreen();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread after a code is saved. It copies the stored lock type
     * into lockSettings only when that type is 1 or 2, and otherwise leaves it unchanged.
     */
    public void onEventMainThread(PasswordSetEvent event) {

        final AppLockManager appLockManager = new AppLockManager(this);

        switch (appLockManager.getLockType()) {
            case 1:
                lockSettings.lockType = 1;
                break;
            case 2:
                lockSettings.lockType = 2;
                break;
            default:
                break;
        }
    }

    /**
     * initViews runs with the previously loaded lockConfig, so passwordContainer is looked up by
     * the earlier lock type. lockConfig is then reloaded and setup mode is left before choosing
     * between the lock layout and the app list.
     */
    private void showLockScreen() {
        initViews();

        lockConfig = new LockSettings(this);

        confirmMode = false;

        AppLockManager appLock = new AppLockManager(this);
        long currentTime = System.currentTimeMillis();
        long lastTime;
        // The relock-window flag; it is the same setting that the options dialog's select-all
        // toggle writes.
        boolean reloacLockRelock = appLock.getBoolean(R.string.zz, R.bool.f);
        float resetSec = 0;
        boolean noRelock = true;
        // Without a stored last-unlock time, noRelock stays true and the list is shown directly.
        // Elapsed time uses whole-second integer division, so 185999 ms gives 185.
        if (appLock.getLong(R.string.a05) != null) {
            noRelock = false;
            lastTime = appLock.getLong(R.string.a05);
            resetSec = ((currentTime - lastTime) / 1000);
        }
        // 1: PIN, 2: pattern
        switch (lockConfig.lockType) {
            // For example, a PIN last unlocked 120 s ago with the flag on gives 120 <= 180 and
            // goes straight to the list; at 200 s the PIN pad is inflated.
            case 1:
                // No lock screen if unlocked within the last 180 seconds while that option is on
                if (noRelock || lockConfig.password == null || (resetSec <= 180 && reloacLockRelock)) {
                    showAppList();
                    return;
                }
                // The pad goes into container and the dot display into passwordContainer; both are
                // emptied first so repeated calls do not stack layouts.
                container.removeAllViews();
                LayoutInflater MyLayoutInflater = LayoutInflater.from(this);
                MyLayoutInflater.inflate(R.layout.g3, container, true);
                passwordView = (PasswordView) container.findViewById(R.id.a59);
                passwordView.setButtonBackgrounds(R.drawable.d2);
                passwordView.setButtonTextColors(R.color.e2);

                passwordContainer.removeAllViews();
                MyLayoutInflater.inflate(R.layout.g4, passwordContainer, true);
                passwordDots = (PasswordDotText) passwordContainer.findViewById(R.id.a5m);
                passwordDots.setTextColor(getResources().getColor(R.color.eo));
                passwordView.setTactileFeedbackEnabled(lockConfig.vibrate);
                passwordView.setSwitchButtons(lockConfig.swapButtons);

                passwordView.setVisibility(View.VISIBLE);
                passwordView.setListener(passwordListener);

                if (lockConfig.password == null) {
                    contentArea.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    passwordContainer.setVisibility(View.GONE);
                    passwordDots.setVisibility(View.INVISIBLE);
                    resetInput();
                } else {
                    // With a stored PIN the setup controls are hidden and only the pad and dots
                    // remain, and confirmMode stays false so the input listener verifies
                    // automatically.
                    bottomBar.setVisibility(View.INVISIBLE);
                    contentArea.setVisibility(View.GONE);
                    passwordContainer.setVisibility(View.VISIBLE);
                    passwordDots.setVisibility(View.VISIBLE);
                    passwordView.clearPassword();

                }
                break;
            case 2:
                if (noRelock || lockConfig.pattern == null || (resetSec <= 180 && reloacLockRelock)) {
                    showAppList();
                    return;
                }
                container.removeAllViews();
                // lockConfig is reloaded and forced to type 2 before the grid takes its size,
                // vibration and stealth options from it.
                lockConfig = new LockSettings(this);
                lockConfig.lockType = 2;

                // Inflate the layout
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                layoutInflater.inflate(R.layout.g5, container, true);

                patternView = (PatternView) container.findViewById(R.id.a5n);
                patternView.setSize(lockConfig.patternSize);

                patternView.setTactileFeedbackEnabled(lockConfig.vibrate);
                patternView.setInStealthMode(lockConfig.stealthMode);
                patternView.setInErrorStealthMode(lockConfig.errorStealthMode);

                patternView.enableInput();

                patternView.setOnPatternListener(patternListener);

                if (passwordDots != null) {
                    passwordDots.setVisibility(View.GONE);
                }
                if (lockConfig.pattern == null) {
                    contentArea.setVisibility(View.VISIBLE);
                    patternView.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    resetInput();
                } else {
                    patternView.setVisibility(View.VISIBLE);
                    contentArea.setVisibility(View.VISIBLE);
                    messageView.setText(R.string.ny);
                    bottomBar.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void refreshLockScreen() {
        showLockScreen();
    }

    /**
     * Looks up the shared views. passwordContainer is refreshed only for type 1, so callers that
     * need it must set lockConfig.lockType first, as setLockType does.
     */
    private void initViews() {
        container = (ViewGroup) findViewById(R.id.di);
        bottomBar = (LinearLayout) findViewById(R.id.dc);
        leftButton = (ButtonFlat) findViewById(R.id.dd);
        rightButton = (ButtonFlat) findViewById(R.id.de);
        messageView = (TextView) findViewById(R.id.dg);

        switch (lockConfig.lockType) {
            case 1:
                passwordContainer = (ViewGroup) findViewById(R.id.dh);
                break;
        }

        contentArea = (ViewGroup) findViewById(R.id.df);

        // The theme preference is stored as a string. Values 0 to 3 each pick a colour for the
        // right button, any other number falls to the last colour, and a non-numeric value throws
        // NumberFormatException.
        final int skinsSelected = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme",
                "0"));
        if (skinsSelected == 0) {
            rightButton.setBackgroundColor(getResources().getColor(
                    R.color.cl));

        } else if (skinsSelected == 1) {
            rightButton.setBackgroundColor(getResources().getColor(
                    R.color.cm));
        } else if (skinsSelected == 2) {
            rightButton.setBackgroundColor(getResources().getColor(
                    R.color.cn));
        } else if (skinsSelected == 3) {
            rightButton.setBackgroundColor(getResources().getColor(
                    R.color.co));
        } else {
            rightButton.setBackgroundColor(getResources().getColor(
                    R.color.cp));
        }
    }

    /**
     * Restarts code creation at its first step: enables setup mode, attaches the button listeners,
     * clears the input and any held first entry, and puts the buttons in the continue and cancel
     * states with continue disabled.
     */
    private void resetInput() {
        confirmMode = true;
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        if (lockConfig.lockType == 2) {
            patternView.setInStealthMode(false);
            // Clearing waits 600 ms, so a pattern just marked wrong after a failed confirm stays
            // visible for that long.
            patternView.clearPatternDelayed(600);
            messageView.setText(R.string.nt);
            firstPattern = null;
        } else {
            passwordView.clearPassword();
            firstPassword = null;
            checkPasswordInput();
            messageView.setText(R.string.nm);
        }

        rightButton.setText(getResources().getString(R.string.en));
        rightButtonState = 2;
        leftButton.setText(getResources().getString(R.string.ej));
        leftButtonState = 3;

        disableConfirmButton();
    }

    /**
     * Replaces the lock UI with the app list, then finishes work that waited for a code: it
     * toggles pendingItem and starts the monitor, shows or hides the options icon, and asks for
     * usage access when locked apps exist without it.
     */
    private void showAppList() {
        container.removeAllViews();
        if (passwordContainer != null) {
            passwordContainer.setVisibility(View.GONE);
        }
        bottomBar.setVisibility(View.GONE);
        contentArea.setVisibility(View.GONE);
        LayoutInflater MyLayoutInflater = LayoutInflater.from(this);
        MyLayoutInflater.inflate(R.layout.dk, container, true);
        ListView appListView = (ListView) container.findViewById(R.id.wo);
        appListView.setAdapter(appListAdapter);

        appListView.setOnItemClickListener(AppLockActivity.this);
        appListAdapter.setLockStateListener(this);
        // Exceptions here and in the usage check are swallowed, so a failure leaves the list shown
        // without the toggle or the dialog.
        try {
            if (lockConfig.password != null || lockConfig.pattern != null) {
                if (pendingItem != null) {
                    if (pendingItem.isSelectable()) {
                        appListAdapter.toggle(pendingItem);
                        AppLockService.startMonitor(getApplication());
                        pendingItem = null;
                    }
                }
            }
        } catch (Exception t1) {
        }

        if (lockConfig.password == null && lockConfig.pattern == null) {
            setActionBarVisible(false);

        } else {
            setActionBarVisible(true);
            if (isFromLockView()) {
                showLockOptions();
                setFromLockView(false);
            }
        }

        // Usage access is checked only from Lollipop on, and the dialog appears only if at least
        // one app is already locked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (DeviceUtils.isUsageAccessDenied(this)) {
                    if (AppLockManager.getLockedApps(getApplicationContext()).size() > 0) {
                        permissionDialog.setListener(usageAccessCallback);
                        permissionDialog.show();
                    }
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Called from the options dialog, from item clicks and after usage access is granted. The type
     * is set first so that initViews fetches passwordContainer for a PIN; the matching setup
     * layout is then opened.
     */
    public void setLockType(int type) {
        lockConfig.lockType = type;

        initViews();
        showLockLayout();
    }

    /**
     * Sets up a new PIN: inflates the pad and dots, gives the pad a 20-pixel bottom margin, shows
     * the setup controls and starts the two-step flow through resetInput. It needs
     * passwordContainer, which initViews sets only for type 1.
     */
    private boolean showPasswordLayout() {
        setActionBarVisible(false);

        container.removeAllViews();
        LayoutInflater MyLayoutInflater = LayoutInflater.from(this);
        MyLayoutInflater.inflate(R.layout.g3, container, true);
        passwordView = (PasswordView) container.findViewById(R.id.a59);
        passwordView.setButtonBackgrounds(R.drawable.d2);
        passwordView.setButtonTextColors(R.color.e2);

        passwordContainer.removeAllViews();

        MyLayoutInflater.inflate(R.layout.g4, passwordContainer, true);
        passwordDots = (PasswordDotText) passwordContainer.findViewById(R.id.a5m);
        passwordDots.setTextColor(getResources().getColor(R.color.eo));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 20);
        passwordView.setLayoutParams(params);
        passwordView.setTactileFeedbackEnabled(lockConfig.vibrate);
        passwordView.setSwitchButtons(lockConfig.swapButtons);

        passwordView.setVisibility(View.VISIBLE);
        passwordView.setListener(passwordListener);
        contentArea.setVisibility(View.VISIBLE);
        passwordContainer.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        passwordDots.setVisibility(View.VISIBLE);
        resetInput();

        return true;
    }

    /**
     * Sets up a new pattern: reloads lockConfig with the type forced to 2 so the size and feedback
     * options come from storage, configures the grid with the shared listener, then starts the
     * two-step flow.
     */
    private boolean showPatternLayout() {
        setActionBarVisible(false);

        if (passwordDots != null) {
            passwordDots.setVisibility(View.GONE);
        }

        container.removeAllViews();
        lockConfig = new LockSettings(this);
        lockConfig.lockType = 2;

        // Inflate the layout
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        layoutInflater.inflate(R.layout.g5, container, true);

        patternView = (PatternView) container.findViewById(R.id.a5n);
        patternView.setOnPatternListener(patternListener);
        patternView.setSize(lockConfig.patternSize);

        patternView.setTactileFeedbackEnabled(lockConfig.vibrate);
        patternView.setInStealthMode(lockConfig.stealthMode);
        patternView.setInErrorStealthMode(lockConfig.errorStealthMode);
        patternView.enableInput();

        contentArea.setVisibility(View.VISIBLE);
        patternView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        resetInput();

        return true;
    }

    void showPasswordText(String text) {
        passwordDots.setText(text);
    }

    void disableConfirmButton() {
        rightButton.setEnabled(false);
    }


    /**
     * Keeps the PIN pad to at most passwordLength digits. With length 4 and "12345" typed, the
     * text is cut to "1234" and written back; shorter input disables the right button. The dots
     * then show what the pad holds.
     */
    void checkPasswordInput() {
        String password = passwordView.getPassword();

        if (password.length() > passwordLength) {
            try {
                password = password.substring(0, passwordLength);
            } catch (Exception e) {
            }
        }

        if (password.length() == passwordLength) {
            try {
                passwordView.setPassword(password.substring(0, passwordLength));
            } catch (Exception e) {
            }
        }

        if (password.length() < passwordLength) {
            disableConfirmButton();
        }
        showPasswordText(passwordView.getPassword());
    }

    /**
     * Compares the pad's content with the stored PIN. On a match, the unlock time read by the
     * relock window is saved under a05 and the list is shown. On a mismatch, a toast appears and
     * the pad is cleared after 200 ms, which is skipped if the activity is finishing.
     */
    public void verifyPassword() {
        if (passwordView.getPassword().equals(lockConfig.password)) {
            long currentTime = System.currentTimeMillis();
            AppLockManager appLock = new AppLockManager(this);
            appLock.put(R.string.a05, currentTime);
            appLock.save();
            passwordView.clearPassword();

            if (confirmMode) {
                confirmMode = false;
            } else {
                passwordContainer.setVisibility(View.GONE);
            }
            showAppList();
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        Toast.makeText(AppLockActivity.this, R.string.l7, Toast.LENGTH_SHORT)
                                .show();
                        passwordView.clearPassword();
                        checkPasswordInput();
                    }
                }
            }, 200);
        }
    }

    /**
     * Works like verifyPassword for patterns. In error stealth mode, a toast and an immediate
     * clear replace the wrong-state display that otherwise stays for 600 ms.
     */
    private void verifyPattern() {
        if (patternView.getPatternString().equals(lockConfig.pattern)) {
            long currentTime = System.currentTimeMillis();

            final AppLockManager appLockManager = new AppLockManager(this);

            appLockManager.put(R.string.a05, currentTime);
            appLockManager.save();

            showAppList();
        } else {
            if (lockConfig.errorStealthMode) {
                Toast.makeText(this, R.string.l8, Toast.LENGTH_SHORT)
                        .show();
                patternView.clearPattern();
            } else {
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                patternView.clearPatternDelayed(600);
            }
        }
    }

    /**
     * Opens the options dialog, seeded with three stored flags. Each toggle saves before calling
     * AppLockService.requestRestart, and cancelling opens the lock-type chooser instead. Any
     * exception while building or showing the dialog is swallowed.
     */
    public void showLockOptions() {
        try {
            final AppLockManager manager = new AppLockManager(this);

            final ToggleOptionsDialog dialog = new ToggleOptionsDialog(this, manager.isChecked(),
                    manager.getBoolean(R.string.zz, R.bool.f), manager.getBoolean(R.string.a0c, R.bool.n));

            dialog.setListener(new StateListener() {

                @Override
                public void onReset() {

                }

                @Override
                public void onChecked(boolean checked) {
                    if (checked) {
                        manager.setChecked(R.bool.j);
                    } else {
                        manager.setChecked(R.bool.h);
                    }
                    manager.save();
                    AppLockService.requestRestart(getApplicationContext());
                }

                @Override
                public void onCancel() {
                    final LockSettings lockSettings = new LockSettings(
                            AppLockActivity.this);
                    // Preselects the current type: a 4-character PIN maps to entry 0, any other
                    // PIN length to entry 1, and a pattern to entry 2.
                    int listitemselected = 0;
                    if (lockSettings.lockType == 1) {
                        if (lockSettings.password.length() == 4) {
                            listitemselected = 0;
                        } else {
                            listitemselected = 1;
                        }
                    } else {
                        listitemselected = 2;
                    }
                    final SingleChoiceDialog dialog2 = new SingleChoiceDialog(
                            AppLockActivity.this,
                            new String[]{
                                    getResources()
                                            .getString(R.string.ko),
                                    getResources()
                                            .getString(R.string.kp),
                                    getResources().getString(
                                            R.string.kq)}, null,
                            listitemselected,
                            getResources().getString(R.string.kn));

                    dialog2.setChoiceListener(new ChoiceListener() {
                        @Override
                        public void onChoiceSelected(int choice) {
                            // setLockType must run before setPasswordLength, because it inflates
                            // the PIN layout that creates the passwordDots instance the length is
                            // applied to.
                            switch (choice) {
                                case 0:
                                    setLockType(1);
                                    setPasswordLength(4);
                                    break;
                                case 1:
                                    setLockType(1);
                                    setPasswordLength(6);
                                    break;
                                case 2:
                                    setLockType(2);
                                    break;
                                default:
                                    break;
                            }

                        }
                    });

                    if (!AppLockActivity.this.isFinishing()) {
                        dialog2.show();
                    }

                }

                @Override
                public void onSelectAll(boolean selected) {
                    if (selected) {
                        manager.putBoolean(R.string.zz, R.bool.f);
                    } else {
                        manager.putBoolean(R.string.zz, R.bool.g);
                    }

                    // Settings are saved before requestRestart() is called, so the reload reads
                    // the new value.
                    manager.save();

                    AppLockService.requestRestart(getApplicationContext());
                }

                @Override
                public void onExpand(boolean expand) {
                    if (expand) {
                        manager.putBoolean(R.string.a0c, R.bool.n);
                    } else {
                        manager.putBoolean(R.string.a0c, R.bool.i);
                    }

                    // Saved before requestRestart() for the same reason as above.
                    manager.save();

                    AppLockService.requestRestart(getApplicationContext());
                }
            });

            if (!AppLockActivity.this.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onLockToggled(boolean locked) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from usage settings or DefaultOpenUsageActivity. If access is still
        // denied, the helper path opens usage settings directly and the dialog path asks again.
        // Once access is granted and no code exists, pattern setup starts.
        switch (requestCode) {
            case 2048:
                try {
                    if (DeviceUtils.isUsageAccessDenied(this)) {
                        if (awaitingUsageAccess) {
                            startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            EventBus.getDefault().post(new UsageAccessRequestedEvent());
                        } else {
                            permissionDialog.setListener(usageAccessCallback);
                            permissionDialog.show();
                        }
                    } else {
                        if (lockConfig.password == null && lockConfig.pattern == null) {
                            setLockType(2);
                        }
                    }
                } catch (Exception e) {
                }

                break;
        }
    }

    /**
     * Exits the same way as the back icon and always finishes; an exception while starting
     * MainActivity is printed and does not stop the finish.
     */
    @Override
    public void onBackPressed() {
        try {
            if (fromWarning == 1 || returnToMain) {
                Intent home = new Intent(AppLockActivity.this, MainActivity.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onLockDismissed() {

    }

    /**
     * Sets the digit count used by setup and by the dots; passwordDots must already exist, so this
     * is only valid after a PIN layout has been inflated.
     */
    public void setPasswordLength(int value) {
        passwordLength = value;
        passwordDots.setPasswordLength(passwordLength);
    }

    public boolean isFromLockView() {
        return fromLockView;
    }

    public void setFromLockView(boolean fromLockView) {
        this.fromLockView = fromLockView;
    }

    /**
     * Shows or hides the options icon (id db), not the system action bar; hiding uses GONE so the
     * icon gives up its space.
     */
    public void setActionBarVisible(boolean visible) {
        if (visible) {
            viewFinder.id(R.id.db).visible();
        } else {
            viewFinder.id(R.id.db).visibility(View.GONE);
        }
    }

    /**
     * Picks the setup layout by lockConfig.lockType; any type other than 1 or 2 does nothing.
     */
    public void showLockLayout() {
        switch (lockConfig.lockType) {
            case 1:
                showPasswordLayout();
                break;
            case 2:
                showPatternLayout();
                break;
        }
    }

    /**
     * Drives the two-step setup. For the left button, reset restarts setup, cancel returns to the
     * list, and entering clears the current input, falling back to cancel in the first step or
     * reset in the confirm step. For the right button, continue captures the first entry and
     * confirm compares the second entry with it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dd:
                if (leftButtonState == 1) {
                    resetInput();
                } else if (leftButtonState == 3) {
                    showAppList();
                } else {
                    if (rightButtonState == 2) {
                        leftButton.setText(getResources().getString(R.string.ej));
                        leftButtonState = 3;
                    } else {
                        leftButton.setText(getResources()
                                .getString(R.string.ej));
                        leftButtonState = 1;
                    }
                    switch (lockConfig.lockType) {
                        case 1:
                            if (passwordDots != null) {
                                passwordDots.setText("");
                            }
                            passwordView.clearPassword();
                            break;
                        case 2:
                            patternView.clearPattern();
                            break;
                    }
                    disableConfirmButton();
                }
                break;
            case R.id.de:
                if (rightButtonState == 2) {
                    if (lockConfig.lockType == 2) {
                        firstPattern = patternView.getPatternString();
                        // An empty pattern is ignored, and the flow stays in the first step.
                        if (firstPattern.length() == 0) {
                            return;
                        }
                        messageView.setText(R.string.ns);
                        patternView.clearPattern();
                    } else {
                        firstPassword = passwordView.getPassword();

                        // Only the first passwordLength digits are kept as the first entry; an
                        // empty entry shows a prompt and stays in the first step.
                        if (firstPassword.length() > passwordLength) {
                            try {
                                firstPassword = firstPassword.substring(0,
                                        passwordLength);
                            } catch (Exception e) {
                            }
                        }
                        if (firstPassword.length() == 0) {
                            messageView.setText(R.string.ns);
                            return;
                        }
                        passwordView.setPassword("");
                        checkPasswordInput();
                        messageView.setText(R.string.nl);
                    }
                    // Moves to the confirm step, with the left button as reset and the right
                    // button as confirm.
                    leftButton.setText(getResources().getString(R.string.ej));
                    leftButtonState = 1;
                    rightButton.setText(getResources()
                            .getString(R.string.em));
                    rightButtonState = 1;
                } else {
                    if (lockConfig.lockType == 2) {
                        String newPattern = patternView.getPatternString();

                        // On a match it saves the pattern, the a0i type marker under a04 and the
                        // grid size, then stores the current time under a05 so the relock window
                        // starts now. It reloads lockConfig so the list sees the new code, and
                        // showAppList toggles any pending item.
                        if (newPattern.equals(firstPattern)) {
                            final AppLockManager appLockManager = new AppLockManager(this);

                            appLockManager.put(R.string.a08, newPattern);
                            appLockManager.putString(R.string.a04, R.string.a0i);
                            appLockManager.put(R.string.a0_, String.valueOf(lockConfig.patternSize));
                            appLockManager.save();

                            Toast.makeText(this, R.string.nv, Toast.LENGTH_SHORT)
                                    .show();

                            appLockManager.put(R.string.a05, System.currentTimeMillis());
                            appLockManager.save();

                            EventBus.getDefault().post(new PasswordSetEvent());
                            lockConfig = new LockSettings(this);

                            showAppList();

                        } else {
                            // On a mismatch the grid is marked wrong and setup restarts from the
                            // first step; the delayed clear in resetInput keeps the wrong pattern
                            // visible for 600 ms.
                            Toast.makeText(this, R.string.nu, Toast.LENGTH_SHORT)
                                    .show();
                            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                            resetInput();
                        }
                    } else {
                        // Mirrors the pattern path, storing the PIN under a07 with the a0h type
                        // marker and leaving setup mode before the list is shown.
                        String newPassword = passwordView.getPassword();
                        if (newPassword.equals(firstPassword)) {
                            final AppLockManager appLockManager = new AppLockManager(this);

                            appLockManager.put(R.string.a07, newPassword);
                            appLockManager.putString(R.string.a04, R.string.a0h);
                            appLockManager.save();

                            appLockManager.put(R.string.a05, System.currentTimeMillis());
                            appLockManager.save();

                            if (confirmMode) {
                                confirmMode = false;
                            }

                            Toast.makeText(this, R.string.no, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new PasswordSetEvent());
                            lockConfig = new LockSettings(this);
                            showAppList();
                        } else {
                            Toast.makeText(this, R.string.nn, Toast.LENGTH_SHORT).show();
                            resetInput();
                        }
                    }

                }
        }
    }

    /**
     * Returns false, so every key event is left to normal handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only selectable items react. From Lollipop on, a missing code stores the item in
        // pendingItem. Missing usage access sends pre-Marshmallow devices with the accessibility
        // service on to DefaultOpenUsageActivity for result 2048, and all others to the permission
        // dialog. With access granted, a missing code starts pattern setup; otherwise the lock is
        // toggled and the checkbox is synced.
        final LockedApp lockedApp = (LockedApp) appListAdapter.getItem(position);

        if (lockedApp.isSelectable()) {
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.qz);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (lockConfig.password == null && lockConfig.pattern == null) {
                    pendingItem = (LockedApp) appListAdapter.getItem(position);
                }
                if (DeviceUtils.isUsageAccessDenied(this)) {
                    if (!isFinishing()) {
                        if (PowerAccessibilityService.isEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            awaitingUsageAccess = true;
                            Intent intent = new Intent(this, DefaultOpenUsageActivity.class);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, 2048);
                        } else {
                            permissionDialog.setListener(usageAccessCallback);
                            permissionDialog.show();
                        }
                    }
                } else {
                    if (lockConfig.password == null && lockConfig.pattern == null) {
                        setLockType(2);
                    } else {
                        appListAdapter.toggle(lockedApp);
                        checkBox.setChecked(lockedApp.locked);
                    }
                }
            } else {
                // Before Lollipop no usage access is checked; a missing code starts pattern setup
                // and the item waits in pendingItem for showAppList.
                if (lockConfig.password == null && lockConfig.pattern == null) {
                    setLockType(2);
                    pendingItem = (LockedApp) appListAdapter.getItem(position);
                } else {
                    appListAdapter.toggle(lockedApp);
                    checkBox.setChecked(lockedApp.locked);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // inForeground is static state on ApplicationEx; it is cleared on pause and set on resume
        // after MainService is started.
        ApplicationEx.inForeground = false;
    }

    @Override
    public void onResume() {
        // Settings are reloaded on each resume. When a code exists, the options icon is hidden and
        // showLockScreen runs again before super.onResume, so returning asks for the code unless
        // the relock window still covers the last unlock.
        lockSettings = new LockSettings(this);
        if (lockSettings.password != null || lockSettings.pattern != null) {
            setActionBarVisible(false);
            refreshLockScreen();
        }

        super.onResume();

        try {
            startService(new Intent(this, MainService.class));
            ApplicationEx.inForeground = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs a count event named after this class's simple name on each resume.
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }
}
