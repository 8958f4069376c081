package de.dalsalin.camviewer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import java.io.File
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
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("cameras")?.takeIf { it.isNotBlank() }?.let { path ->
            val list = Json { ignoreUnknownKeys = true }.decodeFromString(CameraList.serializer(), File(path).readText())
            CameraStore.save(app, list.cameras)
        }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        val holders = { (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) as CameraAdapter.Holder } }
        // Players load on their own threads: give them a few seconds to become ready or fail.
        val deadline = System.currentTimeMillis() + 5_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            val settled = holders().all { h -> h.player.let { it == null || it.playbackState == Player.STATE_READY || it.playerError != null } }
            if (!settled) Thread.sleep(50)
        } while (!settled && System.currentTimeMillis() < deadline)
        println("${activity.title}: ${grid.adapter!!.itemCount} camera(s)")
        holders().forEach { h ->
            val player = h.player
            val state = when {
                player?.playerError != null -> "error: ${player.playerError!!.errorCodeName}"
                player?.playbackState == Player.STATE_READY -> "ready"
                else -> "no stream"
            }
            println("tile '${h.nameView.text}'  url=${player?.currentMediaItem?.localConfiguration?.uri ?: ""}  $state")
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${out.absolutePath}")
    }
}
