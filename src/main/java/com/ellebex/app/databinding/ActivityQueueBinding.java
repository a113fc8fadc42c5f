/*
 * Keeps direct references to the views of the activity_queue layout, so callers do not repeat id
 * lookups. A caller gets an instance in one of two ways: inflate builds the layout and passes its
 * root to bind, or bind is called alone on a root that is already inflated. bind resolves twelve
 * child ids before it calls the private constructor, so every instance holds all thirteen views,
 * root included. The fields are final and set once, and getRoot returns the outer LinearLayout
 * that the ViewBinding interface asks for.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class ActivityQueueBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. It is typed LinearLayout because bind casts the
   * root to that type, so a layout whose root is any other class fails with ClassCastException in
   * bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chipAll;

  @NonNull
  public final TextView chipFailed;

  @NonNull
  public final TextView chipPending;

  @NonNull
  public final TextView chipSent;

  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final ImageView ivEmptyQueue;

  @NonNull
  public final ImageView ivQueueHero;

  @NonNull
  public final LinearLayout queueItemsContainer;

  @NonNull
  public final TextView tvDeliveredCount;

  @NonNull
  public final TextView tvFailedCount;

  @NonNull
  public final TextView tvPendingCount;

  @NonNull
  public final TextView tvProcessingCount;

  /**
   * Private, so bind is the only way to build an instance, and every argument has passed its null
   * check first. It only stores references and performs no lookup or inflation.
   */
  private ActivityQueueBinding(@NonNull LinearLayout rootView, @NonNull TextView chipAll,
      @NonNull TextView chipFailed, @NonNull TextView chipPending, @NonNull TextView chipSent,
      @NonNull LinearLayout emptyStateContainer, @NonNull ImageView ivEmptyQueue,
      @NonNull ImageView ivQueueHero, @NonNull LinearLayout queueItemsContainer,
      @NonNull TextView tvDeliveredCount, @NonNull TextView tvFailedCount,
      @NonNull TextView tvPendingCount, @NonNull TextView tvProcessingCount) {
    this.rootView = rootView;
    this.chipAll = chipAll;
    this.chipFailed = chipFailed;
    this.chipPending = chipPending;
    this.chipSent = chipSent;
    this.emptyStateContainer = emptyStateContainer;
    this.ivEmptyQueue = ivEmptyQueue;
    this.ivQueueHero = ivQueueHero;
    this.queueItemsContainer = queueItemsContainer;
    this.tvDeliveredCount = tvDeliveredCount;
    this.tvFailedCount = tvFailedCount;
    this.tvPendingCount = tvPendingCount;
    this.tvProcessingCount = tvProcessingCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQueueBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes have no container to be resolved against,
    // and nothing is attached. The caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater and attaches by hand afterwards. The parent still supplies
    // layout params for the root, while the attachToParent flag alone decides whether it is added.
    // If attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind works the same whether or not the root was just attached, because it only searches the
    // views under the root.
    return bind(root);
  }

  @NonNull
  public static ActivityQueueBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    // Lookups run in declaration order, so when several views are missing the message names only
    // the first. For example, if chipFailed is absent the block exits there, and chipPending and
    // every id after it are never searched.
    missingId: {
      id = R.id.chipAll;
      TextView chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chipFailed;
      TextView chipFailed = ViewBindings.findChildViewById(rootView, id);
      if (chipFailed == null) {
        break missingId;
      }

      id = R.id.chipPending;
      TextView chipPending = ViewBindings.findChildViewById(rootView, id);
      if (chipPending == null) {
        break missingId;
      }

      id = R.id.chipSent;
      TextView chipSent = ViewBindings.findChildViewById(rootView, id);
      if (chipSent == null) {
        break missingId;
      }

      id = R.id.emptyStateContainer;
      LinearLayout emptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateContainer == null) {
        break missingId;
      }

      id = R.id.ivEmptyQueue;
      ImageView ivEmptyQueue = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyQueue == null) {
        break missingId;
      }

      id = R.id.ivQueueHero;
      ImageView ivQueueHero = ViewBindings.findChildViewById(rootView, id);
      if (ivQueueHero == null) {
        break missingId;
      }

      id = R.id.queueItemsContainer;
      LinearLayout queueItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (queueItemsContainer == null) {
        break missingId;
      }

      id = R.id.tvDeliveredCount;
      TextView tvDeliveredCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveredCount == null) {
        break missingId;
      }

      id = R.id.tvFailedCount;
      TextView tvFailedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFailedCount == null) {
        break missingId;
      }

      id = R.id.tvPendingCount;
      TextView tvPendingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingCount == null) {
        break missingId;
      }

      id = R.id.tvProcessingCount;
      TextView tvProcessingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessingCount == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null. The cast requires the layout's
      // root element to be a LinearLayout.
      return new ActivityQueueBinding((LinearLayout) rootView, chipAll, chipFailed, chipPending,
          chipSent, emptyStateContainer, ivEmptyQueue, ivQueueHero, queueItemsContainer,
          tvDeliveredCount, tvFailedCount, tvPendingCount, tvProcessingCount);
    }
    // Converts the numeric id into its full resource name in package:type/entry form, so the
    // message names the view the layout lacks instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails outright instead of returning a partly filled binding, so no caller ever sees a field
    // left unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
