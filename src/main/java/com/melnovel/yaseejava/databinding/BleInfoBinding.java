/*
 * Wraps R.layout.ble_info: a CoordinatorLayout root holding two buttons, two text views, a
 * NestedScrollView and a GridView. inflate builds the tree and hands the root to bind, or bind is
 * called on an existing tree. bind searches the six children one after another and returns a
 * binding only if all are present, throwing NullPointerException with the missing view's id name
 * otherwise.
 */
package com.melnovel.yaseejava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnovel.yaseejava.R;

public final class BleInfoBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button clearLog;

  @NonNull
  public final Button closeBle;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView sendData;

  @NonNull
  public final GridView supportsCheck;

  private BleInfoBinding(@NonNull CoordinatorLayout rootView, @NonNull Button clearLog,
      @NonNull Button closeBle, @NonNull TextView deviceName,
      @NonNull NestedScrollView scrollView, @NonNull TextView sendData,
      @NonNull GridView supportsCheck) {
    this.rootView = rootView;
    this.clearLog = clearLog;
    this.closeBle = closeBle;
    this.deviceName = deviceName;
    this.scrollView = scrollView;
    this.sendData = sendData;
    this.supportsCheck = supportsCheck;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BleInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BleInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false returns the inflated root rather than parent, the view bind expects, while parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.ble_info, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Search order is clear_log, close_ble, device_name, scrollView, send_data, supports_check; if
    // the first three exist but scrollView does not, id still holds R.id.scrollView and the
    // message names it.
    missingId: {
      id = R.id.clear_log;
      Button clearLog = ViewBindings.findChildViewById(rootView, id);
      if (clearLog == null) {
        break missingId;
      }

      id = R.id.close_ble;
      Button closeBle = ViewBindings.findChildViewById(rootView, id);
      if (closeBle == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.scrollView;
      // The found view is cast to NestedScrollView on assignment, so a plain ScrollView under this
      // shared id raises ClassCastException instead of a missing-view error.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.send_data;
      TextView sendData = ViewBindings.findChildViewById(rootView, id);
      if (sendData == null) {
        break missingId;
      }

      id = R.id.supports_check;
      GridView supportsCheck = ViewBindings.findChildViewById(rootView, id);
      if (supportsCheck == null) {
        break missingId;
      }

      // The root cast runs only after all six lookups succeed, so a non-CoordinatorLayout root
      // fails here with ClassCastException.
      return new BleInfoBinding((CoordinatorLayout) rootView, clearLog, closeBle, deviceName,
          scrollView, sendData, supportsCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
