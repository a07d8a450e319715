package com.melnovel.melnovel.core.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.melnovel.melnovel.Melnovel;

public class PermissionTool {

    /**
     * Uses the Melnovel singleton's context, so Melnovel must be set up first; a denial is only logged.
     */
    public static boolean check(String permission) {
        if (ActivityCompat.checkSelfPermission(Melnovel.getSingle().getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Log.i("Melnovel-权限", String.format("目前暂时没有获取到权限: %s", permission));
            return false;
        }
    }

    public static boolean checkBle() {
        // From API 31 scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT; below,
        // fine location and BLUETOOTH must both be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return check(Manifest.permission.BLUETOOTH_SCAN) && check(Manifest.permission.BLUETOOTH_CONNECT);
        }
        // 低版本系统需要定位和蓝牙权限
        if (ActivityCompat.checkSelfPermission(Melnovel.getSingle().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(Melnovel.getSingle().getContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Log.i("Melnovel-权限", String.format("目前暂时没有获取到权限: %s", Manifest.permission.BLUETOOTH_SCAN));
            return false;
        }
    }
}
