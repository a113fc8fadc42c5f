/*
 * Holds typed references to the views of the include_global_footer layout, so callers can reach
 * the views named for the Contacts, Home, Queue and Settings tabs, the pill dock and the sync
 * button without repeated lookups. Both inflate overloads end in bind. bind is the only caller of
 * the private constructor, so every instance has all twenty public fields filled. bind checks each
 * required child in a fixed order and fails with a NullPointerException that names the first id it
 * cannot find. The object holds no other state, and getRoot returns the same view that bind
 * received.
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

public final class IncludeGlobalFooterBinding implements ViewBinding {
  /**
   * The inflated root. bind passes this same object as globalFooterContainer, so the two fields
   * always refer to one view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView footerIconContacts;

  @NonNull
  public final ImageView footerIconHome;

  @NonNull
  public final ImageView footerIconQueue;

  @NonNull
  public final ImageView footerIconSettings;

  /**
   * The four indicator views are typed as plain View, so only View methods such as setVisibility
   * or setBackground can be called on them without a cast.
   */
  @NonNull
  public final View footerIndicatorContacts;

  @NonNull
  public final View footerIndicatorHome;

  @NonNull
  public final View footerIndicatorQueue;

  @NonNull
  public final View footerIndicatorSettings;

  @NonNull
  public final TextView footerLabelContacts;

  @NonNull
  public final TextView footerLabelHome;

  @NonNull
  public final TextView footerLabelQueue;

  @NonNull
  public final TextView footerLabelSettings;

  @NonNull
  public final LinearLayout footerPillDock;

  @NonNull
  public final FrameLayout footerSyncFab;

  @NonNull
  public final ImageView footerSyncIcon;

  @NonNull
  public final LinearLayout footerTabContacts;

  @NonNull
  public final LinearLayout footerTabHome;

  @NonNull
  public final LinearLayout footerTabQueue;

  @NonNull
  public final LinearLayout footerTabSettings;

  @NonNull
  public final FrameLayout globalFooterContainer;

  /**
   * Private so that instances come only from bind, which has already rejected every null argument.
   * The constructor itself copies the references without checking them.
   */
  private IncludeGlobalFooterBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView footerIconContacts, @NonNull ImageView footerIconHome,
      @NonNull ImageView footerIconQueue, @NonNull ImageView footerIconSettings,
      @NonNull View footerIndicatorContacts, @NonNull View footerIndicatorHome,
      @NonNull View footerIndicatorQueue, @NonNull View footerIndicatorSettings,
      @NonNull TextView footerLabelContacts, @NonNull TextView footerLabelHome,
      @NonNull TextView footerLabelQueue, @NonNull TextView footerLabelSettings,
      @NonNull LinearLayout footerPillDock, @NonNull FrameLayout footerSyncFab,
      @NonNull ImageView footerSyncIcon, @NonNull LinearLayout footerTabContacts,
      @NonNull LinearLayout footerTabHome, @NonNull LinearLayout footerTabQueue,
      @NonNull LinearLayout footerTabSettings, @NonNull FrameLayout globalFooterContainer) {
    this.rootView = rootView;
    this.footerIconContacts = footerIconContacts;
    this.footerIconHome = footerIconHome;
    this.footerIconQueue = footerIconQueue;
    this.footerIconSettings = footerIconSettings;
    this.footerIndicatorContacts = footerIndicatorContacts;
    this.footerIndicatorHome = footerIndicatorHome;
    this.footerIndicatorQueue = footerIndicatorQueue;
    this.footerIndicatorSettings = footerIndicatorSettings;
    this.footerLabelContacts = footerLabelContacts;
    this.footerLabelHome = footerLabelHome;
    this.footerLabelQueue = footerLabelQueue;
    this.footerLabelSettings = footerLabelSettings;
    this.footerPillDock = footerPillDock;
    this.footerSyncFab = footerSyncFab;
    this.footerSyncIcon = footerSyncIcon;
    this.footerTabContacts = footerTabContacts;
    this.footerTabHome = footerTabHome;
    this.footerTabQueue = footerTabQueue;
    this.footerTabSettings = footerTabSettings;
    this.globalFooterContainer = globalFooterContainer;
  }

  /**
   * Narrows the View return type of ViewBinding to FrameLayout, matching the cast applied to the
   * root in bind.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The root's layout_ attributes are therefore not
   * turned into LayoutParams, and the caller must add getRoot to a container itself.
   */
  @NonNull
  public static IncludeGlobalFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeGlobalFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams from it. Keeping attachToRoot false
    // means the call returns the layout's own root rather than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.include_global_footer, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeGlobalFooterBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the id that failed, and
    // the code after the block reports that id.
    int id;
    // The labeled block acts as an early exit: every null lookup breaks out to the throw, and only
    // a complete set of views reaches the return inside.
    missingId: {
      id = R.id.footerIconContacts;
      // findChildViewById searches the views under rootView, and the assignment casts the result.
      // A view with this id but of another type therefore throws ClassCastException rather than
      // being reported as missing.
      ImageView footerIconContacts = ViewBindings.findChildViewById(rootView, id);
      if (footerIconContacts == null) {
        break missingId;
      }

      id = R.id.footerIconHome;
      ImageView footerIconHome = ViewBindings.findChildViewById(rootView, id);
      if (footerIconHome == null) {
        break missingId;
      }

      id = R.id.footerIconQueue;
      ImageView footerIconQueue = ViewBindings.findChildViewById(rootView, id);
      if (footerIconQueue == null) {
        break missingId;
      }

      id = R.id.footerIconSettings;
      ImageView footerIconSettings = ViewBindings.findChildViewById(rootView, id);
      if (footerIconSettings == null) {
        break missingId;
      }

      id = R.id.footerIndicatorContacts;
      View footerIndicatorContacts = ViewBindings.findChildViewById(rootView, id);
      if (footerIndicatorContacts == null) {
        break missingId;
      }

      id = R.id.footerIndicatorHome;
      View footerIndicatorHome = ViewBindings.findChildViewById(rootView, id);
      if (footerIndicatorHome == null) {
        break missingId;
      }

      id = R.id.footerIndicatorQueue;
      View footerIndicatorQueue = ViewBindings.findChildViewById(rootView, id);
      if (footerIndicatorQueue == null) {
        break missingId;
      }

      id = R.id.footerIndicatorSettings;
      View footerIndicatorSettings = ViewBindings.findChildViewById(rootView, id);
      if (footerIndicatorSettings == null) {
        break missingId;
      }

      id = R.id.footerLabelContacts;
      TextView footerLabelContacts = ViewBindings.findChildViewById(rootView, id);
      if (footerLabelContacts == null) {
        break missingId;
      }

      id = R.id.footerLabelHome;
      TextView footerLabelHome = ViewBindings.findChildViewById(rootView, id);
      if (footerLabelHome == null) {
        break missingId;
      }

      id = R.id.footerLabelQueue;
      TextView footerLabelQueue = ViewBindings.findChildViewById(rootView, id);
      if (footerLabelQueue == null) {
        break missingId;
      }

      id = R.id.footerLabelSettings;
      TextView footerLabelSettings = ViewBindings.findChildViewById(rootView, id);
      if (footerLabelSettings == null) {
        break missingId;
      }

      id = R.id.footerPillDock;
      LinearLayout footerPillDock = ViewBindings.findChildViewById(rootView, id);
      if (footerPillDock == null) {
        break missingId;
      }

      id = R.id.footerSyncFab;
      FrameLayout footerSyncFab = ViewBindings.findChildViewById(rootView, id);
      if (footerSyncFab == null) {
        break missingId;
      }

      id = R.id.footerSyncIcon;
      ImageView footerSyncIcon = ViewBindings.findChildViewById(rootView, id);
      if (footerSyncIcon == null) {
        break missingId;
      }

      id = R.id.footerTabContacts;
      LinearLayout footerTabContacts = ViewBindings.findChildViewById(rootView, id);
      if (footerTabContacts == null) {
        break missingId;
      }

      id = R.id.footerTabHome;
      LinearLayout footerTabHome = ViewBindings.findChildViewById(rootView, id);
      if (footerTabHome == null) {
        break missingId;
      }

      id = R.id.footerTabQueue;
      LinearLayout footerTabQueue = ViewBindings.findChildViewById(rootView, id);
      if (footerTabQueue == null) {
        break missingId;
      }

      id = R.id.footerTabSettings;
      LinearLayout footerTabSettings = ViewBindings.findChildViewById(rootView, id);
      if (footerTabSettings == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all nineteen children are found. A missing
      // child is therefore reported before a wrong root type shows up as a ClassCastException.
      FrameLayout globalFooterContainer = (FrameLayout) rootView;

      return new IncludeGlobalFooterBinding((FrameLayout) rootView, footerIconContacts,
          footerIconHome, footerIconQueue, footerIconSettings, footerIndicatorContacts,
          footerIndicatorHome, footerIndicatorQueue, footerIndicatorSettings, footerLabelContacts,
          footerLabelHome, footerLabelQueue, footerLabelSettings, footerPillDock, footerSyncFab,
          footerSyncIcon, footerTabContacts, footerTabHome, footerTabQueue, footerTabSettings,
          globalFooterContainer);
    }
    // Checks run in declaration order, so if footerIconHome and footerLabelQueue are both absent,
    // the message names only footerIconHome. getResourceName gives the id in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
