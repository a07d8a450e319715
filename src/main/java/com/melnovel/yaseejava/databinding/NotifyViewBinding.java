/*
 * Binds R.layout.notify_view: a RelativeLayout root holding two text views, a LinearLayout and an
 * ImageView. inflate builds the tree and passes its root to bind; bind finds the four children by
 * id in order and returns a binding only when all are present, so its fields are never null.
 */
package com.melnovel.yaseejava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnovel.yaseejava.R;

public final class NotifyViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView incInfo;

  @NonNull
  public final TextView textView;

  @NonNull
  public final LinearLayout title;

  @NonNull
  public final ImageView titleImg;

  private NotifyViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView incInfo,
      @NonNull TextView textView, @NonNull LinearLayout title, @NonNull ImageView titleImg) {
    this.rootView = rootView;
    this.incInfo = incInfo;
    this.textView = textView;
    this.title = title;
    this.titleImg = titleImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotifyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the inflated root rather than parent, which bind needs, while parent still
    // sets its layout params.
    View root = inflater.inflate(R.layout.notify_view, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotifyViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // id tracks the lookup in progress; if inc_info and textView resolve but title does not, the
    // exception names title.
    missingId: {
      id = R.id.inc_info;
      TextView incInfo = ViewBindings.findChildViewById(rootView, id);
      if (incInfo == null) {
        break missingId;
      }

      // The textView id name is also used in ble_item, but each lookup searches only below the
      // root passed in.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.title;
      LinearLayout title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_img;
      ImageView titleImg = ViewBindings.findChildViewById(rootView, id);
      if (titleImg == null) {
        break missingId;
      }

      // The root cast runs only after all four children are found, so a non-RelativeLayout root
      // fails here with ClassCastException.
      return new NotifyViewBinding((RelativeLayout) rootView, incInfo, textView, title, titleImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
