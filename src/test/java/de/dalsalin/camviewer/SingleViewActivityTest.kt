package de.dalsalin.camviewer

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64
import java.util.concurrent.TimeUnit
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PTZ jobs against an ONVIF peer on 127.0.0.1 that checks every call's password digest. */
@RunWith(RobolectricTestRunner::class)
class SingleViewActivityTest {
    /**
     * One server per test, started before and closed after it.
     */
    private val camera = MockWebServer()
    /**
     * Read on the server's thread at each request, so a change applies to every answer given after
     * it.
     */
    private var status = 200
    private var presets = ""

    @Before
    fun startCamera() {
        camera.dispatcher = object : Dispatcher() {
            // "GetPresets>" matches the request's element tags, so only the presets query gets the
            // presets text; every other call gets "<ok/>".
            override fun dispatch(request: RecordedRequest) =
                MockResponse(code = status, body = if (request.body!!.utf8().contains("GetPresets>")) presets else "<ok/>")
        }
        camera.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun stopCamera() = camera.close()

    /**
     * The port can be replaced to point the camera at an address where nothing listens.
     */
    private fun ptzCamera(port: Int = camera.port) =
        Camera(name = "Dome", rtspUrl = "rtsp://10.0.0.5/live", ptzEnabled = true, ptzHost = "127.0.0.1", ptzPort = port, ptzUser = "op", ptzPass = "s3cret")

    private fun open(cam: Camera): SingleViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleViewActivity::class.java)
            .putExtra("camera", CameraStore.encodeCamera(cam))
        return Robolectric.buildActivity(SingleViewActivity::class.java, intent).setup().get()
    }

    /** The next SOAP call: checks its address, user and password digest, and returns its body. */
    private fun nextCall(): String {
        var next: RecordedRequest? = null
        // Each pass waits 10 ms on the server queue and then runs the main looper, for up to 5 s;
        // if no call came, next!! fails the test.
        runMainLooper(5_000) { camera.takeRequest(10, TimeUnit.MILLISECONDS).also { next = it } != null }
        val request = next!!
        assertEquals("POST /onvif/ptz", "${request.method} ${request.url.encodedPath}")
        val body = request.body!!.utf8()
        // Takes the text of the first element with that name, with or without attributes, up to
        // the next '<'.
        fun element(name: String) = Regex("<$name(?: [^>]*)?>([^<]*)<").find(body)!!.groupValues[1]
        assertEquals("op", element("wsse:Username"))
        // The expected password is Base64(SHA-1(decoded nonce + Created + password)), the
        // UsernameToken digest.
        val digest = MessageDigest.getInstance("SHA-1").digest(
            Base64.getDecoder().decode(element("wsse:Nonce")) + element("wsu:Created").toByteArray() + "s3cret".toByteArray())
        assertEquals(Base64.getEncoder().encodeToString(digest), element("wsse:Password"))
        return body
    }

    /**
     * Gives pan, tilt and zoom as in "0.0 1.0 0.0"; PanTilt must come before Zoom in the body.
     */
    private fun velocity(body: String) =
        Regex("""PanTilt x="([^"]*)" y="([^"]*)".*Zoom x="([^"]*)"""").find(body)!!.groupValues.drop(1).joinToString(" ")

    @Test
    fun panelTogglesAndPresetsComeFromTheCamera() {
        // Preset 3 gives its token as an element, 8 has no name, and a block without a token is skipped.
        presets = (1..9).joinToString("", "<env:Body><tptz:GetPresetsResponse><tptz:Preset><tt:Name>X</tt:Name></tptz:Preset>", "</tptz:GetPresetsResponse></env:Body>") {
            when (it) {
                3 -> "<tptz:Preset><tt:token>3</tt:token><tt:Name>P3</tt:Name></tptz:Preset>"
                8 -> "<tptz:Preset token=\"8\"></tptz:Preset>"
                else -> "<tptz:Preset token=\"$it\"><tt:Name>P$it</tt:Name></tptz:Preset>"
            }
        }
        val activity = open(ptzCamera())
        val toggle = activity.findViewById<Button>(R.id.btn_ptz_toggle)
        val panel = activity.findViewById<LinearLayout>(R.id.ptz_panel)
        // The toggle shows from the start while the panel stays hidden until it is pressed.
        assertTrue(toggle.isVisible && !panel.isVisible)
        toggle.performClick()
        assertTrue(panel.isVisible)
        toggle.performClick()
        assertFalse(panel.isVisible)

        // The profile token is always protoken_1.
        assertTrue(nextCall().contains("<tptz:GetPresets><tptz:ProfileToken>protoken_1</tptz:ProfileToken>"))
        val row = activity.findViewById<LinearLayout>(R.id.preset_row)
        runMainLooper(5_000) { row.childCount > 0 }
        // The tokenless block gets no button, preset 8 shows its token as label, and P9 is left
        // out, so the row holds eight buttons.
        assertEquals(listOf("P1", "P2", "P3", "P4", "P5", "P6", "P7", "8"), row.children.map { (it as Button).text.toString() }.toList())
        // Child 2 is P3, whose token was given as an element, and the call carries that token.
        row.getChildAt(2).performClick()
        assertTrue(nextCall().contains("<tptz:GotoPreset><tptz:ProfileToken>protoken_1</tptz:ProfileToken><tptz:PresetToken>3</tptz:PresetToken>"))

        // PTZ switched off or a blank host hides both the toggle and the panel.
        for (cam in listOf(ptzCamera().copy(ptzEnabled = false), ptzCamera().copy(ptzHost = " "))) {
            val plain = open(cam)
            assertFalse(plain.findViewById<Button>(R.id.btn_ptz_toggle).isVisible || plain.findViewById<LinearLayout>(R.id.ptz_panel).isVisible)
        }

        // From here every answer is a 500, so the GetPresets of the next activity fails and
        // nextCall only takes it.
        status = 500
        val failing = open(ptzCamera())
        nextCall()
        // The ServerSocket takes a free port and closes it again, so the connection is refused.
        val refused = open(ptzCamera(ServerSocket(0).use { it.localPort }))
        // Both failures get one real second to arrive before the rows are checked.
        runMainLooper(1_000)
        for (activityWithoutPresets in listOf(failing, refused)) {
            assertEquals(0, activityWithoutPresets.findViewById<LinearLayout>(R.id.preset_row).childCount)
        }
    }

    @Test
    fun holdingAButtonMovesEvery800MsAndReleaseStops() {
        val activity = open(ptzCamera())
        nextCall()
        val moves = mapOf(
            R.id.ptz_up to "0.0 1.0 0.0", R.id.ptz_down to "0.0 -1.0 0.0", R.id.ptz_left to "-1.0 0.0 0.0",
            R.id.ptz_right to "1.0 0.0 0.0", R.id.ptz_zoom_in to "0.0 0.0 1.0", R.id.ptz_zoom_out to "0.0 0.0 -1.0",
        )
        for ((id, expected) in moves) {
            val button = activity.findViewById<Button>(id)
            // Pressing down sends the first ContinuousMove at once.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            val body = nextCall()
            assertTrue(body.contains("<tptz:ContinuousMove><tptz:ProfileToken>protoken_1</tptz:ProfileToken>"))
            assertEquals(expected, velocity(body))
            if (id == R.id.ptz_up) {
                // runMainLooper moves no looper time, so the repeat is still pending after this
                // second.
                runMainLooper(1_000)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799))
                runMainLooper(300)
                // Two calls so far, GetPresets and the first move: 799 ms of looper time are not
                // yet enough for a repeat.
                assertEquals(2, camera.requestCount)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
                // One more millisecond reaches 800 ms and the same move is sent again.
                assertEquals(expected, velocity(nextCall()))
            }
            // A cancelled touch stops the camera just as lifting the finger does.
            val release = if (id == R.id.ptz_down) MotionEvent.ACTION_CANCEL else MotionEvent.ACTION_UP
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, release, 0f, 0f, 0))
            assertTrue(nextCall().contains("<tptz:Stop><tptz:ProfileToken>protoken_1</tptz:ProfileToken><tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom>"))
        }
        // After all buttons are released, 2 s of looper time must send no further call.
        val count = camera.requestCount
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000))
        runMainLooper(300)
        assertEquals(count, camera.requestCount)
    }

    @Test
    fun homeGoesToPresetOne() {
        val activity = open(ptzCamera())
        nextCall()
        activity.findViewById<Button>(R.id.ptz_home).performClick()
        // Home goes to the preset with token 1.
        assertTrue(nextCall().contains("<tptz:GotoPreset><tptz:ProfileToken>protoken_1</tptz:ProfileToken><tptz:PresetToken>1</tptz:PresetToken>"))
    }
}
