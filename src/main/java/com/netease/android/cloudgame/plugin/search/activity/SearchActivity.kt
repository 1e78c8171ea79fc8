package com.netease.android.cloudgame.plugin.search.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.binding4.GridBinding
import app.binding4.PagerBinding
import app.binding4.TabBinding
import app.binding4.TagsBinding
import app.res2.ServiceLocator
import app.viewmodel.TextStateViewModel
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.search.presenter.HotSearchPresenter
import com.netease.android.cloudgame.plugin.search.presenter.SearchBannerPresenter
import com.netease.android.cloudgame.plugin.search.presenter.SearchHistoryPresenter
import com.netease.android.cloudgame.plugin.search.presenter.SearchResultPresenter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import searchres.R
import searchservice.SearchService

/**
 * The search screen that SearchNavigator.jumpSearchUI opens. While the input is empty it shows the banner, the
 * history and the hot searches; once it holds a keyword, the result tabs. The presenters share the input through
 * this activity's TextStateViewModel: title is the text typed; a hot search (subtitle) or a history tag (message)
 * is put into the input. EXTRA_HINT is the input's hint, searched when the input is submitted empty.
 */
class SearchActivity : BaseActivity() {

    private lateinit var input: EditText
    private var hintKeyword: String? = null
    private val presenters = ArrayList<AbstractViewPresenter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)
        input = findViewById(R.id.search_input)
        findViewById<View>(R.id.search_back).setOnClickListener { finish() }
        hintKeyword = intent.getStringExtra(EXTRA_HINT)?.takeIf { it.isNotEmpty() }
        hintKeyword?.let { input.hint = it }

        val viewModel = ViewModelProvider(this)[TextStateViewModel::class.java]
        input.doAfterTextChanged { viewModel.title.value = it?.toString()?.trim() ?: "" }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = input.text.toString().trim().ifEmpty { hintKeyword ?: "" }
                fill(keyword)
                true
            } else {
                false
            }
        }
        val fillObserver = Observer<String> { fill(it) }
        viewModel.subtitle.observe(this, fillObserver)
        viewModel.message.observe(this, fillObserver)

        presenters.add(SearchBannerPresenter(this, PagerBinding.bind(findViewById(R.id.search_banner))))
        presenters.add(SearchHistoryPresenter(this, TagsBinding.bind(findViewById(R.id.search_history))))
        presenters.add(HotSearchPresenter(this, GridBinding.bind(findViewById(R.id.search_hot))))
        presenters.add(SearchResultPresenter(this, TabBinding.bind(findViewById(R.id.search_result))))
        presenters.forEach { it.onAttach() }

        viewModel.title.value = ""
        intent.getStringExtra(EXTRA_KEYWORD)?.let { fill(it) }
    }

    /** Puts keyword into the input (which searches it) and into the history. */
    private fun fill(keyword: String?) {
        if (keyword.isNullOrEmpty()) {
            return
        }
        if (input.text.toString() != keyword) {
            input.setText(keyword)
            input.setSelection(keyword.length)
        }
        ServiceLocator.get("search", SearchService::class.java).addHistory(keyword)
    }

    override fun onDestroy() {
        presenters.forEach { it.onDetach() }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_KEYWORD = "KEYWORD"
        const val EXTRA_HINT = "HINT"
    }
}
