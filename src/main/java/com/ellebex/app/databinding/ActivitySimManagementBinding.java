/*
 * Binds the activity_sim_management layout to typed fields in the same way: the two inflate
 * overloads end in bind, which looks up five views below the root and throws on the first one
 * missing. Only then does it build the binding, so no public field is null. The root must be a
 * LinearLayout. For recyclerViewSims, this binding holds only the list container; no views inside
 * its items are looked up here.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

/**
 * Every field is final and set once through the private constructor, which only bind calls.
 */
public final class ActivitySimManagementBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnRefresh;

    @NonNull
    public final Button btnSaveAll;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerViewSims;

    @NonNull
    public final TextView tvStatus;

    /**
     * Private so that the checks in bind cannot be bypassed. Arguments are matched by position, so
     * their order must match the call at the end of bind.
     */
    private ActivitySimManagementBinding(@NonNull LinearLayout rootView,
            @NonNull Button btnRefresh, @NonNull Button btnSaveAll,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewSims,
            @NonNull TextView tvStatus) {
        this.rootView = rootView;
        this.btnRefresh = btnRefresh;
        this.btnSaveAll = btnSaveAll;
        this.progressBar = progressBar;
        this.recyclerViewSims = recyclerViewSims;
        this.tvStatus = tvStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySimManagementBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching; the caller must place the detached root
        // that getRoot returns.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySimManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here, so root is always the inflated LinearLayout and not
        // the parent. When attachToParent is true, parent must be non-null for the addView call
        // below.
        View root = inflater.inflate(R.layout.activity_sim_management, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySimManagementBinding bind(@NonNull View rootView) {
        int id;
        View view = rootView;
        
        // Lookups run in this order. The first id missing throws a NullPointerException naming its
        // resource, such as "<package>:id/btnRefresh", and the ids after it are not checked.
        id = R.id.btnRefresh;
        Button btnRefresh = ViewBindings.findChildViewById(view, id);
        if (btnRefresh == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnSaveAll;
        Button btnSaveAll = ViewBindings.findChildViewById(view, id);
        if (btnSaveAll == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.recyclerViewSims;
        RecyclerView recyclerViewSims = ViewBindings.findChildViewById(view, id);
        if (recyclerViewSims == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvStatus;
        TextView tvStatus = ViewBindings.findChildViewById(view, id);
        if (tvStatus == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast requires the layout root to be a LinearLayout; any other root type throws
        // ClassCastException after all five lookups have passed.
        return new ActivitySimManagementBinding((LinearLayout) rootView,
                btnRefresh,
                btnSaveAll,
                progressBar,
                recyclerViewSims,
                tvStatus);
    }
}
