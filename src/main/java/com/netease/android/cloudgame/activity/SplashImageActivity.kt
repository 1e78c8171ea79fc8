package com.netease.android.cloudgame.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding2.SplashImageBinding
import com.bumptech.glide.Glide
import com.netease.android.cloudgame.api.ad.model.SplashDisplays
import logging.Logger

/**
 * The opening image from the "splash_displays" extra, shown for its delay with a skipping
 * countdown; a tap on the image opens its link from the main screen. Every path ends in
 * MainActivity, at the latest by the 30-second watchdog.
 */
class SplashImageActivity : AppCompatActivity() {

    private val tag = "SplashImageActivity"
    private val handler = Handler(Looper.getMainLooper())
    private var mainStarted = false
    private var remaining = 0
    private lateinit var skip: TextView

    private val tick = object : Runnable {
        override fun run() {
            if (remaining <= 0) {
                startMainActivity(null)
                return
            }
            skip.text = "跳过 $remaining"
            remaining--
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val displays = intent.getSerializableExtra("splash_displays") as? SplashDisplays
        if (displays == null || !displays.isImage() || !displays.isValid()) {
            Logger.info(tag, "no image to show")
            startMainActivity(null)
            return
        }
        val binding = SplashImageBinding.inflate(layoutInflater)
        binding.imageView.setOnClickListener { startMainActivity(displays.link) }
        skip = binding.skipText
        skip.setOnClickListener { startMainActivity(null) }
        setContentView(binding.rootView)
        Glide.with(this).load(displays.image).into(binding.imageView)

        remaining = displays.delay.coerceAtLeast(1)
        tick.run()
        // 卡顿 watchdog: still here after 30 s, go on to the main screen
        handler.postDelayed({ startMainActivity(null) }, 30000L)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // disable: the image ends on its own
    }

    private fun startMainActivity(link: String?) {
        if (mainStarted) return
        mainStarted = true
        handler.removeCallbacksAndMessages(null)
        Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            if (!link.isNullOrEmpty()) putExtra("jump_link_name", link)
            startActivity(this)
        }
        finish()
        overridePendingTransition(0, 0)
    }
}
