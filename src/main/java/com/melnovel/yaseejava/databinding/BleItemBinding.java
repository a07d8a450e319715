/*
 * Binds one row of R.layout.ble_item: a RelativeLayout root with a button and a text view. inflate
 * creates the row and bind resolves the children by id, throwing NullPointerException with the
 * id's name if one is absent. listItem and getRoot return the same RelativeLayout.
 */
package com.melnovel.yaseejava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnovel.yaseejava.R;

public final class BleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button bleLinked;

  @NonNull
  public final RelativeLayout listItem;

  @NonNull
  public final TextView textView;

  private BleItemBinding(@NonNull RelativeLayout rootView, @NonNull Button bleLinked,
      @NonNull RelativeLayout listItem, @NonNull TextView textView) {
    this.rootView = rootView;
    this.bleLinked = bleLinked;
    this.listItem = listItem;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false returns the row itself rather than parent, which bind needs.
    View root = inflater.inflate(R.layout.ble_item, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // After a break, id is either ble_linked or textView, the only views searched for.
    missingId: {
      id = R.id.ble_linked;
      Button bleLinked = ViewBindings.findChildViewById(rootView, id);
      if (bleLinked == null) {
        break missingId;
      }

      // listItem is the root, so it is cast rather than searched for and can't be reported
      // missing; a root of another class fails here with ClassCastException once ble_linked is
      // found.
      RelativeLayout listItem = (RelativeLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new BleItemBinding((RelativeLayout) rootView, bleLinked, listItem, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
