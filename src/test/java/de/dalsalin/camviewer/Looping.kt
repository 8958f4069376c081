/*
 * Lets tests wait for work that other threads post, by draining the main looper in 10 ms steps and
 * checking done() before each step.
 */
package de.dalsalin.camviewer

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper in real time until [done] or [millis] pass, so what players and network calls
 * post from their own threads gets handled. The looper's clock does not move.
 */
fun runMainLooper(millis: Long, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
