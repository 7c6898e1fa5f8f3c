/*
 * Gives typed access to the activity_ui_main layout, whose root is a RelativeLayout. Both inflate
 * overloads end in bind, the only caller of the private constructor.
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

public final class ActivityUiMainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RelativeLayout uiLlMain;

    private ActivityUiMainBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout uiLlMain) {
        this.rootView = rootView;
        this.uiLlMain = uiLlMain;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUiMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUiMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false and adds the view by hand, so the returned root is
        // always the layout itself; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_ui_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUiMainBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // uiLlMain is the root itself, so it and getRoot() return the same object.
        RelativeLayout uiLlMain = (RelativeLayout) rootView;

        return new ActivityUiMainBinding((RelativeLayout) rootView, uiLlMain);
    }
}
