/*
 * Binds the views of the activity_main layout to typed final fields, so callers reach them without
 * looking each one up again. Callers either use inflate, which passes the new root on to bind, or
 * hand an existing root straight to bind. bind looks up each required id in a fixed order and
 * throws on the first one that is absent. It never returns a partly filled object, so a built
 * instance has every field set. The header and footer includes are exposed as their own binding
 * objects rather than as raw views.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class ActivityMainBinding implements ViewBinding{
/**
 * Kept private and returned through getRoot. It is typed as LinearLayout because bind casts the
 * root it receives to that type.
 */
@NonNull
 private final LinearLayout rootView;

/**
 * Each view field is named after the R.id it was found under in bind. Its declared type must match
 * the view class in the layout, or the assignment inside bind fails at run time with a
 * ClassCastException.
 */
public final @NonNull TextView badgeGatewayStatus;
public final @NonNull TextView badgeSim1Primary;
public final @NonNull TextView badgeSim2Primary;
public final @NonNull TextView btnFixBatterySettings;
public final @NonNull FrameLayout btnPairGateway;
public final @NonNull FrameLayout btnViewLogs;
public final @NonNull LinearLayout cardBatteryWarning;
public final @NonNull LinearLayout cardGatewayHero;
public final @NonNull LinearLayout cardSim1;
public final @NonNull LinearLayout cardSim2;
public final @NonNull ImageView imgBgService;
public final @NonNull ImageView imgDualSimIcon;
public final @NonNull ImageView imgGatewayNode;
public final @NonNull ImageView imgLogsAction;
public final @NonNull ImageView imgMetricDelivered;
public final @NonNull ImageView imgMetricFailed;
public final @NonNull ImageView imgMetricTotal;
public final @NonNull ImageView imgPairAction;
/**
 * Holds a nested binding, not a view. bind finds the root of the include and passes it to
 * IncludeGlobalFooterBinding.bind, so the footer's own children are reached through this object.
 */
@NonNull
 public final IncludeGlobalFooterBinding includedFooter;
/**
 * Same arrangement as the footer, built through IncludeGlobalHeaderBinding.bind.
 */
@NonNull
 public final IncludeGlobalHeaderBinding includedHeader;
/**
 * These two are SwitchCompat, while the notifications screen uses the platform Switch. The layout
 * must declare the matching class for each id.
 */
public final @NonNull SwitchCompat switchKeepScreenAlive;
public final @NonNull SwitchCompat switchService;
public final @NonNull TextView tvBatteryCharging;
public final @NonNull TextView tvGatewayName;
public final @NonNull TextView tvLastHeartbeat;
public final @NonNull TextView tvLastSync;
public final @NonNull TextView tvMetricDelivered;
public final @NonNull TextView tvMetricFailed;
public final @NonNull TextView tvMetricTotal;
public final @NonNull TextView tvNetworkType;
public final @NonNull TextView tvServerUrl;
public final @NonNull TextView tvServiceStatusDesc;
public final @NonNull TextView tvSim1Number;
public final @NonNull TextView tvSim1Operator;
public final @NonNull TextView tvSim1Title;
public final @NonNull TextView tvSim2Number;
public final @NonNull TextView tvSim2Operator;
public final @NonNull TextView tvSim2Title;

/**
 * Only stores references. All null checks and type conversions have already happened in bind,
 * which passes the arguments in the same order as these parameters.
 */
