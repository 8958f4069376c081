/*
 * Stores the camera list as one JSON string under a fixed key in private shared preferences, and
 * converts single cameras to and from JSON. load and decodeCamera do not throw on missing or
 * unreadable data: load returns an empty list and decodeCamera returns null.
 */
package de.dalsalin.camviewer

import android.content.Context
import kotlinx.serialization.json.Json

object CameraStore {
    private const val PREFS = "camviewer_prefs"
    private const val KEY = "cameras"

    private val json = Json {
        // Unknown fields are skipped when decoding, and encodeDefaults writes default values too,
        // so the saved text carries every field.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun load(ctx: Context): List<Camera> {
        val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null) ?: return emptyList()
        return try {
            json.decodeFromString(CameraList.serializer(), raw).cameras
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun save(ctx: Context, cameras: List<Camera>) {
        val raw = json.encodeToString(CameraList.serializer(), CameraList(cameras))
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, raw).apply()
    }

    fun encodeCamera(cam: Camera): String = json.encodeToString(Camera.serializer(), cam)

    fun decodeCamera(raw: String): Camera? = try {
        json.decodeFromString(Camera.serializer(), raw)
    } catch (e: Exception) {
        null
    }
}
