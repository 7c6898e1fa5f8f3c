/*
 * Binds the ui_item_text row layout: a RelativeLayout root holding three ImageViews and one
 * TextView. The inflate overloads inflate the layout and hand the root to bind, which looks up
 * each child by id and builds the instance only when all four exist; otherwise it reports the
 * first missing id. llBack is not looked up, because it is the root view itself.
 */
package com.valvito.canshowing.uilib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvito.canshowing.uilib.R;

public final class UiItemTextBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView ivDesc;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final ImageView ivTap;
    @NonNull
    public final RelativeLayout llBack;
    @NonNull
    public final TextView tvDesc;

    private UiItemTextBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivDesc,
            @NonNull ImageView ivIcon, @NonNull ImageView ivTap, @NonNull RelativeLayout llBack,
            @NonNull TextView tvDesc) {
        this.rootView = rootView;
        this.ivDesc = ivDesc;
        this.ivIcon = ivIcon;
        this.ivTap = ivTap;
        this.llBack = llBack;
        this.tvDesc = tvDesc;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UiItemTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand after inflating so bind always receives the layout root;
        // attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.ui_item_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UiItemTextBinding bind(@NonNull View rootView) {
        // id is set before each lookup and left unchanged on break, so after the block it holds
        // the id of the first view that was not found.
        int id;
        missingId: {
            id = R.id.iv_desc;
            // Lookups run in a fixed order, iv_desc, iv_icon, iv_tap, tv_desc; if both iv_icon and
            // tv_desc were missing, the message would name iv_icon.
            ImageView ivDesc = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivDesc == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ImageView ivIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.iv_tap;
            ImageView ivTap = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivTap == null) {
                break missingId;
            }

            // llBack is the root cast, not a lookup, so it needs no id and can never be the
            // missing view.
            RelativeLayout llBack = (RelativeLayout) rootView;

            id = R.id.tv_desc;
            TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            return new UiItemTextBinding((RelativeLayout) rootView, ivDesc, ivIcon, ivTap, llBack,
                    tvDesc);
        }
        // Turns the numeric id into its resource name, for example
        // "com.valvito.canshowing.uilib:id/tv_desc", so the exception says which view the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
