package audio

import android.media.AudioAttributes
import android.media.SoundPool
import com.netease.android.cloudgame.application.CGApp

/** The metronome's tick: each raw sound is loaded into a SoundPool once and played on every beat. */
object TraceLogger {
    private val sounds = HashMap<Int, Int>()
    private val pool: SoundPool by lazy {
        SoundPool.Builder().setMaxStreams(2).setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        ).build().also { pool ->
            // The first tick of a sound plays once it has loaded.
            pool.setOnLoadCompleteListener { p, id, status -> if (status == 0) p.play(id, 1f, 1f, 1, 0, 1f) }
        }
    }

    fun tick(rawRes: Int) {
        val loaded = sounds[rawRes]
        if (loaded == null) {
            sounds[rawRes] = pool.load(CGApp.getApplication(), rawRes, 1)
        } else {
            pool.play(loaded, 1f, 1f, 1, 0, 1f)
        }
    }
}
