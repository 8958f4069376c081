/*
 * Wraps the cameras for JSON; a missing cameras field decodes as empty.
 */
package de.dalsalin.camviewer

import kotlinx.serialization.Serializable

@Serializable
data class CameraList(val cameras: List<Camera> = emptyList())
