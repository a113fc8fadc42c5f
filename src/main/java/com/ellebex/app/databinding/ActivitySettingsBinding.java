/*
 * Keeps direct references to the twenty-four views of the activity_settings layout that callers
 * reach by id. These are buttons, text fields, switches, labels and LinearLayout rows and panels.
 * inflate builds the layout and passes its root to bind. bind can also be called alone on a root
 * that is already inflated. bind resolves every id in a fixed order and calls the private
 * constructor only when all are found, so no instance ever holds a null field. The references are
 * final and stay pointed at the same live widgets for the life of the binding.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the root view to that class; a layout with any other
   * root type fails in bind with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field's declared type matches the local that bind assigns it to. findChildViewById is
   * generic and its result is cast on assignment, so a layout element with the right id but an
   * unrelated class fails with ClassCastException inside bind, not later.
   */
  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final Button btnManualConnect;

  @NonNull
  public final Button btnScanQr;

  /**
   * These hold the widgets themselves, not their contents. Reading their text later returns
   * whatever they contain at that moment, not a value captured when bind ran.
   */
  @NonNull
  public final EditText etPairingCode;

  @NonNull
  public final EditText etServerUrl;

  /**
   * Both panels are always looked up and bound. The id search ignores visibility, so a panel that
   * is hidden or gone is still found and still required.
   */
  @NonNull
  public final LinearLayout llPairedState;

  @NonNull
  public final LinearLayout llUnpairedState;

  @NonNull
  public final LinearLayout rowClearCache;

  @NonNull
  public final LinearLayout rowClearLogs;

  @NonNull
  public final LinearLayout rowExportLogs;

  @NonNull
  public final LinearLayout rowHelpSupport;

  @NonNull
  public final LinearLayout rowNotificationPrefs;

  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  /**
   * Typed as the platform android.widget.Switch, so the layout element for each of these ids must
   * be that class or a subclass of it, or bind fails on the cast.
   */
  @NonNull
  public final Switch swAutoStart;

  @NonNull
  public final Switch swCriticalAlerts;

  @NonNull
  public final Switch swKeepScreenAlive;

  @NonNull
  public final Switch swSound;

  @NonNull
  public final Switch swWakePulse;

  @NonNull
  public final TextView tvConnectionStatusBadge;

  @NonNull
  public final TextView tvGatewayName;

  @NonNull
  public final TextView tvGatewayUuid;

  /**
   * Separate id and separate widget from etServerUrl; bind resolves and requires each one on its
   * own.
   */
  @NonNull
  public final TextView tvServerUrl;

  @NonNull
  public final TextView tvSetGatewayName;

  @NonNull
  public final TextView tvSetServerUrl;

  /**
   * Private, so bind is the only caller. Every argument has therefore passed its null check before
   * any field is assigned. It stores references only and performs no lookups.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull Button btnDisconnect,
      @NonNull Button btnManualConnect, @NonNull Button btnScanQr, @NonNull EditText etPairingCode,
      @NonNull EditText etServerUrl, @NonNull LinearLayout llPairedState,
      @NonNull LinearLayout llUnpairedState, @NonNull LinearLayout rowClearCache,
      @NonNull LinearLayout rowClearLogs, @NonNull LinearLayout rowExportLogs,
      @NonNull LinearLayout rowHelpSupport, @NonNull LinearLayout rowNotificationPrefs,
      @NonNull LinearLayout rowPrivacyPolicy, @NonNull Switch swAutoStart,
      @NonNull Switch swCriticalAlerts, @NonNull Switch swKeepScreenAlive, @NonNull Switch swSound,
      @NonNull Switch swWakePulse, @NonNull TextView tvConnectionStatusBadge,
      @NonNull TextView tvGatewayName, @NonNull TextView tvGatewayUuid, @NonNull TextView tvServerUrl,
      @NonNull TextView tvSetGatewayName, @NonNull TextView tvSetServerUrl) {
    this.rootView = rootView;
    this.btnDisconnect = btnDisconnect;
    this.btnManualConnect = btnManualConnect;
    this.btnScanQr = btnScanQr;
    this.etPairingCode = etPairingCode;
    this.etServerUrl = etServerUrl;
    this.llPairedState = llPairedState;
    this.llUnpairedState = llUnpairedState;
    this.rowClearCache = rowClearCache;
    this.rowClearLogs = rowClearLogs;
    this.rowExportLogs = rowExportLogs;
    this.rowHelpSupport = rowHelpSupport;
    this.rowNotificationPrefs = rowNotificationPrefs;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.swAutoStart = swAutoStart;
    this.swCriticalAlerts = swCriticalAlerts;
    this.swKeepScreenAlive = swKeepScreenAlive;
    this.swSound = swSound;
    this.swWakePulse = swWakePulse;
    this.tvConnectionStatusBadge = tvConnectionStatusBadge;
    this.tvGatewayName = tvGatewayName;
    this.tvGatewayUuid = tvGatewayUuid;
    this.tvServerUrl = tvServerUrl;
    this.tvSetGatewayName = tvSetGatewayName;
    this.tvSetServerUrl = tvSetServerUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes have no container to be resolved against,
    // and nothing is attached. The caller adds getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand afterwards. The parent still supplies
    // layout params for the root, and the attachToParent flag alone decides whether it is added. A
    // true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches only below the root, so it gives the same result whether or not the root was
    // just attached.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    // Ids are checked in declaration order, and the first absent one ends the search. For example,
    // if etServerUrl is missing, btnDisconnect through etPairingCode are found, the block exits at
    // etServerUrl, and the nineteen ids after it are never searched. The error then names
    // etServerUrl even if later ids are also missing.
    missingId: {
      id = R.id.btnDisconnect;
      Button btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btnManualConnect;
      Button btnManualConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnManualConnect == null) {
        break missingId;
      }

      id = R.id.btnScanQr;
      Button btnScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      id = R.id.etPairingCode;
      EditText etPairingCode = ViewBindings.findChildViewById(rootView, id);
      if (etPairingCode == null) {
        break missingId;
      }

      id = R.id.etServerUrl;
      EditText etServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (etServerUrl == null) {
        break missingId;
      }

      id = R.id.llPairedState;
      LinearLayout llPairedState = ViewBindings.findChildViewById(rootView, id);
      if (llPairedState == null) {
        break missingId;
      }

      id = R.id.llUnpairedState;
      LinearLayout llUnpairedState = ViewBindings.findChildViewById(rootView, id);
      if (llUnpairedState == null) {
        break missingId;
      }

      id = R.id.rowClearCache;
      LinearLayout rowClearCache = ViewBindings.findChildViewById(rootView, id);
      if (rowClearCache == null) {
        break missingId;
      }

      id = R.id.rowClearLogs;
      LinearLayout rowClearLogs = ViewBindings.findChildViewById(rootView, id);
      if (rowClearLogs == null) {
        break missingId;
      }

      id = R.id.rowExportLogs;
      LinearLayout rowExportLogs = ViewBindings.findChildViewById(rootView, id);
      if (rowExportLogs == null) {
        break missingId;
      }

      id = R.id.rowHelpSupport;
      LinearLayout rowHelpSupport = ViewBindings.findChildViewById(rootView, id);
      if (rowHelpSupport == null) {
        break missingId;
      }

      id = R.id.rowNotificationPrefs;
      LinearLayout rowNotificationPrefs = ViewBindings.findChildViewById(rootView, id);
      if (rowNotificationPrefs == null) {
        break missingId;
      }

      id = R.id.rowPrivacyPolicy;
      LinearLayout rowPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.swAutoStart;
      Switch swAutoStart = ViewBindings.findChildViewById(rootView, id);
      if (swAutoStart == null) {
        break missingId;
      }

      id = R.id.swCriticalAlerts;
      Switch swCriticalAlerts = ViewBindings.findChildViewById(rootView, id);
      if (swCriticalAlerts == null) {
        break missingId;
      }

      id = R.id.swKeepScreenAlive;
      Switch swKeepScreenAlive = ViewBindings.findChildViewById(rootView, id);
      if (swKeepScreenAlive == null) {
        break missingId;
      }

      id = R.id.swSound;
      Switch swSound = ViewBindings.findChildViewById(rootView, id);
      if (swSound == null) {
        break missingId;
      }

      id = R.id.swWakePulse;
      Switch swWakePulse = ViewBindings.findChildViewById(rootView, id);
      if (swWakePulse == null) {
        break missingId;
      }

      // The tv-prefixed lookups follow the same rule as all the others. Each is required, and none
      // is optional even if the layout might hide it.
      id = R.id.tvConnectionStatusBadge;
      TextView tvConnectionStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatusBadge == null) {
        break missingId;
      }

      id = R.id.tvGatewayName;
      TextView tvGatewayName = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayName == null) {
        break missingId;
      }

      id = R.id.tvGatewayUuid;
      TextView tvGatewayUuid = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayUuid == null) {
        break missingId;
      }

      id = R.id.tvServerUrl;
      TextView tvServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvServerUrl == null) {
        break missingId;
      }

      id = R.id.tvSetGatewayName;
      TextView tvSetGatewayName = ViewBindings.findChildViewById(rootView, id);
      if (tvSetGatewayName == null) {
        break missingId;
      }

      id = R.id.tvSetServerUrl;
      TextView tvSetServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvSetServerUrl == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups returned non-null. The cast requires the
      // layout's root element to be a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnDisconnect, btnManualConnect,
          btnScanQr, etPairingCode, etServerUrl, llPairedState, llUnpairedState, rowClearCache,
          rowClearLogs, rowExportLogs, rowHelpSupport, rowNotificationPrefs, rowPrivacyPolicy,
          swAutoStart, swCriticalAlerts, swKeepScreenAlive, swSound, swWakePulse,
          tvConnectionStatusBadge, tvGatewayName, tvGatewayUuid, tvServerUrl, tvSetGatewayName,
          tvSetServerUrl);
    }
    // Converts the numeric id into its package:type/entry resource name, so the message identifies
    // the missing view by name instead of by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails instead of returning a binding with unset fields, which keeps the rule that every
    // public field of an instance is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
