package com.altator.creator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Run by BrowseThemesFragment's alarm two hours after the first theme load: logs the conversion
 * event.
 */
public class FbConversionBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppEventsLogger.newLogger(context).logEvent("fb_conversion", new Bundle());
    }
}
