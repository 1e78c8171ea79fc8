/*
 * Loads the exchange rules from the server once and shows each rule as one row of a list. The
 * loader layout shows a spinner during the POST request. It switches to the content on success, or
 * to an error view on failure. Tapping retry on the error view runs the same loadRules call again.
 */
package com.netease.android.cloudgame.plugin.profit.activity

import adapter.ExchangeQAAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.RecyclerBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.profit.data.TransferRules
import com.netease.android.cloudgame.utils.getResString
import item.ItemData
import res.StringRes
import app.toast.ToastUtils

@Route(path = "/profit/ExchangeQAActivity")
class ExchangeQAActivity : BaseActivity() {
    private lateinit var binding: RecyclerBinding
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ExchangeQAAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        normalActionBar?.setMessage(getResString(StringRes.exchange_qa_title))

        binding.loaderLayout.setRetryListener {
            loadRules()
        }
        binding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        binding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(this).apply { setRetryVisibility(View.GONE) })
        binding.loaderLayout.setErrorView(LoaderLayout.ErrorView(this))

        recyclerView = binding.recyclerView
        // also saves the adapter in the field, so the success callback can fill it later.
        recyclerView.adapter = ExchangeQAAdapter(this).also { adapter = it }
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(this)

        loadRules()
    }

    private fun loadRules() {
        binding.loaderLayout.showLoading()
        // The trailing {} makes an anonymous subclass, so TransferRules is kept as a concrete type
        // argument in the class's generic superclass.
        object : SimpleHttp.PostRequest<TransferRules>(ApiUrls.buildUrl("/api/v2/superstar/transfer_rules")) {}
            .setSuccessCallback {
                // Each rule becomes an ItemData with type 0. For example, three rules give three
                // rows. A null rules array gives an empty list, and the content view is still
                // shown rather than the empty view.
                adapter.setItems((it.rules ?: emptyArray()).map { rule -> ItemData(0, rule) })
                // A full notifyDataSetChanged is used because setItems replaces the whole list
                // rather than changing single rows.
                adapter.notifyDataSetChanged()

                binding.loaderLayout.showContent()
            }
            .setErrorCallback { _, msg -> ToastUtils.showIconToast(msg)
                binding.loaderLayout.showError()}
            .send()
    }
}
