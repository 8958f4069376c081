/*
 * Binds one item_camera row: a LinearLayout root with a name label and a PlayerView. inflate
 * builds the row and bind looks up both children, so each binding refers only to views under its
 * own root.
 */
package de.dalsalin.camviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.dalsalin.camviewer.R;

public final class ItemCameraBinding implements ViewBinding {
    public final TextView camName;
    public final PlayerView playerView;
    private final LinearLayout rootView;

    private ItemCameraBinding(LinearLayout rootView, TextView camName, PlayerView playerView) {
        this.rootView = rootView;
        this.camName = camName;
        this.playerView = playerView;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates detached, with no parent.
     */
    public static ItemCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the caller gets the row unattached but laid out for parent's
        // layout parameters. With true it is added right away, and parent must be non-null.
        View root = inflater.inflate(R.layout.item_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemCameraBinding bind(View rootView) {
        PlayerView playerView;
        int id = R.id.cam_name;
        TextView camName = (TextView) ViewBindings.findChildViewById(rootView, id);
        // activity_single uses the same player_view ID. The lookup is scoped to rootView, so only
        // this item's player is bound. id names whichever view is missing, e.g.
        // "de.dalsalin.camviewer:id/cam_name".
        if (camName == null || (playerView = (PlayerView) ViewBindings.findChildViewById(rootView, (id = R.id.player_view))) == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast needs rootView to be the LinearLayout root of item_camera.
        return new ItemCameraBinding((LinearLayout) rootView, camName, playerView);
    }
}
