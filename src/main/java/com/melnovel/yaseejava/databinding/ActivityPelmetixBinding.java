/*
 * Gives typed access to the pelmetix screen's views: four buttons, two text views and their
 * containers. inflate builds the tree and hands its root to bind, while bind alone wraps a tree
 * that already exists. Each field is set once in the private constructor, and bind throws rather
 * than return a binding with a missing view, so callers can read the fields without null checks.
 */
package com.melnovel.yaseejava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnovel.yaseejava.R;

/**
 * Binds the views of R.layout.activity_pelmetix. Seven children are looked up by id, and main is
 * the root itself.
 */
public final class ActivityPelmetixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final Button pelmetixBattery;

  @NonNull
  public final TextView pelmetixLinedDevice;

  @NonNull
  public final Button pelmetixReset;

  @NonNull
  public final TextView pelmetixResult;

  @NonNull
  public final Button pelmetixStart;

  @NonNull
  public final Button pelmetixStatus;

  private ActivityPelmetixBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout main,
      @NonNull Button pelmetixBattery, @NonNull TextView pelmetixLinedDevice,
      @NonNull Button pelmetixReset, @NonNull TextView pelmetixResult,
      @NonNull Button pelmetixStart, @NonNull Button pelmetixStatus) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.main = main;
    this.pelmetixBattery = pelmetixBattery;
    this.pelmetixLinedDevice = pelmetixLinedDevice;
    this.pelmetixReset = pelmetixReset;
    this.pelmetixResult = pelmetixResult;
    this.pelmetixStart = pelmetixStart;
    this.pelmetixStatus = pelmetixStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPelmetixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPelmetixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the new root rather than parent, so bind receives the right
    // view, while a given parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_pelmetix, parent, false);
    // When attachToParent is true, parent must be non-null, or this call fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPelmetixBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Views are searched in field order, starting with linearLayout; id keeps the one being tried,
    // so a break reports the first view not found, such as pelmetix_reset when battery and
    // lined_device exist but reset does not.
    missingId: {
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // main is the root itself, so it needs no lookup and can never be reported missing; it and
      // rootView end up as the same object. The cast also fails with ClassCastException here if
      // the root is not a ConstraintLayout.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.pelmetix_battery;
      Button pelmetixBattery = ViewBindings.findChildViewById(rootView, id);
      if (pelmetixBattery == null) {
        break missingId;
      }

      id = R.id.pelmetix_lined_device;
      TextView pelmetixLinedDevice = ViewBindings.findChildViewById(rootView, id);
      if (pelmetixLinedDevice == null) {
        break missingId;
      }

      id = R.id.pelmetix_reset;
      Button pelmetixReset = ViewBindings.findChildViewById(rootView, id);
      if (pelmetixReset == null) {
        break missingId;
      }

      id = R.id.pelmetix_result;
      TextView pelmetixResult = ViewBindings.findChildViewById(rootView, id);
      if (pelmetixResult == null) {
        break missingId;
      }

      id = R.id.pelmetix_start;
      Button pelmetixStart = ViewBindings.findChildViewById(rootView, id);
      if (pelmetixStart == null) {
        break missingId;
      }

      id = R.id.pelmetix_status;
      // Each lookup's result is cast to the declared type on assignment, so a view of another
      // class under this id raises ClassCastException rather than being reported missing.
      Button pelmetixStatus = ViewBindings.findChildViewById(rootView, id);
      if (pelmetixStatus == null) {
        break missingId;
      }

      return new ActivityPelmetixBinding((ConstraintLayout) rootView, linearLayout, main,
          pelmetixBattery, pelmetixLinedDevice, pelmetixReset, pelmetixResult, pelmetixStart,
          pelmetixStatus);
    }
    // getResourceName turns the numeric id into its full name, package:id/entry, so the message
    // shows the layout's id name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
