/*
 * Receives HDMI plug broadcasts and reports connect or disconnect to PlatformHooks.handler. It
 * acts only when a config flag enables it and the device has the HDMI-CEC system feature. Each
 * broadcast's handler call runs on a new thread, and exceptions from the handler are printed.
 * register attaches one receiver per application context.
 */
package com.taltavik.riextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import config.Config;

import hooks.PlatformHooks;

public class HdmiListener extends BroadcastReceiver {

    public HdmiListener() {
        // No-op

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The flag is a string parsed with parseBoolean, so a missing key or any value other than
        // "true" (in any case) keeps the listener inactive.
        if (Boolean.parseBoolean(Config.getString("hdmi_disconnect_listener_enabled", "false")) && context.getPackageManager().hasSystemFeature("android.hardware.hdmi.cec")) {
            if ("android.intent.action.HDMI_PLUGGED".equals(intent.getAction())) {
                // A broadcast without the "state" extra counts as unplugged.
                final boolean plugged = intent.getBooleanExtra("state", false);
                // Each broadcast starts its own thread, so two quick broadcasts can reach the
                // handler in either order.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!plugged) {
                            try {
                                PlatformHooks.handler.onHdmiDisconnected();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                PlatformHooks.handler.onHdmiConnected();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Listens for the device's HDMI plug broadcasts from now on; the agent's start calls it.
     */
    public static void register(Context context) {
        Context app = context.getApplicationContext();
        // Calling register again with the same application context changes nothing, so repeated
        // agent starts do not stack receivers.
        if (app != registeredOn) {
            registeredOn = app;
            app.registerReceiver(new HdmiListener(), new IntentFilter("android.intent.action.HDMI_PLUGGED"));
        }
    }

    // Each launch starts the agent again: one receiver per application is enough
    private static Context registeredOn;
}
