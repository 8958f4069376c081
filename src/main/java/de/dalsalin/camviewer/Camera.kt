/*
 * Holds one camera's settings as a serializable value, for either a direct RTSP stream or a
 * backend-served stream, with optional PTZ connection parameters.
 */
package de.dalsalin.camviewer

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Camera(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val sourceType: String = "rtsp", // "rtsp" or "backend"
    val rtspUrl: String = "",
    val backendCamId: String = "",
    val backendBase: String = "",
    val username: String = "",
    val password: String = "",
    val ptzEnabled: Boolean = false,
    val ptzHost: String = "",
    val ptzPort: Int = 80,
    val ptzPath: String = "/onvif/ptz",
    val ptzUser: String = "admin",
    val ptzPass: String = "admin",
    val ptzProfile: String = "protoken_1",
) {
    /**
     * Any sourceType other than "backend" falls back to rtspUrl; for example, backendBase "base"
     * and backendCamId "c1" give "base/api/stream/c1".
     */
    fun displayUrl(): String =
        if (sourceType == "backend") "$backendBase/api/stream/$backendCamId" else rtspUrl
}
