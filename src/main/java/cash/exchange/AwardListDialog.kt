/*
 * Shows at most three awards from ApplyAwardList in a dialog, building each as a code-made
 * vertical column of a padded icon over a caption of up to two lines. onCreate clears the layout's
 * award container before filling it, so the columns always come from the current list. Both the
 * close and commit buttons only dismiss the dialog.
 */
package cash.exchange

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.profit.data.ApplyAwardList
import com.netease.android.cloudgame.utils.colorOf
import com.netease.android.cloudgame.utils.dpToPx
import hb.R
import kotlin.ranges.coerceAtMost

/**
 * Both buttons use this class as their listener, so each one ends in the same dismiss, and nothing
 * is reported back to the caller.
 */
class AwardListDialog(activity: Activity, private val applyAwardList: ApplyAwardList) : BaseDialog2(activity), View.OnClickListener {

    init {
        setContentLayout(R.layout.award_list_dialog_layout)
    }

    override fun onClick(v: View) {
        dismiss()
        return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val awardContainer = findViewById<LinearLayout>(R.id.award_container)
        awardContainer.removeAllViews()
        // A null awards list gives a count of 0, so the loop body never runs; five awards still
        // give only three columns.
        val awardCount = applyAwardList.awards.orEmpty().size.coerceAtMost(3)
        for (i in 0 until awardCount) {
            // The !! is reached only when awardCount is above 0, which needs awards to be
            // non-null.
            val awardInfo = applyAwardList.awards!![i]
            val container = LinearLayout(hostActivity)
            container.orientation = LinearLayout.VERTICAL

            val icon = ImageView(hostActivity)
            icon.setBackgroundResource(R.drawable.award_item_bg)
            icon.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
            ImageLoader.load(hostActivity, icon, awardInfo.icon)
            // The 88dp icon square matches the 88dp column width set on the outer params below.
            val iconLp = LinearLayout.LayoutParams(dpToPx(88), dpToPx(88))
            container.addView(icon, iconLp)

            val desc = TextView(hostActivity)
            desc.maxLines = 2
            desc.gravity = Gravity.CENTER
            desc.ellipsize = TextUtils.TruncateAt.END
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            desc.setTextColor(colorOf(R.color.text_normal))
            desc.text = awardInfo.text
            val descLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            descLp.topMargin = dpToPx(8)
            container.addView(desc, descLp)

            val lp = LinearLayout.LayoutParams(dpToPx(88), ViewGroup.LayoutParams.WRAP_CONTENT)
            // There is no outer margin at either edge, and neighbouring columns get 8+8 = 16dp
            // between them; with a single award both margins are 0.
            lp.marginStart = if (i == 0) 0 else dpToPx(8)
            lp.marginEnd = if (i == awardCount - 1) 0 else dpToPx(8)
            awardContainer.addView(container, lp)
        }

        findViewById<View>(R.id.close_btn).setOnClickListener(this)
        findViewById<View>(R.id.commit).setOnClickListener(this)
    }
}
