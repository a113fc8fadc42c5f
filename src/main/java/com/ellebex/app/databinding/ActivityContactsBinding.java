/*
 * Binds the contacts layout, whose root is a LinearLayout, to typed fields for its two sync
 * controls, a list container, a search field, an empty-state layout and three count text views. A
 * caller gets an instance in one of two ways: inflate the layout with one of the inflate
 * overloads, or pass an already inflated root to bind. Every path ends in bind, which finds all
 * eight children before it builds the object. Callers can then reach any view through its field
 * without a null check, and getRoot returns the LinearLayout to show or attach.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

public final class ActivityContactsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both sync controls are typed as TextView, so click listeners and text changes go on plain
   * TextViews.
   */
  @NonNull
  public final TextView btnSyncAll;

  @NonNull
  public final TextView btnSyncChanged;

  /**
   * Both the list container and the empty-state view are held as LinearLayout; bind casts them
   * implicitly, so a different view type under these ids fails when bound.
   */
  @NonNull
  public final LinearLayout contactsListContainer;

  @NonNull
  public final EditText etSearchContacts;

  @NonNull
  public final LinearLayout layoutEmptyContacts;

  @NonNull
  public final TextView tvPendingContacts;

  @NonNull
  public final TextView tvSyncedContacts;

  @NonNull
  public final TextView tvTotalContacts;

  /**
   * Only bind calls this constructor, and only once all eight views are non-null.
   */
  private ActivityContactsBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSyncAll,
      @NonNull TextView btnSyncChanged, @NonNull LinearLayout contactsListContainer,
      @NonNull EditText etSearchContacts, @NonNull LinearLayout layoutEmptyContacts,
      @NonNull TextView tvPendingContacts, @NonNull TextView tvSyncedContacts,
      @NonNull TextView tvTotalContacts) {
    this.rootView = rootView;
    this.btnSyncAll = btnSyncAll;
    this.btnSyncChanged = btnSyncChanged;
    this.contactsListContainer = contactsListContainer;
    this.etSearchContacts = etSearchContacts;
    this.layoutEmptyContacts = layoutEmptyContacts;
    this.tvPendingContacts = tvPendingContacts;
    this.tvSyncedContacts = tvSyncedContacts;
    this.tvTotalContacts = tvTotalContacts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout parameters from a parent and the caller must
   * attach it, for example as an activity's content view.
   */
  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach; when attachToParent is true, addView does that
   * instead, which needs a non-null parent.
   */
  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // Lookups run in a fixed order, from btn_sync_all to tv_total_contacts. If the first seven are
    // found and tv_total_contacts is missing, id holds that id at the break and the message names
    // it. If several views are missing, only the first one in this order is reported.
    missingId: {
      id = R.id.btn_sync_all;
      TextView btnSyncAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncAll == null) {
        break missingId;
      }

      id = R.id.btn_sync_changed;
      TextView btnSyncChanged = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncChanged == null) {
        break missingId;
      }

      id = R.id.contactsListContainer;
      LinearLayout contactsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactsListContainer == null) {
        break missingId;
      }

      id = R.id.et_search_contacts;
      EditText etSearchContacts = ViewBindings.findChildViewById(rootView, id);
      if (etSearchContacts == null) {
        break missingId;
      }

      id = R.id.layout_empty_contacts;
      LinearLayout layoutEmptyContacts = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyContacts == null) {
        break missingId;
      }

      id = R.id.tv_pending_contacts;
      TextView tvPendingContacts = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingContacts == null) {
        break missingId;
      }

      id = R.id.tv_synced_contacts;
      TextView tvSyncedContacts = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncedContacts == null) {
        break missingId;
      }

      id = R.id.tv_total_contacts;
      TextView tvTotalContacts = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalContacts == null) {
        break missingId;
      }

      // Throws a ClassCastException if the given root is not a LinearLayout.
      return new ActivityContactsBinding((LinearLayout) rootView, btnSyncAll, btnSyncChanged,
          contactsListContainer, etSearchContacts, layoutEmptyContacts, tvPendingContacts,
          tvSyncedContacts, tvTotalContacts);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
