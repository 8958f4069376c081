/*
 * Uses a Robolectric test as a runner that shows what the app does with a given camera list.
 * Native graphics mode makes drawing the decor view into a bitmap give real pixels. The run waits
 * in real time for the tiles' players, prints their state, and optionally follows a tile to the
 * full screen, waiting there for presets before pressing panel buttons. Holding a button
 * alternates real-time waits, which let the PTZ calls go out and return, with steps of looper
 * time, which fire the activity's repeat timer.
 */
package de.dalsalin.camviewer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.Json
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (not a test: the default run skips it). Stores the cameras of the file named by
 * -Dcameras through CameraStore, starts the launcher activity by its launcher intent, prints each
 * tile's name, the URL its player got and the player's state, and saves target/screen.png.
 * With -Dopen=NAME it then taps that tile, prints the full screen's title and PTZ presets, opens the
 * PTZ panel, presses the buttons named in -Dpress (their labels, comma-separated; arrows and zoom
 * are held for 2 s) and saves target/single.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    /**
     * The bitmap takes the decor view's laid-out size; the target folder must already exist, as
     * outputStream does not create it.
     */
    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/$name")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${out.absolutePath}")
    }

    /**
     * The class comes from the intent's component name, so the launcher and full-screen activities
     * need not be named here.
     */
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A missing or blank property keeps the store as it is; the file must hold a CameraList,
        // and unknown keys in it are ignored.
        System.getProperty("cameras")?.takeIf { it.isNotBlank() }?.let { path ->
            val list = Json { ignoreUnknownKeys = true }.decodeFromString(CameraList.serializer(), File(path).readText())
            CameraStore.save(app, list.cameras)
        }
        // Fails if the app declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        val tiles = (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) as CameraAdapter.Holder }
        // Waits up to 5 s until every tile has no player, a ready one, or one that failed.
        runMainLooper(5_000) { tiles.all { h -> h.player.let { it == null || it.playbackState == Player.STATE_READY || it.playerError != null } } }
        println("${activity.title}: ${grid.adapter!!.itemCount} camera(s)")
        tiles.forEach { h ->
            val player = h.player
            // An error is reported first, even for a player that also reports a state.
            val state = when {
                player?.playerError != null -> "error: ${player.playerError!!.errorCodeName}"
                player?.playbackState == Player.STATE_READY -> "ready"
                else -> "no stream"
            }
            println("tile '${h.nameView.text}'  url=${player?.currentMediaItem?.localConfiguration?.uri ?: ""}  $state")
        }
        save(activity, "screen.png")

        // Without -Dopen the run ends after the first screenshot; the name must match the tile
        // text exactly, including numbered names such as "Camera 2".
        val name = System.getProperty("open")?.takeIf { it.isNotBlank() } ?: return
        (tiles.firstOrNull { it.nameView.text.toString() == name } ?: error("no tile named '$name'")).itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val single = Robolectric.buildActivity(activityClass(intent), intent).setup().get()
        val toggle = single.findViewById<Button>(R.id.btn_ptz_toggle)
        val presets = single.findViewById<LinearLayout>(R.id.preset_row)
        // With PTZ off the wait is 0 ms, so the loop body never runs.
        runMainLooper(if (toggle.isVisible) 3_000 else 0) { presets.childCount > 0 }
        println("full screen '${single.findViewById<TextView>(R.id.tv_title).text}': PTZ " +
            (if (toggle.isVisible) "on, presets ${presets.children.map { (it as Button).text }.toList()}" else "off"))
        // The panel is opened first because touchables lists only visible views.
        if (toggle.isVisible) toggle.performClick()
        val panel = single.findViewById<LinearLayout>(R.id.ptz_panel)
        // Labels are trimmed and empty entries skipped, so "-Dpress=Home, Left" presses two
        // buttons.
        System.getProperty("press").orEmpty().split(",").filter { it.isNotBlank() }.forEach { label ->
            val button = panel.touchables.filterIsInstance<Button>().firstOrNull { it.text.toString() == label.trim() }
                ?: error("no button '$label' on the PTZ panel")
            println("press $label")
            // Buttons with a click listener are clicked; the others are held through touch events.
            if (button.hasOnClickListeners()) {
                button.performClick()
            } else {
                val now = SystemClock.uptimeMillis()
                button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
                // Twenty rounds of 30 ms real time and 100 ms looper time give 20 × 100 = 2,000 ms
                // on the looper clock for the hold.
                repeat(20) {
                    runMainLooper(30)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                }
                button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
            }
            // Half a second of real time lets the last call's answer come back before the next
            // press or the screenshot.
            runMainLooper(500)
        }
        save(single, "single.png")
    }
}
