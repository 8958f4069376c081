/*
 * Sends ONVIF PTZ commands to a camera as SOAP 1.2 requests over HTTP, and signs each one with a
 * fresh WS-Security UsernameToken digest. Each public call builds an operation body and escapes
 * its text values. It then hands the body to soap, which wraps it through envelope and wsse and
 * posts it on the IO dispatcher using one shared client. Errors come back as a failed Result
 * instead of being thrown. getPresets turns a failure into an empty list, and otherwise pulls
 * token and name pairs out of the reply with regexes.
 */
package de.dalsalin.camviewer

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * ONVIF PTZ Client (SOAP 1.2 mit WS-Security UsernameToken PasswordDigest).
 */
object OnvifPtz {

    /**
     * All requests share this one client, which waits up to 10 s to connect and up to 15 s for
     * each read.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * The ampersand must be replaced first: if it were replaced later, it would escape the
     * entities added before it, so "<" would become "&amp;lt;".
     */
    private fun xmlEscape(s: String): String =
        s.replace("&", "&amp;")
         .replace("<", "&lt;")
         .replace(">", "&gt;")
         .replace("\"", "&quot;")
         .replace("'", "&apos;")

    private fun wsse(user: String, pw: String): String {
        // The nonce is 16 random bytes, new for every request, so each digest differs even when
        // the password and second are the same.
        val nonce = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
        val created = sdf.format(Date())
        // The digest is SHA-1 over the raw nonce bytes, then the Created text, then the password,
        // in that order. The camera recomputes it from the values sent, so only the digest travels
        // and never the password itself.
        val digestInput = nonce + created.toByteArray(Charsets.UTF_8) +
            pw.toByteArray(Charsets.UTF_8)
        val digest = MessageDigest.getInstance("SHA-1").digest(digestInput)
        val digestB64 = Base64.encodeToString(digest, Base64.NO_WRAP)
        val nonceB64  = Base64.encodeToString(nonce,  Base64.NO_WRAP)
        // The soap-env prefix used by mustUnderstand is declared only in envelope, so this header
        // is only well-formed inside it.
        return "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/" +
            "oasis-200401-wss-wssecurity-secext-1.0.xsd\" soap-env:mustUnderstand=\"1\">" +
            "<wsse:UsernameToken><wsse:Username>${xmlEscape(user)}</wsse:Username>" +
            "<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/" +
            "oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">$digestB64</wsse:Password>" +
            "<wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/" +
            "oasis-200401-wss-soap-message-security-1.0#Base64Binary\">$nonceB64</wsse:Nonce>" +
            "<wsu:Created xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/" +
            "oasis-200401-wss-wssecurity-utility-1.0.xsd\">$created</wsu:Created>" +
            "</wsse:UsernameToken></wsse:Security>"
    }

    private fun envelope(user: String, pw: String, body: String): String =
        "<?xml version=\"1.0\"?>" +
        "<soap-env:Envelope xmlns:soap-env=\"http://www.w3.org/2003/05/soap-envelope\" " +
        "xmlns:tt=\"http://www.onvif.org/ver10/schema\" " +
        "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" " +
        "xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\">" +
        "<soap-env:Header>${wsse(user, pw)}</soap-env:Header>" +
        "<soap-env:Body>$body</soap-env:Body></soap-env:Envelope>"

    private suspend fun soap(cam: Camera, action: String, body: String): Result<String> =
        withContext(Dispatchers.IO) {
            try {
                // ptzPath is appended directly after the port, so it needs its own leading slash.
                val url = "http://${cam.ptzHost}:${cam.ptzPort}${cam.ptzPath}"
                val payload = envelope(cam.ptzUser, cam.ptzPass, body)
                val req = Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/soap+xml; charset=utf-8")
                    .addHeader("SOAPAction", "\"$action\"")
                    .post(payload.toRequestBody(
                        "application/soap+xml; charset=utf-8".toMediaType()))
                    .build()
                // use closes the response. The body text is read in every case, but on a non-2xx
                // status only the code is reported.
                client.newCall(req).execute().use { resp ->
                    val text = resp.body?.string() ?: ""
                    if (resp.isSuccessful) Result.success(text)
                    else Result.failure(Exception("HTTP ${resp.code}"))
                }
            } catch (e: Exception) {
                // Any exception from building or executing the request, such as a timeout, becomes
                // a failed Result.
                Result.failure(e)
            }
        }

