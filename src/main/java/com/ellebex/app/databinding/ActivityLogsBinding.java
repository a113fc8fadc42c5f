/*
 * Binds the logs layout, whose root is a LinearLayout, to typed fields for twelve child views.
 * These are two action controls, five filter chips, an empty-state layout, a container for log
 * entries and three status text views. A caller can inflate the layout through one of the two
 * inflate overloads or pass an existing root straight to bind. Either way, bind must find all
 * twelve children before it creates the object, so every field of a returned instance is non-null.
 * Callers reach each view through its field and use getRoot for the LinearLayout to display or
 * attach.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class ActivityLogsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearLogs;

  @NonNull
  public final TextView btnCopyLogs;

  /**
   * All five filter chips are plain TextViews, so any checked or selected look has to be managed
   * on them directly.
   */
  @NonNull
  public final TextView chipAll;

  @NonNull
  public final TextView chipError;

  @NonNull
  public final TextView chipInfo;

  @NonNull
  public final TextView chipSuccess;

  @NonNull
  public final TextView chipWarning;

  /**
   * The empty-state layout and the entries container are separate views; switching between them is
   * left to whoever holds this binding.
   */
  @NonNull
  public final LinearLayout layoutEmptyLogs;

  @NonNull
  public final LinearLayout logEntriesContainer;

  @NonNull
  public final TextView tvNodeStatus;

  @NonNull
  public final TextView tvQueueCount;

  @NonNull
  public final TextView tvSimInfo;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so all twelve fields are
   * set once and never change.
   */
  private ActivityLogsBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClearLogs,
      @NonNull TextView btnCopyLogs, @NonNull TextView chipAll, @NonNull TextView chipError,
      @NonNull TextView chipInfo, @NonNull TextView chipSuccess, @NonNull TextView chipWarning,
      @NonNull LinearLayout layoutEmptyLogs, @NonNull LinearLayout logEntriesContainer,
      @NonNull TextView tvNodeStatus, @NonNull TextView tvQueueCount,
      @NonNull TextView tvSimInfo) {
    this.rootView = rootView;
    this.btnClearLogs = btnClearLogs;
    this.btnCopyLogs = btnCopyLogs;
    this.chipAll = chipAll;
    this.chipError = chipError;
    this.chipInfo = chipInfo;
    this.chipSuccess = chipSuccess;
    this.chipWarning = chipWarning;
    this.layoutEmptyLogs = layoutEmptyLogs;
    this.logEntriesContainer = logEntriesContainer;
    this.tvNodeStatus = tvNodeStatus;
    this.tvQueueCount = tvQueueCount;
    this.tvSimInfo = tvSimInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is unattached and has no layout
    // parameters taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a non-null parent only shapes the layout
    // parameters. When attachToParent is true, addView attaches the root, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_logs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogsBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // The twelve lookups run from btn_clear_logs to tv_sim_info, and the first miss breaks out
    // with id still holding the missing view's id. For example, if the first ten are found and
    // tv_queue_count is absent, the message names tv_queue_count, and tv_sim_info is never looked
    // up.
    missingId: {
      id = R.id.btn_clear_logs;
      TextView btnClearLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLogs == null) {
        break missingId;
      }

      id = R.id.btn_copy_logs;
      TextView btnCopyLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLogs == null) {
        break missingId;
      }

      id = R.id.chip_all;
      TextView chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_error;
      TextView chipError = ViewBindings.findChildViewById(rootView, id);
      if (chipError == null) {
        break missingId;
      }

      id = R.id.chip_info;
      TextView chipInfo = ViewBindings.findChildViewById(rootView, id);
      if (chipInfo == null) {
        break missingId;
      }

      id = R.id.chip_success;
      TextView chipSuccess = ViewBindings.findChildViewById(rootView, id);
      if (chipSuccess == null) {
        break missingId;
      }

      id = R.id.chip_warning;
      TextView chipWarning = ViewBindings.findChildViewById(rootView, id);
      if (chipWarning == null) {
        break missingId;
      }

      id = R.id.layout_empty_logs;
      LinearLayout layoutEmptyLogs = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyLogs == null) {
        break missingId;
      }

      id = R.id.logEntriesContainer;
      LinearLayout logEntriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (logEntriesContainer == null) {
        break missingId;
      }

      id = R.id.tv_node_status;
      TextView tvNodeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeStatus == null) {
        break missingId;
      }

      id = R.id.tv_queue_count;
      TextView tvQueueCount = ViewBindings.findChildViewById(rootView, id);
      if (tvQueueCount == null) {
        break missingId;
      }

      id = R.id.tv_sim_info;
      TextView tvSimInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSimInfo == null) {
        break missingId;
      }

      // The cast expects the given root to be a LinearLayout; any other root type throws a
      // ClassCastException before a binding exists.
      return new ActivityLogsBinding((LinearLayout) rootView, btnClearLogs, btnCopyLogs, chipAll,
          chipError, chipInfo, chipSuccess, chipWarning, layoutEmptyLogs, logEntriesContainer,
          tvNodeStatus, tvQueueCount, tvSimInfo);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
