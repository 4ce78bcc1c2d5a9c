package playback

import androidx.lifecycle.MutableLiveData
import com.calletro.quickbrickplayerplugin.api.IPlayer

/**
 * The one player of the process, shared by the player views and the player service. Each user
 * retains it and releases it when done; when the last one releases, the player is released and the
 * value becomes null, which tells the observers it is gone.
 */
class PlayerHolder private constructor() {
    val playerData = MutableLiveData<IPlayer>()
    private var users = 0

    fun retain() {
        users++
    }

    fun release() {
        // Example: two retains then one release leaves users at 1, and the player is kept. An
        // extra release past zero also clears it.
        if (--users > 0) return
        // Reset so the count never stays negative after unmatched releases.
        users = 0
        playerData.value?.release()
        // setValue is main-thread only, so release() must run on the main thread.
        playerData.value = null
    }

    companion object {
        private val instance = PlayerHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
