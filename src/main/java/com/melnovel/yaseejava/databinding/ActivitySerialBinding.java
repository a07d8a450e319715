/*
 * Gives typed access to the views of R.layout.activity_serial: five text views, a scroll view and
 * a linear layout under a ConstraintLayout root. inflate creates the tree and passes its root to
 * bind, which finds each child by id and throws on the first one absent, so a returned binding has
 * every field set. main and getRoot return the same ConstraintLayout.
 */
package com.melnovel.yaseejava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnovel.yaseejava.R;

public final class ActivitySerialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView clearText;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView serialBf;

  @NonNull
  public final LinearLayout serialCmd;

  @NonNull
  public final TextView serialDataShow;

  @NonNull
  public final TextView serialHc;

  @NonNull
  public final TextView serialT2o;

  private ActivitySerialBinding(@NonNull ConstraintLayout rootView, @NonNull TextView clearText,
      @NonNull ConstraintLayout main, @NonNull ScrollView scrollView, @NonNull TextView serialBf,
      @NonNull LinearLayout serialCmd, @NonNull TextView serialDataShow, @NonNull TextView serialHc,
      @NonNull TextView serialT2o) {
    this.rootView = rootView;
    this.clearText = clearText;
    this.main = main;
    this.scrollView = scrollView;
    this.serialBf = serialBf;
    this.serialCmd = serialCmd;
    this.serialDataShow = serialDataShow;
    this.serialHc = serialHc;
    this.serialT2o = serialT2o;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySerialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySerialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the new root rather than parent, which bind needs, while
    // parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_serial, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySerialBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookups run clear_text, scrollView, serial_bf, serial_cmd, serial_data_show, serial_hc,
    // serial_t2o; since id keeps the one being tried, a break names the first of these not found.
    missingId: {
      id = R.id.clear_text;
      TextView clearText = ViewBindings.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      // The root cast sits between lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException once clear_text is found, before the later children are searched.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.scrollView;
      // R.id.scrollView is one shared id; here it is bound as ScrollView, while the ble_info
      // binding binds the same id as NestedScrollView, each typed by its own layout.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.serial_bf;
      TextView serialBf = ViewBindings.findChildViewById(rootView, id);
      if (serialBf == null) {
        break missingId;
      }

      id = R.id.serial_cmd;
      LinearLayout serialCmd = ViewBindings.findChildViewById(rootView, id);
      if (serialCmd == null) {
        break missingId;
      }

      id = R.id.serial_data_show;
      TextView serialDataShow = ViewBindings.findChildViewById(rootView, id);
      if (serialDataShow == null) {
        break missingId;
      }

      id = R.id.serial_hc;
      TextView serialHc = ViewBindings.findChildViewById(rootView, id);
      if (serialHc == null) {
        break missingId;
      }

      id = R.id.serial_t2o;
      TextView serialT2o = ViewBindings.findChildViewById(rootView, id);
      if (serialT2o == null) {
        break missingId;
      }

      return new ActivitySerialBinding((ConstraintLayout) rootView, clearText, main, scrollView,
          serialBf, serialCmd, serialDataShow, serialHc, serialT2o);
    }
    // The failing id becomes its resource name, such as package:id/serial_hc, before the exception
    // is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
