/*
 * Plays one raw sound resource at a time through a single shared MediaPlayer, and runs a repeating
 * vibration. Sound and vibration each have their own start and stop calls and keep separate state,
 * so cancel does not touch playback and release does not stop vibrating.
 */
package cn.galvivel.android.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import cn.galvivel.android.BaseApplication

object SoundPoolUtil {

    private var mMediaPlayer: MediaPlayer? = null

    fun play(resId: Int, isLoop: Boolean) {
        // A sound still playing is released before the next one takes its place.
        release()
        mMediaPlayer = MediaPlayer.create(BaseApplication.getInstance(), resId)
        mMediaPlayer?.isLooping = isLoop
        mMediaPlayer?.apply {
            setOnCompletionListener {
                // A one-shot sound frees its player when it finishes. A looping one never
                // completes, so it plays until release is called.
                if (!isLoop) {
                    SoundPoolUtil.release()
                }
            }
        }
        mMediaPlayer?.start()
    }

    fun release() {
        mMediaPlayer?.release()
    }

    private var vibrator: Vibrator? = null

    /**
     * 根据特定规则震动
     */
    private val vibratePattern = longArrayOf(1000, 1000, 1000, 1000)

    fun vibrate() {
        // The Vibrator is stored so that cancel later stops this same service. A cancel made
        // before any vibrate call does nothing.
        vibrator = BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Pattern values alternate off and on times in ms, starting with a delay. With repeat
            // index 0 the whole pattern starts over, giving 1 s pause, 1 s buzz, without end until
            // cancel.
            val effect = VibrationEffect.createWaveform(vibratePattern, 0)
            val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
            vibrator?.vibrate(effect, attributes)
        } else {
            vibrator?.vibrate(vibratePattern, 0)
        }
    }

    fun cancel() {
        vibrator?.cancel()
    }
}
