/*
 * Thin wrapper over LocalBroadcastManager that always uses the Melnovel singleton's context, so
 * Melnovel must be set up first. push sends an intent whose action is the message string, and
 * receiver registers for that same action. unReceiver must be given the same receiver instance
 * that was registered. Broadcasts stay inside the app process.
 */
package com.melnovel.melnovel.core.tools;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnovel.melnovel.Melnovel;

public class YLocalBroadcast {
    public static void push(String message) {
        // 发送本地广播
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(Melnovel.getSingle().getContext());
        // The message doubles as the intent action, so only receivers registered with the
        // identical string get it.
        Intent intent = new Intent(message);
        // The extra repeats the message under "randomId" for receivers that read extras instead of
        // the action.
        intent.putExtra("randomId", message);
        manager.sendBroadcast(intent);
    }

    public static void receiver(String message, BroadcastReceiver receiver) {
        // 注册本地广播接收器
        IntentFilter filter = new IntentFilter(message);
        LocalBroadcastManager.getInstance(Melnovel.getSingle().getContext()).registerReceiver(receiver, filter);
    }

    public static void unReceiver(BroadcastReceiver receiver) {
        // 取消注册本地广播接收器
        LocalBroadcastManager.getInstance(Melnovel.getSingle().getContext()).unregisterReceiver(receiver);
    }
}
