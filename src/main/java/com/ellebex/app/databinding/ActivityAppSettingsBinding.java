/*
 * Wraps the app-settings layout, whose root is a LinearLayout, in an object with typed references
 * to three theme radio buttons, their radio group and a switch. Both inflate overloads end in
 * bind, and bind can also take a root that is already inflated. Bind resolves every child before
 * the constructor runs, so a returned instance never holds a null view.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class ActivityAppSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton rbThemeDark;

  @NonNull
  public final RadioButton rbThemeLight;

  @NonNull
  public final RadioButton rbThemeSystem;

  @NonNull
  public final RadioGroup rgTheme;

  @NonNull
  public final Switch swDevOptions;

  /**
   * Only bind calls this constructor, and only after it has found every view, so each final field
   * is set once and never changes.
   */
  private ActivityAppSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton rbThemeDark, @NonNull RadioButton rbThemeLight,
      @NonNull RadioButton rbThemeSystem, @NonNull RadioGroup rgTheme,
      @NonNull Switch swDevOptions) {
    this.rootView = rootView;
    this.rbThemeDark = rbThemeDark;
    this.rbThemeLight = rbThemeLight;
    this.rbThemeSystem = rbThemeSystem;
    this.rgTheme = rgTheme;
    this.swDevOptions = swDevOptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so a parent only supplies layout parameters, and
   * attaching is left to addView. A true attachToParent therefore needs a non-null parent.
   */
  @NonNull
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_app_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the view that was not
    // found. For example, if rbThemeDark and rbThemeLight are found but rbThemeSystem is not, the
    // error names rbThemeSystem and the later lookups are skipped.
    missingId: {
      id = R.id.rbThemeDark;
      RadioButton rbThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeDark == null) {
        break missingId;
      }

      id = R.id.rbThemeLight;
      RadioButton rbThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeLight == null) {
        break missingId;
      }

      id = R.id.rbThemeSystem;
      RadioButton rbThemeSystem = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeSystem == null) {
        break missingId;
      }

      id = R.id.rgTheme;
      RadioGroup rgTheme = ViewBindings.findChildViewById(rootView, id);
      if (rgTheme == null) {
        break missingId;
      }

      id = R.id.swDevOptions;
      Switch swDevOptions = ViewBindings.findChildViewById(rootView, id);
      if (swDevOptions == null) {
        break missingId;
      }

      // The cast expects the given root to be a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new ActivityAppSettingsBinding((LinearLayout) rootView, rbThemeDark, rbThemeLight,
          rbThemeSystem, rgTheme, swDevOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