    /**
     * Speed is fixed at 1.0 for every preset move.
     */
    suspend fun gotoPreset(cam: Camera, token: String): Result<String> {
        val body = "<tptz:GotoPreset>" +
            "<tptz:ProfileToken>${xmlEscape(cam.ptzProfile)}</tptz:ProfileToken>" +
            "<tptz:PresetToken>${xmlEscape(token)}</tptz:PresetToken>" +
            "<tptz:Speed>1.0</tptz:Speed></tptz:GotoPreset>"
        return soap(cam, "http://www.onvif.org/ver20/ptz/wsdl/GotoPreset", body)
    }

    /**
     * Floats are written with Kotlin's toString, so 0.5f becomes "0.5". PT5S asks the camera to
     * stop by itself after five seconds if no Stop arrives.
     */
    suspend fun continuousMove(cam: Camera, pan: Float, tilt: Float, zoom: Float): Result<String> {
        val body = "<tptz:ContinuousMove>" +
            "<tptz:ProfileToken>${xmlEscape(cam.ptzProfile)}</tptz:ProfileToken>" +
            "<tptz:Velocity>" +
            "<tt:PanTilt x=\"$pan\" y=\"$tilt\" xmlns:tt=\"http://www.onvif.org/ver10/schema\"/>" +
            "<tt:Zoom x=\"$zoom\" xmlns:tt=\"http://www.onvif.org/ver10/schema\"/>" +
            "</tptz:Velocity><tptz:Timeout>PT5S</tptz:Timeout>" +
            "</tptz:ContinuousMove>"
        return soap(cam, "http://www.onvif.org/ver20/ptz/wsdl/ContinuousMove", body)
    }

    suspend fun stop(cam: Camera): Result<String> {
        val body = "<tptz:Stop>" +
            "<tptz:ProfileToken>${xmlEscape(cam.ptzProfile)}</tptz:ProfileToken>" +
            "<tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom>" +
            "</tptz:Stop>"
        // Both pan/tilt and zoom are set true, so one call halts every motion started by
        // continuousMove.
        return soap(cam, "http://www.onvif.org/ver20/ptz/wsdl/Stop", body)
    }

    /**
     * token is the value passed back to gotoPreset, and name is the label to show.
     */
    data class Preset(val token: String, val name: String)

    suspend fun getPresets(cam: Camera): List<Preset> = withContext(Dispatchers.IO) {
        val body = "<tptz:GetPresets><tptz:ProfileToken>${xmlEscape(cam.ptzProfile)}" +
            "</tptz:ProfileToken></tptz:GetPresets>"
        /**
         * A failed request yields an empty list, the same result as a camera with no presets.
         */
        val xml = soap(cam, "http://www.onvif.org/ver20/ptz/wsdl/GetPresets", body)
            .getOrNull() ?: return@withContext emptyList()
        parsePresets(xml)
    }

    private fun parsePresets(xml: String): List<Preset> {
        // Token steht entweder als Attribut oder als eigenes Element im Preset-Block.
        val result = mutableListOf<Preset>()
        // The lazy match with DOT_MATCHES_ALL cuts each prefixed Preset element at its first
        // closing tag, even when it spans several lines.
        val rxPreset = Regex("<[^>]*:Preset[^>]*>.*?</[^>]*:Preset>", RegexOption.DOT_MATCHES_ALL)
        val rxTokenAttr = Regex("token=\"([^\"]*)\"")
        val rxTokenElem = Regex("<[^>]*:token>([^<]*)</[^>]*:token>")
        val rxName = Regex("<[^>]*:Name>([^<]*)</[^>]*:Name>")
        for (m in rxPreset.findAll(xml)) {
            val block = m.value
            // The attribute form is tried before the element form, and blocks that have neither
            // are skipped.
            val token = rxTokenAttr.find(block)?.groupValues?.get(1)
                ?: rxTokenElem.find(block)?.groupValues?.get(1)
                ?: continue
            // A preset without a Name uses its token as its name, so token "1" gives Preset("1",
            // "1").
            val name = rxName.find(block)?.groupValues?.get(1) ?: token
            result += Preset(token, name)
        }
        return result
    }
}
