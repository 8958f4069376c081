/*
 * Binds each Camera to a list row that has its own ExoPlayer, built on the holder's first bind and
 * reused on later binds. Every player that is built goes into a shared set, so pauseAll and
 * releaseAll can reach them all. onViewRecycled releases a holder's player and removes it from
 * that set, so the next bind of that holder builds a new one. Taps and long presses on a row call
 * back with the bound Camera.
 */
package de.dalsalin.camviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

class CameraAdapter(
    private val cameras: List<Camera>,
    private val onClick: (Camera) -> Unit,
    private val onLongClick: (Camera) -> Unit,
) : RecyclerView.Adapter<CameraAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val playerView: PlayerView = view.findViewById(R.id.player_view)
        val nameView: TextView = view.findViewById(R.id.cam_name)
        /**
         * Null before the first bind and again after recycling; onBindViewHolder checks for null
         * to decide whether to build a player.
         */
        var player: ExoPlayer? = null
        var cameraId: String = ""
    }

    /**
     * Holds the players that holders currently own: a player is added when it is built and removed
     * when its holder releases it.
     */
    private val players = mutableSetOf<ExoPlayer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_camera, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val cam = cameras[position]
        // A blank name falls back to a numbered label built from position plus one, so the row at
        // position 0 is labelled as camera 1.
        holder.nameView.text =
            cam.name.ifBlank { holder.itemView.context.getString(R.string.label_camera_n, position + 1) }
        holder.cameraId = cam.id

        if (holder.player == null) {
            val player = ExoPlayer.Builder(holder.itemView.context).build()
            holder.player = player
            players.add(player)
            holder.playerView.player = player
            holder.playerView.useController = false
            holder.playerView.isClickable = true
        }

        // Not null here, because the block above fills it whenever it was null.
        val player = holder.player!!
        val url = cam.displayUrl()
        if (url.isNotBlank()) {
            player.setMediaSource(PlayerFactory.build(holder.itemView.context, url))
            player.prepare()
            player.playWhenReady = true
        } else {
            player.stop()
        }

        holder.itemView.setOnClickListener { onClick(cam) }
        // Returning true marks the long press as handled.
        holder.itemView.setOnLongClickListener { onLongClick(cam); true }
        // The row and the player view get the same listeners, so a tap on either one reaches the
        // same callbacks.
        holder.playerView.setOnClickListener { onClick(cam) }
        holder.playerView.setOnLongClickListener { onLongClick(cam); true }
    }

    override fun onViewRecycled(holder: Holder) {
        releasePlayer(holder)
        super.onViewRecycled(holder)
    }

    private fun releasePlayer(holder: Holder) {
        holder.player?.let {
            players.remove(it)
            it.release()
        }
        // Cleared even when there was no player, so the next bind of this holder builds a new
        // player.
        holder.player = null
        holder.playerView.player = null
    }

    fun pauseAll() {
        players.forEach { it.pause() }
    }

    fun releaseAll() {
        // Releases every tracked player and empties the set, so a later pauseAll finds nothing to
        // pause.
        players.forEach { it.release() }
        players.clear()
    }

    override fun getItemCount() = cameras.size
}
