/*
 * Binds the views of the activity_main_simple layout to typed fields, so callers reach six buttons
 * and eight text views without looking each one up. Both inflate overloads end in bind, and a
 * caller can also pass an already inflated root straight to bind. bind resolves every id below the
 * root and throws on the first one that is absent. Only after all fourteen are found does it call
 * the private constructor, so no public field of a returned binding is null. getRoot returns that
 * root, which must be a ScrollView for the cast at the end of bind to succeed.
 */
package com.ellebex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellebex.app.R;

/**
 * Holds views that never change: every field is final and set once by the private constructor, and
 * only bind calls that constructor.
 */
public final class ActivityMainSimpleBinding implements ViewBinding {
    /**
     * Top of the inflated hierarchy. It is kept private and exposed through getRoot, which the
     * ViewBinding interface requires.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * The fields, the constructor parameters and the lookups in bind all follow the same order.
     * Adding or removing a view means changing all three places together.
     */
    @NonNull
    public final Button btnConfigureService;

    @NonNull
    public final Button btnManageSims;

    @NonNull
    public final Button btnRefresh;

    @NonNull
    public final Button btnSettings;

    @NonNull
    public final Button btnSyncSims;

    @NonNull
    public final Button btnToggleService;

    @NonNull
    public final TextView tvActiveSims;

    @NonNull
    public final TextView tvConnectionStatus;

    @NonNull
    public final TextView tvMessagesSent;

    @NonNull
    public final TextView tvPhoneInfo;

    @NonNull
    public final TextView tvServerInfo;

    @NonNull
    public final TextView tvServiceStatus;

    @NonNull
    public final TextView tvSimsInfo;

    @NonNull
    public final TextView tvStatus;

    /**
     * Private so that no binding can skip the null checks in bind. Arguments are matched by
     * position and many share a type, so swapping two TextView arguments would still compile but
     * would wire the wrong views to the fields.
     */
    private ActivityMainSimpleBinding(@NonNull ScrollView rootView,
            @NonNull Button btnConfigureService, @NonNull Button btnManageSims,
            @NonNull Button btnRefresh, @NonNull Button btnSettings,
            @NonNull Button btnSyncSims, @NonNull Button btnToggleService,
            @NonNull TextView tvActiveSims, @NonNull TextView tvConnectionStatus,
            @NonNull TextView tvMessagesSent, @NonNull TextView tvPhoneInfo,
            @NonNull TextView tvServerInfo, @NonNull TextView tvServiceStatus,
            @NonNull TextView tvSimsInfo, @NonNull TextView tvStatus) {
        this.rootView = rootView;
        this.btnConfigureService = btnConfigureService;
        this.btnManageSims = btnManageSims;
        this.btnRefresh = btnRefresh;
        this.btnSettings = btnSettings;
        this.btnSyncSims = btnSyncSims;
        this.btnToggleService = btnToggleService;
        this.tvActiveSims = tvActiveSims;
        this.tvConnectionStatus = tvConnectionStatus;
        this.tvMessagesSent = tvMessagesSent;
        this.tvPhoneInfo = tvPhoneInfo;
        this.tvServerInfo = tvServerInfo;
        this.tvServiceStatus = tvServiceStatus;
        this.tvSimsInfo = tvSimsInfo;
        this.tvStatus = tvStatus;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainSimpleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach. The returned root is detached, and the
        // caller must place it, for example by passing getRoot to the screen.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainSimpleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and the parent serves only to build layout
        // params. Attaching by hand afterwards keeps root as the inflated layout itself; if the
        // inflater attached it, inflate would return the parent instead.
        View root = inflater.inflate(R.layout.activity_main_simple, parent, false);
        // When attachToParent is true, parent must be non-null, or addView is called on null and
        // throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainSimpleBinding bind(@NonNull View rootView) {
        // The one id variable is reused for each lookup, so the exception message always names the
        // lookup that just failed.
        int id;
        View view = rootView;
        
        // Each lookup searches the views below rootView. The first id missing in this order aborts
        // with a NullPointerException whose message holds the full resource name, such as
        // "<package>:id/btnConfigureService". Later ids are not checked, so only one missing view
        // is reported per call even when several are absent.
        id = R.id.btnConfigureService;
        Button btnConfigureService = ViewBindings.findChildViewById(view, id);
        if (btnConfigureService == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnManageSims;
        Button btnManageSims = ViewBindings.findChildViewById(view, id);
        if (btnManageSims == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnRefresh;
        Button btnRefresh = ViewBindings.findChildViewById(view, id);
        if (btnRefresh == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnSettings;
        Button btnSettings = ViewBindings.findChildViewById(view, id);
        if (btnSettings == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnSyncSims;
        Button btnSyncSims = ViewBindings.findChildViewById(view, id);
        if (btnSyncSims == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnToggleService;
        Button btnToggleService = ViewBindings.findChildViewById(view, id);
        if (btnToggleService == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvActiveSims;
        TextView tvActiveSims = ViewBindings.findChildViewById(view, id);
        if (tvActiveSims == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvConnectionStatus;
        TextView tvConnectionStatus = ViewBindings.findChildViewById(view, id);
        if (tvConnectionStatus == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvMessagesSent;
        TextView tvMessagesSent = ViewBindings.findChildViewById(view, id);
        if (tvMessagesSent == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvPhoneInfo;
        TextView tvPhoneInfo = ViewBindings.findChildViewById(view, id);
        if (tvPhoneInfo == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvServerInfo;
        TextView tvServerInfo = ViewBindings.findChildViewById(view, id);
        if (tvServerInfo == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvServiceStatus;
        TextView tvServiceStatus = ViewBindings.findChildViewById(view, id);
        if (tvServiceStatus == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvSimsInfo;
        TextView tvSimsInfo = ViewBindings.findChildViewById(view, id);
        if (tvSimsInfo == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvStatus;
        TextView tvStatus = ViewBindings.findChildViewById(view, id);
        if (tvStatus == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The layout root must be a ScrollView; any other root type throws ClassCastException
        // here, and only after all fourteen lookups have succeeded.
        return new ActivityMainSimpleBinding((ScrollView) rootView,
                btnConfigureService,
                btnManageSims,
                btnRefresh,
                btnSettings,
                btnSyncSims,
                btnToggleService,
                tvActiveSims,
                tvConnectionStatus,
                tvMessagesSent,
                tvPhoneInfo,
                tvServerInfo,
                tvServiceStatus,
                tvSimsInfo,
                tvStatus);
    }
}
