/*
 * Binds the include_subpage_header layout: the root LinearLayout, also exposed as subpageHeader,
 * plus the back button FrameLayout and the title TextView. Both inflate overloads end in bind,
 * which looks up the two children and throws a NullPointerException naming the first missing id.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class IncludeSubpageHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout subpageBackBtn;

  @NonNull
  public final LinearLayout subpageHeader;

  @NonNull
  public final TextView subpageTitle;

  private IncludeSubpageHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout subpageBackBtn, @NonNull LinearLayout subpageHeader,
      @NonNull TextView subpageTitle) {
    this.rootView = rootView;
    this.subpageBackBtn = subpageBackBtn;
    this.subpageHeader = subpageHeader;
    this.subpageTitle = subpageTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSubpageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSubpageHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_subpage_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSubpageHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.subpageBackBtn;
      FrameLayout subpageBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (subpageBackBtn == null) {
        break missingId;
      }

      // The root cast sits between the two lookups. A missing subpageBackBtn is reported before a
      // wrong root type, but a root that is not a LinearLayout fails with ClassCastException
      // before subpageTitle is checked.
      LinearLayout subpageHeader = (LinearLayout) rootView;

      id = R.id.subpageTitle;
      TextView subpageTitle = ViewBindings.findChildViewById(rootView, id);
      if (subpageTitle == null) {
        break missingId;
      }

      // rootView is cast again here, so subpageHeader and getRoot return the same object.
      return new IncludeSubpageHeaderBinding((LinearLayout) rootView, subpageBackBtn,
          subpageHeader, subpageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
