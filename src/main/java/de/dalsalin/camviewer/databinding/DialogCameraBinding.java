/*
 * Binds the dialog_camera form: a ScrollView root holding text inputs for name, RTSP URL, backend,
 * camera ID and PTZ host, port, user and password, plus a PTZ checkbox and a radio group with RTSP
 * and backend buttons. inflate creates the tree and passes it to bind. bind fetches the twelve
 * children in a fixed order, throws on the first missing one and wraps them together with the
 * root. The fields are set once and never change, so reading input means reading the views'
 * current state.
 */
package de.dalsalin.camviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.dalsalin.camviewer.R;

public final class DialogCameraBinding implements ViewBinding {
    public final CheckBox cbPtz;
    public final EditText inBackend;
    public final EditText inCamid;
    public final EditText inName;
    public final EditText inPtzHost;
    public final EditText inPtzPass;
    public final EditText inPtzPort;
    public final EditText inPtzUser;
    public final EditText inRtsp;
    public final RadioButton rbBackend;
    public final RadioButton rbRtsp;
    /**
     * Reachable only through getRoot, which is typed as ScrollView.
     */
    private final ScrollView rootView;
    public final RadioGroup sourceGroup;

    private DialogCameraBinding(ScrollView rootView, CheckBox cbPtz, EditText inBackend, EditText inCamid, EditText inName, EditText inPtzHost, EditText inPtzPass, EditText inPtzPort, EditText inPtzUser, EditText inRtsp, RadioButton rbBackend, RadioButton rbRtsp, RadioGroup sourceGroup) {
        this.rootView = rootView;
        this.cbPtz = cbPtz;
        this.inBackend = inBackend;
        this.inCamid = inCamid;
        this.inName = inName;
        this.inPtzHost = inPtzHost;
        this.inPtzPass = inPtzPass;
        this.inPtzPort = inPtzPort;
        this.inPtzUser = inPtzUser;
        this.inRtsp = inRtsp;
        this.rbBackend = rbBackend;
        this.rbRtsp = rbRtsp;
        this.sourceGroup = sourceGroup;
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, leaving the root unattached.
     */
    public static DialogCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is not left to the inflater; the branch below adds root to parent, which must
        // then be non-null.
        View root = inflater.inflate(R.layout.dialog_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogCameraBinding bind(View rootView) {
        // These locals are assigned only inside the condition below. The throw on every failing
        // branch is what lets the constructor call use them.
        EditText inBackend;
        EditText inCamid;
        EditText inName;
        EditText inPtzHost;
        EditText inPtzPass;
        EditText inPtzPort;
        EditText inPtzUser;
        EditText inRtsp;
        RadioButton rbBackend;
        RadioButton rbRtsp;
        RadioGroup sourceGroup;
        int id = R.id.cb_ptz;
        // The first lookup sits outside the chain, so id is already set here for the case where
        // cbPtz is missing.
        CheckBox cbPtz = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        // id is set inside each test just before its lookup, so on a null result it holds the
        // missing view's ID, e.g. "de.dalsalin.camviewer:id/in_rtsp". New lookups must follow the
        // same pattern, or the message reports a neighbouring view.
        if (cbPtz == null || (inBackend = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_backend))) == null || (inCamid = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_camid))) == null || (inName = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_name))) == null || (inPtzHost = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_ptz_host))) == null || (inPtzPass = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_ptz_pass))) == null || (inPtzPort = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_ptz_port))) == null || (inPtzUser = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_ptz_user))) == null || (inRtsp = (EditText) ViewBindings.findChildViewById(rootView, (id = R.id.in_rtsp))) == null || (rbBackend = (RadioButton) ViewBindings.findChildViewById(rootView, (id = R.id.rb_backend))) == null || (rbRtsp = (RadioButton) ViewBindings.findChildViewById(rootView, (id = R.id.rb_rtsp))) == null || (sourceGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, (id = R.id.source_group))) == null) {
            String missingId = rootView.getResources().getResourceName(id);
            // Throwing NullPointerException with the resource name makes an incomplete layout fail
            // here, at bind time, instead of later at the first use of a field.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // rootView must be the ScrollView itself, not a wrapper around it, or the cast fails.
        return new DialogCameraBinding((ScrollView) rootView, cbPtz, inBackend, inCamid, inName, inPtzHost, inPtzPass, inPtzPort, inPtzUser, inRtsp, rbBackend, rbRtsp, sourceGroup);
    }
}
