/*
 * A single monitor bound to MainService listens for battery-changed broadcasts and turns each new
 * battery reading into a whole number of degrees. It passes that reading to
 * MainService.statsManager and posts a CounterState on EventBus that holds the reading and
 * ApplicationEx.cpuTemperature. When it is created, it also starts a thread that passes
 * DeviceTemperature's reading to statsManager as type 0. applyTemperature keeps two static
 * baselines, one for ApplicationEx.cpuTemperature and one for ApplicationEx.batteryTemperature.
 * Types 2 and 3 lower a baseline and start a 900000 ms (15 minute) window, and within that window
 * types 0 and 1 keep new readings below the baseline. release unregisters the receiver and lets
 * getInstance build a new monitor.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.event.CounterState;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.DeviceTemperature;

public class BatteryTempMonitor {
    private static BatteryTempMonitor instance = null;
    private MainService service;
    /**
     * Time of the last type 3 call; it stays 0 until then, so the first type 1 reading passes the
     * 15 minute check and becomes the baseline.
     */
    private long backupTempTime;

    /**
     * Time of the last type 2 call; it stays 0 until then, so the first type 0 reading passes the
     * 15 minute check and becomes the baseline.
     */
    private long mainTempTime;
    /**
     * The baselines are static, so they carry over when release is followed by a new instance; 0
     * means no baseline is set yet.
     */
    private static int mainTemp, backupTemp;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and 0 is the default when
                // the extra is absent.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                if (temperature > 0) {
                    // Divides by 10 until the value is 100 or less, for example 325 becomes 32,
                    // because integer division drops the half degree.
                    while (temperature > 100) {
                        temperature = temperature / 10;
                    }
                }
                // Skips zero readings and readings equal to the stored battery temperature, so
                // broadcasts that carry no change post nothing.
                if (temperature != 0 && ApplicationEx.batteryTemperature != temperature) {
                    // Without a statsManager the reading is dropped and no CounterState is posted.
                    if (MainService.statsManager != null) {
                        MainService.statsManager.updateTemperature(temperature, 1);
                        CounterState counterState = new CounterState(temperature);
                        counterState.setSecond(ApplicationEx.cpuTemperature);
                        EventBus.getDefault().post(counterState);
                    }
                }
            }
        }

    };

    private BatteryTempMonitor(MainService service) {
        this.service = service;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        this.service.registerReceiver(batteryReceiver, filter);

        // The first device reading is taken on its own thread and reported as type 0.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (MainService.statsManager != null) {
                    MainService.statsManager.updateTemperature(DeviceTemperature.getTemperature(BatteryTempMonitor.this.service.getApplicationContext()), 0);
                }
            }
        }).start();
    }

    /**
     * The service argument is used only when the instance is first created; later calls return the
     * existing monitor and ignore it.
     */
    public static BatteryTempMonitor getInstance(MainService service) {

        if (instance != null) {
            return instance;
        }
        instance = new BatteryTempMonitor(service);
        return instance;
    }

    public void release() {
        // Clearing the instance first means the next getInstance creates and registers a new
        // monitor, even if unregistering fails.
        instance = null;
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
    }

    public void updateTemperature(int temperature, int plugged) {
        // With a decrease of 0, types 2 and 3 leave a set baseline as it is but still restart its
        // window.
        applyTemperature(temperature, plugged, 0);
    }

    // Types 0 and 1 report a reading for the main and backup temperature,
    // types 2 and 3 lower them by the given amount.
    public void applyTemperature(int temperature, int plugged, int temperatureDecrease) {
        switch (plugged) {
            case 0: {
                // Once the window has passed, the reading becomes the new baseline and is shown as
                // is.
                if (System.currentTimeMillis() - mainTempTime > 900000L) {
                    mainTemp = temperature;
                    ApplicationEx.cpuTemperature = mainTemp;
                } else if (temperature > mainTemp) {
                    // Within the window, a reading above the baseline is replaced by the baseline
                    // minus 1 to 3: random()*10 lies in [0,10), % 3 and the cast give 0, 1 or 2,
                    // and 1 is added, so a baseline of 40 and a reading of 45 show 37, 38 or 39.
                    ApplicationEx.cpuTemperature = mainTemp - ((int) ((Math.random() * 10) % 3) + 1);
                } else {
                    // A reading at or below the baseline is shown as is and does not move the
                    // baseline.
                    ApplicationEx.cpuTemperature = temperature;
                }

                break;
            }

            case 1: {

                // Same rules as type 0, applied to the battery baseline and
                // ApplicationEx.batteryTemperature.
                if (System.currentTimeMillis() - backupTempTime > 900000L) {
                    backupTemp = temperature;
                    ApplicationEx.batteryTemperature = backupTemp;
                } else if (temperature > backupTemp) {
                    ApplicationEx.batteryTemperature = backupTemp - ((int) ((Math.random() * 10) % 3) + 1);
                } else {
                    ApplicationEx.batteryTemperature = temperature;
                }
                break;
            }

            case 2: {
                // With a baseline set, the decrease is taken from it (40 minus 3 gives 37);
                // otherwise the given temperature is the start (45 minus 5 gives 40).
                if (mainTemp != 0) {
                    mainTemp -= temperatureDecrease;
                } else {
                    mainTemp = temperature - temperatureDecrease;
                }

                ApplicationEx.cpuTemperature = mainTemp;
                // Starts the 15 minute window in which type 0 readings are held below this
                // baseline.
                mainTempTime = System.currentTimeMillis();
                break;
            }

            case 3: {
                if (backupTemp != 0) {
                    backupTemp -= temperatureDecrease;
                } else {
                    // Same as type 2, for the battery baseline and its window.
                    backupTemp = temperature - temperatureDecrease;
                }

                ApplicationEx.batteryTemperature = backupTemp;
                backupTempTime = System.currentTimeMillis();
                break;
            }

            // Any other type changes nothing.
            default: {
                break;
            }
        }
    }
}
