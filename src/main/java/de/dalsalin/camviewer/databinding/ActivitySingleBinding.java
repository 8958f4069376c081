/*
 * Binds the activity_single layout, whose FrameLayout root holds a player, a title, a back button,
 * a PTZ toggle and a PTZ panel with direction, home and zoom buttons plus a preset row. inflate
 * creates the tree and calls bind. bind looks up all thirteen children by ID, throws on the first
 * missing one and stores them in public final fields. getRoot returns the root that was passed to
 * bind.
 */
package de.dalsalin.camviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.dalsalin.camviewer.R;

public final class ActivitySingleBinding implements ViewBinding {
    public final Button btnBack;
    public final Button btnPtzToggle;
    public final PlayerView playerView;
    public final LinearLayout presetRow;
    public final Button ptzDown;
    public final Button ptzHome;
    public final Button ptzLeft;
    public final LinearLayout ptzPanel;
    public final Button ptzRight;
    public final Button ptzUp;
    public final Button ptzZoomIn;
    public final Button ptzZoomOut;
    /**
     * Held privately and exposed through getRoot, whose return type is FrameLayout rather than
     * View.
     */
    private final FrameLayout rootView;
    public final TextView tvTitle;

    /**
     * Private, so instances come only from bind, which passes every reference non-null.
     */
    private ActivitySingleBinding(FrameLayout rootView, Button btnBack, Button btnPtzToggle, PlayerView playerView, LinearLayout presetRow, Button ptzDown, Button ptzHome, Button ptzLeft, LinearLayout ptzPanel, Button ptzRight, Button ptzUp, Button ptzZoomIn, Button ptzZoomOut, TextView tvTitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnPtzToggle = btnPtzToggle;
        this.playerView = playerView;
        this.presetRow = presetRow;
        this.ptzDown = ptzDown;
        this.ptzHome = ptzHome;
        this.ptzLeft = ptzLeft;
        this.ptzPanel = ptzPanel;
        this.ptzRight = ptzRight;
        this.ptzUp = ptzUp;
        this.ptzZoomIn = ptzZoomIn;
        this.ptzZoomOut = ptzZoomOut;
        this.tvTitle = tvTitle;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Convenience form with no parent: the root is inflated detached and without parent layout
     * parameters.
     */
    public static ActivitySingleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySingleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false here and calling addView separately makes inflation and attachment two
        // steps, and parent supplies layout parameters only. attachToParent true with a null
        // parent throws at addView.
        View root = inflater.inflate(R.layout.activity_single, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySingleBinding bind(View rootView) {
        // Declared without values. Java's definite-assignment rules allow their use in the
        // constructor call only because every path that leaves one unassigned ends in the throw.
        Button btnPtzToggle;
        PlayerView playerView;
        LinearLayout presetRow;
        Button ptzDown;
        Button ptzHome;
        Button ptzLeft;
        LinearLayout ptzPanel;
        Button ptzRight;
        Button ptzUp;
        Button ptzZoomIn;
        Button ptzZoomOut;
        TextView tvTitle;
        int id = R.id.btn_back;
        // findChildViewById searches rootView's descendants. A view of the wrong class under a
        // listed ID fails with ClassCastException at its cast, not with the message below.
        Button btnBack = (Button) ViewBindings.findChildViewById(rootView, id);
        // Each test assigns id before its lookup, so when a lookup returns null, id still holds that
        // view's ID for getResourceName, e.g. "de.dalsalin.camviewer:id/ptz_up". A reordered or
        // added view must keep its assignment inside its own test, or the error names the wrong
        // view.
        if (btnBack == null || (btnPtzToggle = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.btn_ptz_toggle))) == null || (playerView = (PlayerView) ViewBindings.findChildViewById(rootView, (id = R.id.player_view))) == null || (presetRow = (LinearLayout) ViewBindings.findChildViewById(rootView, (id = R.id.preset_row))) == null || (ptzDown = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_down))) == null || (ptzHome = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_home))) == null || (ptzLeft = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_left))) == null || (ptzPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_panel))) == null || (ptzRight = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_right))) == null || (ptzUp = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_up))) == null || (ptzZoomIn = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_zoom_in))) == null || (ptzZoomOut = (Button) ViewBindings.findChildViewById(rootView, (id = R.id.ptz_zoom_out))) == null || (tvTitle = (TextView) ViewBindings.findChildViewById(rootView, (id = R.id.tv_title))) == null) {
            String missingId = rootView.getResources().getResourceName(id);
            // The || chain stops at the first null, so only that view is reported even when
            // several are missing.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires rootView itself to be a FrameLayout.
        return new ActivitySingleBinding((FrameLayout) rootView, btnBack, btnPtzToggle, playerView, presetRow, ptzDown, ptzHome, ptzLeft, ptzPanel, ptzRight, ptzUp, ptzZoomIn, ptzZoomOut, tvTitle);
    }
}
