/*
 * Gives typed access to the ui_loading_view layout, exposing only its RelativeLayout root; bind is
 * the single path to the private constructor, used by both inflate overloads.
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

public final class UiLoadingViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    private UiLoadingViewBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UiLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflated root is left detached, and the caller adds it to a
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UiLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ui_loading_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UiLoadingViewBinding bind(@NonNull View rootView) {
        // The explicit check gives a named NullPointerException even though the parameter is
        // annotated @NonNull, since annotations are not enforced at runtime.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new UiLoadingViewBinding((RelativeLayout) rootView);
    }
}
