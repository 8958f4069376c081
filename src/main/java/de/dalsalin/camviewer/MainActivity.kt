/*
 * Shows the saved cameras in a RecyclerView grid, opens a single-camera screen on tap, and offers
 * edit and delete on long press. The list is loaded from CameraStore once in onCreate and handed
 * to CameraAdapter. Edits to `cameras` are followed by refresh, which notifies the adapter and
 * writes the whole list back to CameraStore. The lifecycle hooks forward notify, pause and release
 * to the adapter, each guarded by an isInitialized check on the lateinit field.
 */
package de.dalsalin.camviewer

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent

class MainActivity : AppCompatActivity() {

    private lateinit var grid: RecyclerView
    private lateinit var adapter: CameraAdapter
    /**
     * Handed to CameraAdapter in onCreate; every mutation here is followed by refresh so the grid
     * redraws and the store is rewritten.
     */
    private var cameras: MutableList<Camera> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        grid = findViewById(R.id.grid)
        // A device whose smallest width is 800dp gets 2 columns, while one at 411dp gets 1.
        val spanCount = if (resources.configuration.smallestScreenWidthDp >= 600) 2 else 1
        grid.layoutManager = GridLayoutManager(this, spanCount)

        cameras = CameraStore.load(this).toMutableList()
        adapter = CameraAdapter(
            cameras,
            onClick = { cam -> openSingleView(cam) },
            onLongClick = { cam -> showCameraMenu(cam) }
        )
        grid.adapter = adapter

