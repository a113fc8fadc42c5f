/*
 * Keeps direct references to the seven menu item rows of the bottom_sheet_navigation_menu layout
 * and to its LinearLayout root. inflate builds the layout and passes its root to bind, or a caller
 * can call bind directly on a root that is already inflated. bind resolves each row id in a fixed
 * order and builds an instance through the private constructor only when every row is present, so
 * every field of an instance is non-null.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class BottomSheetNavigationMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout menuItemAppSettings;

  @NonNull
  public final LinearLayout menuItemContacts;

  @NonNull
  public final LinearLayout menuItemGateway;

  @NonNull
  public final LinearLayout menuItemHome;

  @NonNull
  public final LinearLayout menuItemKeepAlive;

  @NonNull
  public final LinearLayout menuItemNotifications;

  @NonNull
  public final LinearLayout menuItemQueue;

  /**
   * Private, so bind is the only caller, and each row has already passed its null check before it
   * is stored here.
   */
  private BottomSheetNavigationMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout menuItemAppSettings, @NonNull LinearLayout menuItemContacts,
      @NonNull LinearLayout menuItemGateway, @NonNull LinearLayout menuItemHome,
      @NonNull LinearLayout menuItemKeepAlive, @NonNull LinearLayout menuItemNotifications,
      @NonNull LinearLayout menuItemQueue) {
    this.rootView = rootView;
    this.menuItemAppSettings = menuItemAppSettings;
    this.menuItemContacts = menuItemContacts;
    this.menuItemGateway = menuItemGateway;
    this.menuItemHome = menuItemHome;
    this.menuItemKeepAlive = menuItemKeepAlive;
    this.menuItemNotifications = menuItemNotifications;
    this.menuItemQueue = menuItemQueue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetNavigationMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means nothing is attached and the root's layout_* attributes have no container
    // to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetNavigationMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent can still supply layout params, then adds the
    // root only when attachToParent is true. In that case parent must be non-null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_navigation_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetNavigationMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    // Rows are checked in declaration order, and the search stops at the first absent one. For
    // example, if menuItemGateway is missing, menuItemAppSettings and menuItemContacts are found
    // first, and menuItemHome through menuItemQueue are never searched.
    missingId: {
      id = R.id.menuItemAppSettings;
      LinearLayout menuItemAppSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuItemAppSettings == null) {
        break missingId;
      }

      id = R.id.menuItemContacts;
      LinearLayout menuItemContacts = ViewBindings.findChildViewById(rootView, id);
      if (menuItemContacts == null) {
        break missingId;
      }

      id = R.id.menuItemGateway;
      LinearLayout menuItemGateway = ViewBindings.findChildViewById(rootView, id);
      if (menuItemGateway == null) {
        break missingId;
      }

      id = R.id.menuItemHome;
      LinearLayout menuItemHome = ViewBindings.findChildViewById(rootView, id);
      if (menuItemHome == null) {
        break missingId;
      }

      id = R.id.menuItemKeepAlive;
      LinearLayout menuItemKeepAlive = ViewBindings.findChildViewById(rootView, id);
      if (menuItemKeepAlive == null) {
        break missingId;
      }

      id = R.id.menuItemNotifications;
      LinearLayout menuItemNotifications = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNotifications == null) {
        break missingId;
      }

      id = R.id.menuItemQueue;
      LinearLayout menuItemQueue = ViewBindings.findChildViewById(rootView, id);
      if (menuItemQueue == null) {
        break missingId;
      }

      // Reached only when all seven rows were found. The cast requires the layout's root element
      // to be a LinearLayout.
      return new BottomSheetNavigationMenuBinding((LinearLayout) rootView, menuItemAppSettings,
          menuItemContacts, menuItemGateway, menuItemHome, menuItemKeepAlive, menuItemNotifications,
          menuItemQueue);
    }
    // Turns the failing id into its package:type/entry resource name, so the exception message
    // names the missing row.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails outright instead of handing back a binding with an unset row.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
