/*
 * Gives typed access to the ui_item_none layout, which exposes only its RelativeLayout root;
 * callers either inflate it fresh or wrap an existing view with bind.
 */
package com.valvito.canshowing.uilib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valvito.canshowing.uilib.R;

public final class UiItemNoneBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private UiItemNoneBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemNoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UiItemNoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and then added by hand, so the return value is the
        // inflated root rather than parent; attaching needs a non-null parent.
        View root = inflater.inflate(R.layout.ui_item_none, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UiItemNoneBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a RelativeLayout fails here with ClassCastException.
        return new UiItemNoneBinding((RelativeLayout) rootView);
    }
}
