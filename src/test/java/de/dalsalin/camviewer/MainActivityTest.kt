/*
 * Drives MainActivity under Robolectric through its camera grid, the add, edit and remove dialogs,
 * storage in CameraStore, the tiles' players and the tap that opens SingleViewActivity. Each test
 * seeds the store through launch, which writes the cameras before the activity is built, so the
 * activity finds them when it starts. Every helper that clicks idles the main looper afterwards,
 * so whatever the click posted has run before the next assertion reads views. Tile checks read the
 * RecyclerView's attached children, which exist only for laid-out rows. Player work on other
 * threads is waited for with runMainLooper.
 */
package de.dalsalin.camviewer

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The 400dp-wide screen gives the one-column grid asserted below, and the 1600dp height leaves
 * room for all tiles of a test to be laid out, which tiles() needs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * With no cameras the store is left as it is, so launch() shows what an earlier step saved;
     * setup() runs the activity up to resumed, and the idle after it runs what the start posted.
     */
    private fun launch(vararg cameras: Camera): ActivityController<MainActivity> {
        if (cameras.isNotEmpty()) CameraStore.save(app, cameras.toList())
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /**
     * Only attached child views are read, so the list is in screen order and misses rows scrolled
     * out of view; a holder of another type fails the cast.
     */
    private fun MainActivity.tiles(): List<CameraAdapter.Holder> {
        val grid = findViewById<RecyclerView>(R.id.grid)
        return (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) as CameraAdapter.Holder }
    }

    private fun MainActivity.names() = tiles().map { it.nameView.text.toString() }

    /**
     * The newest dialog shown, so after each open this is the dialog just opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The title is read through appcompat's alertTitle view, as the AlertDialog here is the
     * appcompat one.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.field(id: Int) = findViewById<EditText>(id)!!

    private fun AlertDialog.fill(vararg values: Pair<Int, String>) = values.forEach { (id, text) -> field(id).setText(text) }

    /**
     * Whether the dialog then closes is up to the activity: a failed check leaves it open, as the
     * validation test shows.
     */
    private fun AlertDialog.save() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun MainActivity.openAddDialog(): AlertDialog {
        findViewById<Button>(R.id.btn_add).performClick()
        idle()
        return dialog()
    }

    /**
     * The long press opens a list dialog; the tests use item 0 to edit and item 1 to remove.
     */
    private fun MainActivity.chooseFromMenu(tile: View, item: Int) {
        assertTrue(tile.performLongClick())
        idle()
        dialog().listView.performItemClick(null, item, item.toLong())
        idle()
    }

    @Test
    fun startShowsSavedCamerasInOrderWithNumberedBlankNames() {
        // The blank name " " is shown as "Camera 2", numbered by its position counting from 1,
        // while "Back" has no stream address and still gets a tile.
        val activity = launch(Camera(name = "Front", rtspUrl = "rtsp://h/1"), Camera(name = " ", rtspUrl = "rtsp://h/2"), Camera(name = "Back")).get()
        assertEquals(listOf("Front", "Camera 2", "Back"), activity.names())
        assertEquals(activity.getString(R.string.btn_add_camera), activity.findViewById<Button>(R.id.btn_add).text.toString())
        assertEquals(1, (activity.findViewById<RecyclerView>(R.id.grid).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1600dp")
    fun wideScreensShowTwoColumns() {
        // The sw600dp qualifier switches the grid to two columns.
        assertEquals(2, (launch().get().findViewById<RecyclerView>(R.id.grid).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun storedListComesBackOnNewStartAndCorruptDataGivesEmptyGrid() {
        // Every field is set away from its default so the equality after the round trip covers
        // them all.
        val cams = listOf(Camera(name = "A", sourceType = "backend", backendBase = "http://b", backendCamId = "1", ptzEnabled = true, ptzHost = "p", ptzPort = 81))
        CameraStore.save(app, cams)
        assertEquals(cams, CameraStore.load(app))
        assertEquals(listOf("A"), launch().get().names())

        // The preferences file and key are the ones the store reads, so writing here stands in for
        // data left by another build.
        val prefs = app.getSharedPreferences("camviewer_prefs", Context.MODE_PRIVATE)
        // The unknown key and the version field are ignored, missing fields take their defaults,
        // and an id is filled in, which is why the expected camera copies old.id.
        prefs.edit().putString("cameras", """{"cameras":[{"name":"Old","unknown":1}],"version":2}""").commit()
        val old = CameraStore.load(app).single()
        assertEquals(Camera(id = old.id, name = "Old"), old)
        // Unparsable JSON gives an empty list rather than an exception, and the activity then
        // starts with no tiles.
        prefs.edit().putString("cameras", "{broken").commit()
        assertEquals(emptyList<Camera>(), CameraStore.load(app))
        assertEquals(0, launch().get().findViewById<RecyclerView>(R.id.grid).adapter!!.itemCount)
    }

    @Test
    fun addRtspAndBackendCameras() {
        val activity = launch().get()
        var dialog = activity.openAddDialog()
        assertEquals("Add camera", dialog.title())
        dialog.fill(R.id.in_name to "Door", R.id.in_rtsp to "rtsp://10.0.0.2/live")
        dialog.save()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Door"), activity.names())

        dialog = activity.openAddDialog()
        dialog.findViewById<RadioButton>(R.id.rb_backend)!!.isChecked = true
        dialog.findViewById<CheckBox>(R.id.cb_ptz)!!.isChecked = true
        // PTZ port and user are left empty and come back as 80 and "admin", as asserted below.
        dialog.fill(R.id.in_name to "Yard", R.id.in_backend to "http://127.0.0.1:1", R.id.in_camid to "7", R.id.in_ptz_host to "cam", R.id.in_ptz_pass to "pw")
        dialog.save()

        // A fresh activity built from the store shows both cameras in the order they were added.
        assertEquals(listOf("Door", "Yard"), launch().get().names())
        val stored = CameraStore.load(app)
        assertEquals(listOf("rtsp", "backend"), stored.map { it.sourceType })
        assertEquals("rtsp://10.0.0.2/live", stored[0].rtspUrl)
        val yard = stored[1]
        assertEquals(listOf("7", "http://127.0.0.1:1", "cam", "admin", "pw"), listOf(yard.backendCamId, yard.backendBase, yard.ptzHost, yard.ptzUser, yard.ptzPass))
        assertTrue(yard.ptzEnabled)
        assertEquals(80, yard.ptzPort)
        assertEquals("http://127.0.0.1:1/api/stream/7", activity.tiles()[1].player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun saveShowsOnlyTheFirstFailingCheckAndKeepsTheDialogOpen() {
        val activity = launch().get()
        // Each case gives the field expected to carry the error, the values typed and whether the
        // backend radio is set; the checks run name, then stream URL or camera id, then PTZ host,
        // and only the first failure is marked.
        val cases = listOf(
            Triple(R.id.in_name, listOf<Pair<Int, String>>(), false),
            Triple(R.id.in_rtsp, listOf(R.id.in_name to "N"), false),
            Triple(R.id.in_camid, listOf(R.id.in_name to "N", R.id.in_backend to "http://b"), true),
            Triple(R.id.in_ptz_host, listOf(R.id.in_name to "N", R.id.in_rtsp to "rtsp://h/1"), false),
        )
        cases.forEachIndexed { index, (errorField, values, backend) ->
            val dialog = activity.openAddDialog()
            dialog.findViewById<RadioButton>(R.id.rb_backend)!!.isChecked = backend
            // Only the last case enables PTZ, leaving its host empty.
            dialog.findViewById<CheckBox>(R.id.cb_ptz)!!.isChecked = index == 3
            dialog.fill(*values.toTypedArray())
            dialog.save()
            assertTrue(dialog.isShowing)
            val fields = listOf(R.id.in_name, R.id.in_rtsp, R.id.in_camid, R.id.in_ptz_host)
            // Comparing one boolean per field proves that exactly one field shows an error.
            assertEquals(fields.map { it == errorField }, fields.map { dialog.field(it).error != null })
            // The failed save left the dialog open, so it is closed here before the next case.
            dialog.dismiss()
        }
        // No failed save may write anything or add a tile.
        assertEquals(emptyList<Camera>(), CameraStore.load(app))
        assertEquals(0, activity.tiles().size)
    }

    @Test
    fun editReplacesTheCameraById() {
        // Port 8080 differs from the default 80, so the form must show the stored value.
        val cam = Camera(id = "c1", name = "Old", sourceType = "backend", backendBase = "http://127.0.0.1:1", backendCamId = "9", ptzPort = 8080)
        val activity = launch(Camera(id = "c0", name = "Other", rtspUrl = "rtsp://h/0"), cam).get()
        // A long press on the player view opens the same menu as one on the tile itself.
        activity.chooseFromMenu(activity.tiles()[1].playerView, 0)
        val dialog = dialog()
        assertEquals("Edit camera", dialog.title())
        assertTrue(dialog.findViewById<RadioButton>(R.id.rb_backend)!!.isChecked)
        assertEquals(listOf("Old", "9", "8080"), listOf(R.id.in_name, R.id.in_camid, R.id.in_ptz_port).map { dialog.field(it).text.toString() })
        dialog.field(R.id.in_name).setText("New")
        dialog.save()
        assertEquals(listOf("Other", "New"), activity.names())
        // The id is kept, so the edited camera replaces the old one in its place instead of being
        // appended.
        assertEquals(listOf("c0" to "Other", "c1" to "New"), CameraStore.load(app).map { it.id to it.name })
    }

    @Test
    fun deleteAfterConfirmationAndCancelKeepsTheCamera() {
        val activity = launch(Camera(name = "Gate", rtspUrl = "rtsp://h/1")).get()
        activity.chooseFromMenu(activity.tiles()[0].itemView, 1)
        var confirm = dialog()
        // The confirmation message puts the camera's name into "Remove …?".
        assertEquals("Remove Gate?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("Gate"), activity.names())

        activity.chooseFromMenu(activity.tiles()[0].itemView, 1)
        confirm = dialog()
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, activity.tiles().size)
        assertEquals(emptyList<Camera>(), CameraStore.load(app))
    }

    @Test
    fun tilesPlayRtspThroughRtspSourceAndBackendOverHttp() {
        // Port 0 lets the system pick a free port on the loopback address.
        MockWebServer().use { backend ->
            backend.start(InetAddress.getByName("127.0.0.1"), 0)
            // The 404 only gives the player an answer; the test checks that the request arrived
            // and its path, not playback.
            backend.enqueue(MockResponse(code = 404))
            val base = "http://127.0.0.1:${backend.port}"
            val controller = launch(Camera(name = "R", rtspUrl = "rtsp://10.0.0.9/s"), Camera(name = "B", sourceType = "backend", backendBase = base, backendCamId = "3"), Camera(name = "None"))
            // The camera without any stream still has a player, only with no media item.
            val (rtsp, http, none) = controller.get().tiles().map { it.player!! }
            assertEquals("rtsp://10.0.0.9/s", rtsp.currentMediaItem!!.localConfiguration!!.uri.toString())
            assertEquals("$base/api/stream/3", http.currentMediaItem!!.localConfiguration!!.uri.toString())
            assertEquals("/api/stream/3", backend.takeRequest(10, TimeUnit.SECONDS)!!.url.encodedPath)
            // The player works on its own threads, so this waits in real time, up to 5 s, for
            // READY.
            runMainLooper(5_000) { rtsp.playbackState == Player.STATE_READY }
            assertEquals(Player.STATE_READY, rtsp.playbackState)
            assertTrue(rtsp.isCurrentMediaItemLive)
            assertNull(none.currentMediaItem)
            assertTrue(rtsp.playWhenReady)
            // Pausing the activity must stop both players from playing.
            controller.pause()
            assertFalse(rtsp.playWhenReady || http.playWhenReady)
        }
    }

    @Test
    fun tapOpensTheCameraFullScreenAndBadExtrasCloseIt() {
        val cam = Camera(name = "Porch", rtspUrl = "rtsp://10.0.0.3/s")
        val main = launch(cam).get()
        main.tiles()[0].playerView.performClick()
        // Robolectric records the started intent instead of opening the activity, so it is built
        // by hand from that intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SingleViewActivity::class.java.name, intent.component!!.className)
        val single = Robolectric.buildActivity(SingleViewActivity::class.java, intent).setup().get()
        // The camera travels as an encoded string extra and decodes to an equal Camera.
        assertEquals(cam, CameraStore.decodeCamera(intent.getStringExtra("camera")!!))
        assertEquals("Porch", single.findViewById<TextView>(R.id.tv_title).text.toString())
        val player = single.findViewById<PlayerView>(R.id.player_view).player!!
        assertEquals("rtsp://10.0.0.3/s", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
        assertFalse(single.isFinishing)
        single.findViewById<Button>(R.id.btn_back).performClick()
        assertTrue(single.isFinishing)

        // A missing extra and one that does not decode both make the activity finish at once.
        for (extra in listOf(null, "{not a camera")) {
            val bad = Intent(app, SingleViewActivity::class.java).putExtra("camera", extra)
            assertTrue(Robolectric.buildActivity(SingleViewActivity::class.java, bad).setup().get().isFinishing)
        }
    }
}
