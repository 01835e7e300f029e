/*
 * Boots the game on top of the engine's activity. onCreate sets up PSUtil and Payments, marks
 * script init as complete and checks the launching intent for a tapped local notification. Every
 * lifecycle callback calls the superclass first, then the matching PSUtil method. New intents are
 * stored with setIntent and passed to PSUtil, PSNotifs and the notification check.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import in.mellavo.Util;
import in.mellavo.common.PSNotifs;
import in.mellavo.common.PSUtil;
import in.mellavo.common.payments.Payments;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start activity: the engine's activity, with each lifecycle step handed to PSUtil.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSUtil.init(this);
        PSUtil.setCurrentActivity(this);
        PSUtil.onCreate(savedInstanceState);
        // The activity is handed to Payments before Payments.get is called.
        Payments.setActivity(this);
        Payments.get();
        // The engine would run the game's script here; the stand-in has no script engine.
        Util.initJSComplete = true;
        // Covers a cold start from a notification tap. A tap while the activity already exists
        // arrives through onNewIntent instead.
        handleLocalNotifClick(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PSUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PSUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PSUtil.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PSUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent would still return the launching intent.
        setIntent(intent);
        PSUtil.handleNewIntent(intent);
        PSNotifs.onNewIntent(intent);
        handleLocalNotifClick(intent);
    }

    /**
     * The game handles back itself, so the activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        PSUtil.onBackPressed();
    }

    /**
     * A tapped local notification carries from=local (see AlarmReceiver.sendNotif).
     */
    private void handleLocalNotifClick(Intent intent) {
        // getExtras is null for an intent without extras. That case, and any from value other than
        // local, is ignored.
        Bundle extras = intent.getExtras();
        if (extras != null && "local".equals(extras.getString("from"))) {
            PSUtil.handleNotifClick(extras);
        }
    }
}