private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView badgeGatewayStatus,
    @NonNull TextView badgeSim1Primary, @NonNull TextView badgeSim2Primary,
    @NonNull TextView btnFixBatterySettings, @NonNull FrameLayout btnPairGateway,
    @NonNull FrameLayout btnViewLogs, @NonNull LinearLayout cardBatteryWarning,
    @NonNull LinearLayout cardGatewayHero, @NonNull LinearLayout cardSim1,
    @NonNull LinearLayout cardSim2, @NonNull ImageView imgBgService,
    @NonNull ImageView imgDualSimIcon, @NonNull ImageView imgGatewayNode,
    @NonNull ImageView imgLogsAction, @NonNull ImageView imgMetricDelivered,
    @NonNull ImageView imgMetricFailed, @NonNull ImageView imgMetricTotal,
    @NonNull ImageView imgPairAction, @NonNull IncludeGlobalFooterBinding includedFooter,
    @NonNull IncludeGlobalHeaderBinding includedHeader,
    @NonNull SwitchCompat switchKeepScreenAlive, @NonNull SwitchCompat switchService,
    @NonNull TextView tvBatteryCharging, @NonNull TextView tvGatewayName,
    @NonNull TextView tvLastHeartbeat, @NonNull TextView tvLastSync,
    @NonNull TextView tvMetricDelivered, @NonNull TextView tvMetricFailed,
    @NonNull TextView tvMetricTotal, @NonNull TextView tvNetworkType,
    @NonNull TextView tvServerUrl, @NonNull TextView tvServiceStatusDesc,
    @NonNull TextView tvSim1Number, @NonNull TextView tvSim1Operator, @NonNull TextView tvSim1Title,
    @NonNull TextView tvSim2Number, @NonNull TextView tvSim2Operator,
    @NonNull TextView tvSim2Title) {
    this.rootView = rootView;
    this.badgeGatewayStatus = badgeGatewayStatus;
    this.badgeSim1Primary = badgeSim1Primary;
    this.badgeSim2Primary = badgeSim2Primary;
    this.btnFixBatterySettings = btnFixBatterySettings;
    this.btnPairGateway = btnPairGateway;
    this.btnViewLogs = btnViewLogs;
    this.cardBatteryWarning = cardBatteryWarning;
    this.cardGatewayHero = cardGatewayHero;
    this.cardSim1 = cardSim1;
    this.cardSim2 = cardSim2;
    this.imgBgService = imgBgService;
    this.imgDualSimIcon = imgDualSimIcon;
    this.imgGatewayNode = imgGatewayNode;
    this.imgLogsAction = imgLogsAction;
    this.imgMetricDelivered = imgMetricDelivered;
    this.imgMetricFailed = imgMetricFailed;
    this.imgMetricTotal = imgMetricTotal;
    this.imgPairAction = imgPairAction;
    this.includedFooter = includedFooter;
    this.includedHeader = includedHeader;
    this.switchKeepScreenAlive = switchKeepScreenAlive;
    this.switchService = switchService;
    this.tvBatteryCharging = tvBatteryCharging;
    this.tvGatewayName = tvGatewayName;
    this.tvLastHeartbeat = tvLastHeartbeat;
    this.tvLastSync = tvLastSync;
    this.tvMetricDelivered = tvMetricDelivered;
    this.tvMetricFailed = tvMetricFailed;
    this.tvMetricTotal = tvMetricTotal;
    this.tvNetworkType = tvNetworkType;
    this.tvServerUrl = tvServerUrl;
    this.tvServiceStatusDesc = tvServiceStatusDesc;
    this.tvSim1Number = tvSim1Number;
    this.tvSim1Operator = tvSim1Operator;
    this.tvSim1Title = tvSim1Title;
    this.tvSim2Number = tvSim2Number;
    this.tvSim2Operator = tvSim2Operator;
    this.tvSim2Title = tvSim2Title;
  }

  /**
   * Returns the LinearLayout that bind received. When the instance came from inflate, that is the
   * whole inflated layout.
   */
  @Override
  public @NonNull LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent is used only to build the root's layout
    // parameters. The explicit addView below does the attaching, which means the inflated root,
    // not the parent, is what reaches bind.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a LinearLayout holding every required id. A caller with a
   * layout that is already inflated can use this without calling inflate.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the id that failed, and the
    // message below names that id.
    int id;
    // Labeled block: any break jumps past the return to the throw, giving all checks one shared
    // failure path. Lookups run in the listed order, so when several views are missing only the
    // first is reported; for example, badgeGatewayStatus is reported before badgeSim1Primary.
    missingId: {
      id = R.id.badgeGatewayStatus;
      // findChildViewById returns null when the id is not found under rootView. A view with that
      // id but a different class fails at this assignment with a ClassCastException and never
      // reaches the null check.
      TextView badgeGatewayStatus = ViewBindings.findChildViewById(rootView, id);
      if (badgeGatewayStatus == null) {
        break missingId;
      }

      id = R.id.badgeSim1Primary;
      TextView badgeSim1Primary = ViewBindings.findChildViewById(rootView, id);
      if (badgeSim1Primary == null) {
        break missingId;
      }

      id = R.id.badgeSim2Primary;
      TextView badgeSim2Primary = ViewBindings.findChildViewById(rootView, id);
      if (badgeSim2Primary == null) {
        break missingId;
      }

      id = R.id.btnFixBatterySettings;
      TextView btnFixBatterySettings = ViewBindings.findChildViewById(rootView, id);
      if (btnFixBatterySettings == null) {
        break missingId;
      }

      id = R.id.btnPairGateway;
      FrameLayout btnPairGateway = ViewBindings.findChildViewById(rootView, id);
      if (btnPairGateway == null) {
        break missingId;
      }

      id = R.id.btnViewLogs;
      FrameLayout btnViewLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnViewLogs == null) {
        break missingId;
      }

      id = R.id.cardBatteryWarning;
      LinearLayout cardBatteryWarning = ViewBindings.findChildViewById(rootView, id);
      if (cardBatteryWarning == null) {
        break missingId;
      }

      id = R.id.cardGatewayHero;
      LinearLayout cardGatewayHero = ViewBindings.findChildViewById(rootView, id);
      if (cardGatewayHero == null) {
        break missingId;
      }

      id = R.id.cardSim1;
      LinearLayout cardSim1 = ViewBindings.findChildViewById(rootView, id);
      if (cardSim1 == null) {
        break missingId;
      }

      id = R.id.cardSim2;
      LinearLayout cardSim2 = ViewBindings.findChildViewById(rootView, id);
      if (cardSim2 == null) {
        break missingId;
      }

      id = R.id.imgBgService;
      ImageView imgBgService = ViewBindings.findChildViewById(rootView, id);
      if (imgBgService == null) {
        break missingId;
      }

      id = R.id.imgDualSimIcon;
      ImageView imgDualSimIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgDualSimIcon == null) {
        break missingId;
      }

      id = R.id.imgGatewayNode;
      ImageView imgGatewayNode = ViewBindings.findChildViewById(rootView, id);
      if (imgGatewayNode == null) {
        break missingId;
      }

      id = R.id.imgLogsAction;
      ImageView imgLogsAction = ViewBindings.findChildViewById(rootView, id);
      if (imgLogsAction == null) {
        break missingId;
      }

      id = R.id.imgMetricDelivered;
      ImageView imgMetricDelivered = ViewBindings.findChildViewById(rootView, id);
      if (imgMetricDelivered == null) {
        break missingId;
      }

      id = R.id.imgMetricFailed;
      ImageView imgMetricFailed = ViewBindings.findChildViewById(rootView, id);
      if (imgMetricFailed == null) {
        break missingId;
      }

      id = R.id.imgMetricTotal;
      ImageView imgMetricTotal = ViewBindings.findChildViewById(rootView, id);
      if (imgMetricTotal == null) {
        break missingId;
      }

      id = R.id.imgPairAction;
      ImageView imgPairAction = ViewBindings.findChildViewById(rootView, id);
      if (imgPairAction == null) {
        break missingId;
      }

      id = R.id.includedFooter;
      // Fetched as a plain View, because only its presence is checked here. Its inner views are
      // handled by the nested bind on the next step.
      View includedFooter = ViewBindings.findChildViewById(rootView, id);
      if (includedFooter == null) {
        break missingId;
      }
      // Hands the footer's inner lookups to IncludeGlobalFooterBinding.bind, with the include's
      // root as its root.
      IncludeGlobalFooterBinding binding_includedFooter = IncludeGlobalFooterBinding.bind(includedFooter);

      id = R.id.includedHeader;
      View includedHeader = ViewBindings.findChildViewById(rootView, id);
      if (includedHeader == null) {
        break missingId;
      }
      // The header is delegated the same way, and it is checked after the footer, following the
      // declared order.
      IncludeGlobalHeaderBinding binding_includedHeader = IncludeGlobalHeaderBinding.bind(includedHeader);

      id = R.id.switchKeepScreenAlive;
      SwitchCompat switchKeepScreenAlive = ViewBindings.findChildViewById(rootView, id);
      if (switchKeepScreenAlive == null) {
        break missingId;
      }

      id = R.id.switchService;
      SwitchCompat switchService = ViewBindings.findChildViewById(rootView, id);
      if (switchService == null) {
        break missingId;
      }

      id = R.id.tvBatteryCharging;
      TextView tvBatteryCharging = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryCharging == null) {
        break missingId;
      }

      id = R.id.tvGatewayName;
      TextView tvGatewayName = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayName == null) {
        break missingId;
      }

      id = R.id.tvLastHeartbeat;
      TextView tvLastHeartbeat = ViewBindings.findChildViewById(rootView, id);
      if (tvLastHeartbeat == null) {
        break missingId;
      }

      id = R.id.tvLastSync;
      TextView tvLastSync = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSync == null) {
        break missingId;
      }

      id = R.id.tvMetricDelivered;
      TextView tvMetricDelivered = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricDelivered == null) {
        break missingId;
      }

      id = R.id.tvMetricFailed;
      TextView tvMetricFailed = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricFailed == null) {
        break missingId;
      }

      id = R.id.tvMetricTotal;
      TextView tvMetricTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricTotal == null) {
        break missingId;
      }

      id = R.id.tvNetworkType;
      TextView tvNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkType == null) {
        break missingId;
      }

      id = R.id.tvServerUrl;
      TextView tvServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvServerUrl == null) {
        break missingId;
      }

      id = R.id.tvServiceStatusDesc;
      TextView tvServiceStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceStatusDesc == null) {
        break missingId;
      }

      id = R.id.tvSim1Number;
      TextView tvSim1Number = ViewBindings.findChildViewById(rootView, id);
      if (tvSim1Number == null) {
        break missingId;
      }

      id = R.id.tvSim1Operator;
      TextView tvSim1Operator = ViewBindings.findChildViewById(rootView, id);
      if (tvSim1Operator == null) {
        break missingId;
      }

      id = R.id.tvSim1Title;
      TextView tvSim1Title = ViewBindings.findChildViewById(rootView, id);
      if (tvSim1Title == null) {
        break missingId;
      }

      id = R.id.tvSim2Number;
      TextView tvSim2Number = ViewBindings.findChildViewById(rootView, id);
      if (tvSim2Number == null) {
        break missingId;
      }

      id = R.id.tvSim2Operator;
      TextView tvSim2Operator = ViewBindings.findChildViewById(rootView, id);
      if (tvSim2Operator == null) {
        break missingId;
      }

      id = R.id.tvSim2Title;
      TextView tvSim2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvSim2Title == null) {
        break missingId;
      }

      // The cast to LinearLayout throws a ClassCastException if the root is some other view type.
      // It is checked only here, after every child lookup has succeeded, so a missing child is
      // reported before a wrong root type.
      return new ActivityMainBinding((LinearLayout) rootView, badgeGatewayStatus, badgeSim1Primary,
          badgeSim2Primary, btnFixBatterySettings, btnPairGateway, btnViewLogs, cardBatteryWarning,
          cardGatewayHero, cardSim1, cardSim2, imgBgService, imgDualSimIcon, imgGatewayNode,
          imgLogsAction, imgMetricDelivered, imgMetricFailed, imgMetricTotal, imgPairAction,
          binding_includedFooter, binding_includedHeader, switchKeepScreenAlive, switchService,
          tvBatteryCharging, tvGatewayName, tvLastHeartbeat, tvLastSync, tvMetricDelivered,
          tvMetricFailed, tvMetricTotal, tvNetworkType, tvServerUrl, tvServiceStatusDesc,
          tvSim1Number, tvSim1Operator, tvSim1Title, tvSim2Number, tvSim2Operator, tvSim2Title);
    }
    // Turns the numeric ID into its full resource name for a readable message, e.g.
    // com.ellebex.app:id/tvSim2Title.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers get either a complete binding or an exception.
    // For example, a layout lacking tvLastSync fails here once every earlier id in the order has
    // been found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
