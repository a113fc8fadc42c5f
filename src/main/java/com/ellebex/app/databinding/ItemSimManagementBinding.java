/*
 * Binds one item_sim_management layout, whose root is a CardView, to ten typed fields. Most come
 * in daily and monthly pairs: a limit input, a progress bar and a usage text for each period. The
 * rest are a Switch and three text views for the title, info and status. Each inflate overload
 * ends in bind, which looks up every view, throws on the first one missing and only then builds
 * the binding. Each instance therefore wraps exactly one inflated root, and no public field is
 * null.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

/**
 * All fields are final and set once by the private constructor. A binding stays tied to the single
 * root it was built from and cannot be pointed at another.
 */
public final class ItemSimManagementBinding implements ViewBinding {
    /**
     * The CardView root, reachable only through getRoot as the ViewBinding interface requires.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final EditText etDailyLimit;

    @NonNull
    public final EditText etMonthlyLimit;

    @NonNull
    public final ProgressBar progressDaily;

    @NonNull
    public final ProgressBar progressMonthly;

    /**
     * This is the framework android.widget.Switch, so the layout must declare a view of that type,
     * or a subclass of it, under this id.
     */
    @NonNull
    public final Switch switchActive;

    @NonNull
    public final TextView tvDailyUsage;

    @NonNull
    public final TextView tvMonthlyUsage;

    @NonNull
    public final TextView tvSimInfo;

    @NonNull
    public final TextView tvSimStatus;

    @NonNull
    public final TextView tvSimTitle;

    /**
     * Private so that only bind, after its checks, creates instances. Arguments are positional,
     * and the two EditTexts and the two ProgressBars share types, so their order must match the
     * call at the end of bind or the daily and monthly views swap without a compile error.
     */
    private ItemSimManagementBinding(@NonNull CardView rootView, @NonNull EditText etDailyLimit,
            @NonNull EditText etMonthlyLimit, @NonNull ProgressBar progressDaily,
            @NonNull ProgressBar progressMonthly, @NonNull Switch switchActive,
            @NonNull TextView tvDailyUsage, @NonNull TextView tvMonthlyUsage,
            @NonNull TextView tvSimInfo, @NonNull TextView tvSimStatus,
            @NonNull TextView tvSimTitle) {
        this.rootView = rootView;
        this.etDailyLimit = etDailyLimit;
        this.etMonthlyLimit = etMonthlyLimit;
        this.progressDaily = progressDaily;
        this.progressMonthly = progressMonthly;
        this.switchActive = switchActive;
        this.tvDailyUsage = tvDailyUsage;
        this.tvMonthlyUsage = tvMonthlyUsage;
        this.tvSimInfo = tvSimInfo;
        this.tvSimStatus = tvSimStatus;
        this.tvSimTitle = tvSimTitle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSimManagementBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no parent layout from which to build layout params for
        // the CardView root. The three-argument overload, with attachToParent set to false,
        // supplies a parent for that purpose only.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSimManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is always the CardView itself. If attachToParent is
        // true, the root is added to parent by hand, which requires a non-null parent.
        View root = inflater.inflate(R.layout.item_sim_management, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSimManagementBinding bind(@NonNull View rootView) {
        // The one id variable is reused so the exception message names the lookup that failed.
        int id;
        View view = rootView;
        
        // Lookups run in this fixed order. The first id missing throws a NullPointerException
        // carrying its full resource name, such as "<package>:id/etDailyLimit", and later ids are
        // never checked.
        id = R.id.etDailyLimit;
        EditText etDailyLimit = ViewBindings.findChildViewById(view, id);
        if (etDailyLimit == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.etMonthlyLimit;
        EditText etMonthlyLimit = ViewBindings.findChildViewById(view, id);
        if (etMonthlyLimit == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.progressDaily;
        ProgressBar progressDaily = ViewBindings.findChildViewById(view, id);
        if (progressDaily == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.progressMonthly;
        ProgressBar progressMonthly = ViewBindings.findChildViewById(view, id);
        if (progressMonthly == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.switchActive;
        // The generic lookup casts to the declared type when it assigns. A view with this id that
        // is not a Switch therefore throws ClassCastException here, not the NullPointerException
        // used for a missing view.
        Switch switchActive = ViewBindings.findChildViewById(view, id);
        if (switchActive == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvDailyUsage;
        TextView tvDailyUsage = ViewBindings.findChildViewById(view, id);
        if (tvDailyUsage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvMonthlyUsage;
        TextView tvMonthlyUsage = ViewBindings.findChildViewById(view, id);
        if (tvMonthlyUsage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvSimInfo;
        TextView tvSimInfo = ViewBindings.findChildViewById(view, id);
        if (tvSimInfo == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvSimStatus;
        TextView tvSimStatus = ViewBindings.findChildViewById(view, id);
        if (tvSimStatus == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvSimTitle;
        TextView tvSimTitle = ViewBindings.findChildViewById(view, id);
        if (tvSimTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The layout root must be a CardView, otherwise this cast throws ClassCastException after
        // all ten lookups have succeeded.
        return new ItemSimManagementBinding((CardView) rootView,
                etDailyLimit,
                etMonthlyLimit,
                progressDaily,
                progressMonthly,
                switchActive,
                tvDailyUsage,
                tvMonthlyUsage,
                tvSimInfo,
                tvSimStatus,
                tvSimTitle);
    }
}
