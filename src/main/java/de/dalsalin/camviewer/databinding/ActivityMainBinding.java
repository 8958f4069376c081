/*
 * Wraps an inflated activity_main layout and keeps typed references to its add button and
 * RecyclerView. Either inflate builds the view tree and hands it to bind. bind finds both
 * children, fails on a missing one and casts the root, and getRoot then returns that same root.
 */
package de.dalsalin.camviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.dalsalin.camviewer.R;

public final class ActivityMainBinding implements ViewBinding {
    public final Button btnAdd;
    public final RecyclerView grid;
    private final LinearLayout rootView;

    private ActivityMainBinding(LinearLayout rootView, Button btnAdd, RecyclerView grid) {
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.grid = grid;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent and false, so the root is inflated detached and without parent layout
     * parameters.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout parameters, and attaching is left to the explicit
        // addView below. With attachToParent true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        RecyclerView grid;
        int id = R.id.btn_add;
        Button btnAdd = (Button) ViewBindings.findChildViewById(rootView, id);
        // id is reassigned to each ID right before its lookup, so on failure it holds the missing
        // view's ID, e.g. "de.dalsalin.camviewer:id/grid".
        if (btnAdd == null || (grid = (RecyclerView) ViewBindings.findChildViewById(rootView, (id = R.id.grid))) == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // rootView itself must be a LinearLayout, or this cast throws ClassCastException.
        return new ActivityMainBinding((LinearLayout) rootView, btnAdd, grid);
    }
}
