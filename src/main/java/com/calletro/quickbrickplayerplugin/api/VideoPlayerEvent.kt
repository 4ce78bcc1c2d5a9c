package com.calletro.quickbrickplayerplugin.api

/**
 * The events the player view sends to its JS component, by the prop name that receives them.
 */
enum class VideoPlayerEvent(val eventName: String) {
    /**
     * The JS side listens by eventName, so each string must stay equal to its prop name.
     */
    eventLoad("onVideoLoad"),
    eventProgress("onVideoProgress"),
    eventEnd("onVideoEnd"),
    eventBuffer("onVideoBuffer"),
    eventError("onVideoError"),
    eventSeek("onVideoSeek"),
    eventSeekProcessed("onVideoSeekProcessed"),
    eventPause("onPlaybackPause"),
    eventResume("onPlaybackResume"),
    eventStalled("onPlaybackStalled"),
    eventRateChange("onPlaybackRateChange"),
    eventReadyForDisplay("onReadyForDisplay"),
    eventSubtitles("onSubtitles"),
    eventAudioBecomingNoisy("onAudioBecomingNoisy");

    /**
     * Why playback started or stopped: the player's PLAY_WHEN_READY_CHANGE_REASON codes 1 to 5, and
     * the view's own idle and ready.
     */
    enum class PlayWhenReadyChangeReason(val value: String) {
        /**
         * The first five are declared in code order, so ordinal equals code minus one, e.g. Remote
         * is code 4 and ordinal 3.
         */
        UserRequest("user_request"),
        AudioFocusLoss("audio_focus_loss"),
        AudioBecomingNoisy("audio_becoming_noisy"),
        Remote("remote"),
        EndOfMediaItem("end_of_media_item"),
        Idle("idle"),
        VideoReady("video_ready"),
        Unknown("unknown")
    }
}
