/*
 * Shows one camera on screen: it reads the camera from the "camera" intent extra, plays its
 * display URL through an ExoPlayer built by PlayerFactory, and sets up PTZ controls when the
 * camera allows them. Every OnvifPtz call runs as a coroutine on one main-thread scope. onDestroy
 * cancels that scope and releases the player. setupPtz must run after cam is set, because it
 * returns at once while cam is null.
 */
package de.dalsalin.camviewer

import android.os.Bundle
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SingleViewActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null
    private var cam: Camera? = null
    /**
     * The scope runs on the main thread, so coroutines can touch views directly; cancelling it in
     * onDestroy stops move loops and preset loading.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var ptzPanelVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single)

        val json = intent.getStringExtra("camera")
        // A missing extra or a failed decode ends the activity before any view is wired.
        cam = json?.let { CameraStore.decodeCamera(it) }
        if (cam == null) {
            finish()
            return
        }

        val playerView = findViewById<PlayerView>(R.id.player_view)
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = cam?.name ?: getString(R.string.label_camera)
        findViewById<Button>(R.id.btn_back).setOnClickListener { finish() }

        val streamUrl = cam?.displayUrl()
        // With a null or blank URL no player is built, so player stays null and the lifecycle
        // calls skip it.
        if (!streamUrl.isNullOrBlank()) {
            val exo = ExoPlayer.Builder(this).build()
            player = exo
            playerView.player = exo
            exo.setMediaSource(PlayerFactory.build(this, streamUrl))
            exo.prepare()
            exo.playWhenReady = true
        }

        setupPtz()
    }

    private fun setupPtz() {
        val safeCam = cam ?: return
        val panel = findViewById<LinearLayout>(R.id.ptz_panel)
        val toggle = findViewById<Button>(R.id.btn_ptz_toggle)

        // PTZ needs both the enabled flag and a non-blank host; otherwise the toggle and panel
        // stay hidden and no listeners are attached.
        if (!safeCam.ptzEnabled || safeCam.ptzHost.isBlank()) {
            panel.isVisible = false
            toggle.isVisible = false
            return
        }

        toggle.isVisible = true
        panel.isVisible = false
        ptzPanelVisible = false
        toggle.setOnClickListener {
            ptzPanelVisible = !ptzPanelVisible
            panel.isVisible = ptzPanelVisible
            toggle.isSelected = ptzPanelVisible
        }

        // Preset buttons
        val presetRow = findViewById<LinearLayout>(R.id.preset_row)
        scope.launch {
            val presets = OnvifPtz.getPresets(safeCam)
            // The activity may have closed while presets were loading, so no buttons are added
            // then.
            if (isFinishing || isDestroyed) return@launch
            // Only the first eight presets get buttons; an empty list adds none.
            presets.take(8).forEach { preset ->
                val btn = Button(this@SingleViewActivity).apply {
                    text = preset.name
                    setOnClickListener {
                        scope.launch { OnvifPtz.gotoPreset(safeCam, preset.token) }
                    }
                }
                presetRow.addView(btn)
            }
        }

        // D-pad and zoom: move repeatedly while pressed, stop on release
        data class Move(val id: Int, val x: Float, val y: Float, val z: Float)
        // Each entry pairs a button id with the x, y and z values passed to continuousMove;
        // exactly one value per entry is 1 or -1.
        val moves = listOf(
            Move(R.id.ptz_up,       0f,  1f, 0f),
            Move(R.id.ptz_down,     0f, -1f, 0f),
            Move(R.id.ptz_left,    -1f,  0f, 0f),
            Move(R.id.ptz_right,    1f,  0f, 0f),
            Move(R.id.ptz_zoom_in,  0f,  0f, 1f),
            Move(R.id.ptz_zoom_out, 0f,  0f,-1f)
        )

        moves.forEach { move ->
            val button = findViewById<Button>(move.id)
            /**
             * Each button keeps its own job, so releasing it cancels only the loop that its press
             * started.
             */
            var job: Job? = null
            button.setOnTouchListener { _, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Sends the same move every 800 ms until the job is cancelled.
                        job = scope.launch {
                            while (true) {
                                OnvifPtz.continuousMove(safeCam, move.x, move.y, move.z)
                                delay(800)
                            }
                        }
                        true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        job?.cancel()
                        // Stop is sent after the loop is cancelled, so the camera halts instead of
                        // finishing the last move.
                        scope.launch { OnvifPtz.stop(safeCam) }
                        true
                    }
                    else -> false
                }
            }
        }

        findViewById<Button>(R.id.ptz_home).setOnClickListener {
            // Home sends the fixed preset token "1", not one from the fetched list.
            scope.launch { OnvifPtz.gotoPreset(safeCam, "1") }
        }
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onStop() {
        super.onStop()
        // Playback pauses when the activity is hidden, and onResume starts it again.
        player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled first so no coroutine runs after the player is released.
        scope.cancel()
        player?.release()
        player = null
    }
}
