/*
 * Shows a scrollable image screen whose action bar title is the rules button text and whose image
 * is loaded from the rule URL in the info passed in.
 */
package com.netease.android.cloudgame.plugin.profit.activity

import android.os.Bundle
import binding.ImageScrollBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.profit.data.SuperstarInfo
import com.netease.android.cloudgame.utils.getResString
import res.StringRes

/** The star programme's rules, opened by MyProfitActivity's rules button: the rule image of the SuperstarInfo it hands on. */
@Route(path = "/profit/StarRulesActivity")
class StarRulesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ImageScrollBinding.inflate(layoutInflater)
        setContentView(binding.root)
        normalActionBar?.setMessage(getResString(StringRes.profit_btn_star_rules))

        // The cast is to the nullable type, so a missing extra yields null instead of throwing,
        // and the loader is then given a null URL.
        val info = intent.getSerializableExtra("SUPERSTAR_INFO") as SuperstarInfo?
        ImageLoader.glideLoader.displayUrl(this, binding.imageView, info?.activityRuleUrl)
    }
}
