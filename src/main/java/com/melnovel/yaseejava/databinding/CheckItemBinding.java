/*
 * Binds R.layout.check_item, the same layout ChecksAda inflates for each row: a RelativeLayout
 * root and one text view, check_name. inflate builds the row and passes its root to bind, which
 * wraps it only when check_name is present.
 */
package com.melnovel.yaseejava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnovel.yaseejava.R;

public final class CheckItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout checkItem;

  @NonNull
  public final TextView checkName;

  private CheckItemBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout checkItem,
      @NonNull TextView checkName) {
    this.rootView = rootView;
    this.checkItem = checkItem;
    this.checkName = checkName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the row itself rather than parent, the view bind expects.
    View root = inflater.inflate(R.layout.check_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckItemBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not a RelativeLayout fails with
    // ClassCastException before check_name is searched.
    RelativeLayout checkItem = (RelativeLayout) rootView;

    int id;
    // check_name is the only view searched for, so it is the only id the exception can name.
    missingId: {
      id = R.id.check_name;
      TextView checkName = ViewBindings.findChildViewById(rootView, id);
      if (checkName == null) {
        break missingId;
      }

      // checkItem and rootView are the same object, so getRoot and checkItem return one view.
      return new CheckItemBinding((RelativeLayout) rootView, checkItem, checkName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