        findViewById<Button>(R.id.btn_add).setOnClickListener { showEditDialog(null) }
    }

    override fun onResume() {
        super.onResume()
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        if (::adapter.isInitialized) adapter.pauseAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::adapter.isInitialized) adapter.releaseAll()
    }

    private fun openSingleView(cam: Camera) {
        val intent = Intent(this, SingleViewActivity::class.java)
        // The camera is passed as the string from CameraStore.encodeCamera under the "camera" key,
        // so the receiving screen has to read that same key.
        intent.putExtra("camera", CameraStore.encodeCamera(cam))
        startActivity(intent)
    }

    private fun showCameraMenu(cam: Camera) {
        val items = arrayOf(getString(R.string.menu_edit), getString(R.string.menu_delete))
        AlertDialog.Builder(this)
            .setTitle(cam.name.ifBlank { getString(R.string.label_camera) })
            .setItems(items) { _, which ->
                when (which) {
                    // The indices follow the order of items, with 0 for edit and 1 for delete.
                    0 -> showEditDialog(cam)
                    1 -> confirmDelete(cam)
                }
            }
            .show()
    }

    /**
     * Removal runs only from the positive button and matches by id, so every entry sharing that id
     * is dropped before refresh.
     */
    private fun confirmDelete(cam: Camera) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.title_delete_camera))
            .setMessage(getString(R.string.msg_remove_camera, cam.name.ifBlank { getString(R.string.label_camera) }))
            .setPositiveButton(getString(R.string.menu_delete)) { _, _ ->
                cameras.removeAll { it.id == cam.id }
                refresh()
            }
            .setNegativeButton(getString(R.string.action_cancel), null)
            .show()
    }

    /**
     * The grid is notified before the full list is saved, so the display updates even if saving
     * has further effects.
     */
    private fun refresh() {
        adapter.notifyDataSetChanged()
        CameraStore.save(this, cameras)
    }

    /**
     * A null existing means add; otherwise the fields are prefilled from that camera and the
     * result replaces it by id.
     */
    private fun showEditDialog(existing: Camera?) {
        val view = layoutInflater.inflate(R.layout.dialog_camera, null)
        val inName = view.findViewById<EditText>(R.id.in_name)
        val inRtsp = view.findViewById<EditText>(R.id.in_rtsp)
        val inBackend = view.findViewById<EditText>(R.id.in_backend)
        val inCamId = view.findViewById<EditText>(R.id.in_camid)
        val rbRtsp = view.findViewById<android.widget.RadioButton>(R.id.rb_rtsp)
        val rbBackend = view.findViewById<android.widget.RadioButton>(R.id.rb_backend)
        val cbPtz = view.findViewById<android.widget.CheckBox>(R.id.cb_ptz)
        val inPtzHost = view.findViewById<EditText>(R.id.in_ptz_host)
        val inPtzPort = view.findViewById<EditText>(R.id.in_ptz_port)
        val inPtzUser = view.findViewById<EditText>(R.id.in_ptz_user)
        val inPtzPass = view.findViewById<EditText>(R.id.in_ptz_pass)

        if (existing != null) {
            inName.setText(existing.name)
            inRtsp.setText(existing.rtspUrl)
            inBackend.setText(existing.backendBase)
            inCamId.setText(existing.backendCamId)
            if (existing.sourceType == "backend") rbBackend.isChecked = true
            cbPtz.isChecked = existing.ptzEnabled
            inPtzHost.setText(existing.ptzHost)
            inPtzPort.setText(existing.ptzPort.toString())
            inPtzUser.setText(existing.ptzUser)
            inPtzPass.setText(existing.ptzPass)
        }

        // The positive button gets a null listener here, and its real one is attached on show.
        // This stops the default handler from dismissing the dialog when validation fails.
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (existing == null) getString(R.string.title_add_camera) else getString(R.string.title_edit_camera))
            .setView(view)
            .setNegativeButton(getString(R.string.action_cancel), null)
            .setPositiveButton(getString(R.string.action_save), null)
            .create()

        dialog.setOnShowListener {
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setOnClickListener {
                val name = inName.text.toString().trim()
                val useBackend = rbBackend.isChecked
                val sourceType = if (useBackend) "backend" else "rtsp" // string mapping w/o enum
                // Checks run in order and stop at the first failure, so one tap marks one field. A
                // backend source needs only a camera id, not a base URL.
                if (name.isBlank()) {
                    inName.error = getString(R.string.error_name_missing)
                    return@setOnClickListener
                }
                if (sourceType == "rtsp" && inRtsp.text.isNullOrBlank()) {
                    inRtsp.error = getString(R.string.error_rtsp_missing)
                    return@setOnClickListener
                }
                if (sourceType == "backend" && inCamId.text.isNullOrBlank()) {
                    inCamId.error = getString(R.string.error_camid_missing)
                    return@setOnClickListener
                }
                if (cbPtz.isChecked && inPtzHost.text.isNullOrBlank()) {
                    inPtzHost.error = getString(R.string.error_ptzhost_missing)
                    return@setOnClickListener
                }

                // Copying existing keeps its id and any unlisted fields. Camera() defaults fill
                // those for a new one. A port of "554" gives 554, while "" or "8o" gives 80. A
                // blank user becomes "admin", and the password is not trimmed.
                val cam = (existing ?: Camera()).copy(
                    name = name,
                    sourceType = sourceType,
                    rtspUrl = inRtsp.text.toString().trim(),
                    backendBase = inBackend.text.toString().trim(),
                    backendCamId = inCamId.text.toString().trim(),
                    ptzEnabled = cbPtz.isChecked,
                    ptzHost = inPtzHost.text.toString().trim(),
                    ptzPort = inPtzPort.text.toString().trim().toIntOrNull() ?: 80,
                    ptzUser = inPtzUser.text.toString().trim().ifBlank { "admin" },
                    ptzPass = inPtzPass.text.toString()
                )

                if (existing == null) {
                    cameras.add(cam)
                } else {
                    // If the edited camera is no longer in the list, idx is -1 and the edit is
                    // dropped, but refresh still saves.
                    val idx = cameras.indexOfFirst { it.id == existing.id }
                    if (idx >= 0) cameras[idx] = cam
                }
                refresh()
                // Dismissal is explicit because the button's default auto-dismiss was replaced.
                dialog.dismiss()
            }
        }
        dialog.show()
    }
}
