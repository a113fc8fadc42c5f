/*
 * Binds the include_global_header layout to typed fields for the bell badge and its container, the
 * logo, the settings button, and the status dot and text. The root LinearLayout is itself exposed
 * as globalHeader. The inflate overloads inflate the layout and hand the root to bind, which is
 * the only caller of the private constructor. bind casts the root first, then requires six child
 * ids in order, and throws a NullPointerException naming the first one that is absent.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class IncludeGlobalHeaderBinding implements ViewBinding {
  /**
   * Same object as globalHeader; both come from the one root passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout globalHeader;

  @NonNull
  public final TextView headerBellBadge;

  @NonNull
  public final FrameLayout headerBellContainer;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final FrameLayout headerSettingsBtn;

  @NonNull
  public final View headerStatusDot;

  @NonNull
  public final TextView headerStatusText;

  private IncludeGlobalHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout globalHeader, @NonNull TextView headerBellBadge,
      @NonNull FrameLayout headerBellContainer, @NonNull ImageView headerLogo,
      @NonNull FrameLayout headerSettingsBtn, @NonNull View headerStatusDot,
      @NonNull TextView headerStatusText) {
    this.rootView = rootView;
    this.globalHeader = globalHeader;
    this.headerBellBadge = headerBellBadge;
    this.headerBellContainer = headerBellContainer;
    this.headerLogo = headerLogo;
    this.headerSettingsBtn = headerSettingsBtn;
    this.headerStatusDot = headerStatusDot;
    this.headerStatusText = headerStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeGlobalHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeGlobalHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Follows the same inflate-then-add sequence as the footer binding. A null parent combined
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.include_global_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeGlobalHeaderBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even if children are also missing.
    LinearLayout globalHeader = (LinearLayout) rootView;

    int id;
    // Each failed lookup breaks here with id still set to that child. For example, a layout
    // lacking headerLogo reports headerLogo even if headerSettingsBtn is also gone.
    missingId: {
      id = R.id.headerBellBadge;
      TextView headerBellBadge = ViewBindings.findChildViewById(rootView, id);
      if (headerBellBadge == null) {
        break missingId;
      }

      id = R.id.headerBellContainer;
      FrameLayout headerBellContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerBellContainer == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.headerSettingsBtn;
      FrameLayout headerSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (headerSettingsBtn == null) {
        break missingId;
      }

      id = R.id.headerStatusDot;
      // headerStatusDot is typed View, so a view of any class with this id is accepted.
      View headerStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (headerStatusDot == null) {
        break missingId;
      }

      id = R.id.headerStatusText;
      TextView headerStatusText = ViewBindings.findChildViewById(rootView, id);
      if (headerStatusText == null) {
        break missingId;
      }

      return new IncludeGlobalHeaderBinding((LinearLayout) rootView, globalHeader, headerBellBadge,
          headerBellContainer, headerLogo, headerSettingsBtn, headerStatusDot, headerStatusText);
    }
    // Resolves the numeric id to its resource name for the message. The thrown type is
    // NullPointerException, not an inflation exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
