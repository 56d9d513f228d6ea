/*
 * Responds to any broadcast it receives by asking SettingManager to start both the periodic
 * automatic update and the on-time update; the intent's action is not inspected.
 */
package com.prinevia.toy.CouponChecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver {
        private final static String TAG = "CouponChecker";
        private final static boolean DEBUG = false;

        @Override
        public void onReceive(Context context, Intent intent) {
        	SettingManager.autoUpdateStart(context);
        	SettingManager.autoOnTimeUpdateStart(context);
        }

}
