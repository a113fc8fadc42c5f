/*
 * Binds the six toggle switches of the activity_notifications layout to typed fields. It follows
 * the same path as the main screen's binding: inflate creates the tree, and bind looks up each
 * switch id in order. bind then either builds an instance with all six set or throws, naming the
 * first absent id.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class ActivityNotificationsBinding implements ViewBinding{
@NonNull
 private final LinearLayout rootView;

/**
 * These are platform Switch views. A layout that declares SwitchCompat or another class for these
 * ids fails in bind with a ClassCastException.
 */
public final @NonNull Switch swAppNotif;
public final @NonNull Switch swBatteryNotif;
public final @NonNull Switch swCriticalNotif;
public final @NonNull Switch swHeartbeatNotif;
public final @NonNull Switch swServerNotif;
public final @NonNull Switch swSmsNotif;

private ActivityNotificationsBinding(@NonNull LinearLayout rootView, @NonNull Switch swAppNotif,
    @NonNull Switch swBatteryNotif, @NonNull Switch swCriticalNotif,
    @NonNull Switch swHeartbeatNotif, @NonNull Switch swServerNotif, @NonNull Switch swSmsNotif) {
    this.rootView = rootView;
    this.swAppNotif = swAppNotif;
    this.swBatteryNotif = swBatteryNotif;
    this.swCriticalNotif = swCriticalNotif;
    this.swHeartbeatNotif = swHeartbeatNotif;
    this.swServerNotif = swServerNotif;
    this.swSmsNotif = swSmsNotif;
  }

  @Override
  public @NonNull LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false uses the parent only for layout parameters. The addView below attaches the
    // root, and it needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsBinding bind(@NonNull View rootView) {
    int id;
    // A missing switch breaks out to the throw with id still set to that switch's id. Checks run
    // from swAppNotif to swSmsNotif, so only the first gap is reported.
    missingId: {
      id = R.id.swAppNotif;
      Switch swAppNotif = ViewBindings.findChildViewById(rootView, id);
      if (swAppNotif == null) {
        break missingId;
      }

      id = R.id.swBatteryNotif;
      Switch swBatteryNotif = ViewBindings.findChildViewById(rootView, id);
      if (swBatteryNotif == null) {
        break missingId;
      }

      id = R.id.swCriticalNotif;
      Switch swCriticalNotif = ViewBindings.findChildViewById(rootView, id);
      if (swCriticalNotif == null) {
        break missingId;
      }

      id = R.id.swHeartbeatNotif;
      Switch swHeartbeatNotif = ViewBindings.findChildViewById(rootView, id);
      if (swHeartbeatNotif == null) {
        break missingId;
      }

      id = R.id.swServerNotif;
      Switch swServerNotif = ViewBindings.findChildViewById(rootView, id);
      if (swServerNotif == null) {
        break missingId;
      }

      id = R.id.swSmsNotif;
      Switch swSmsNotif = ViewBindings.findChildViewById(rootView, id);
      if (swSmsNotif == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast requires the root to be a
      // LinearLayout.
      return new ActivityNotificationsBinding((LinearLayout) rootView, swAppNotif, swBatteryNotif,
          swCriticalNotif, swHeartbeatNotif, swServerNotif, swSmsNotif);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
