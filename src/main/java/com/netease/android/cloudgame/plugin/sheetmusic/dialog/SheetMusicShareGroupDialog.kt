/*
 * Lets the user pick groups to share an already posted score into, from a paged list that a
 * presenter loads into a LoaderLayout with loading, empty and error views. The adapter reports its
 * selection back so the confirm button is enabled only while something is selected. Confirming
 * sends scoreId with the selected groups' tids to the broadcast service. On code 0 it toasts,
 * dismisses and invokes onShared. The first load and retry both call presenter.refresh, and
 * reaching the list bottom calls loadMore.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import broadcast2.BroadcastService
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable2

import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.sheetmusic.binding.LoaderListBinding
import keyboard.KeyboardUtils
import logging.Logger
import app.res2.ServiceLocator
import sheetmusic.CountDownImageRes
import sheetmusic.LayoutIds
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import app.toast.ToastUtils

class SheetMusicShareGroupDialog(activity:Activity,private val scoreId:String,private val onShared:Callback?):BaseDialog2(activity) {
    private lateinit var b:LoaderListBinding
    private lateinit var adapter:ShareGroupListAdapter
    private lateinit var presenter:ShareGroupListPresenter
    init {
        setContentLayout(LayoutIds.sheetmusic_share_group_dialog)
        setCornerRadius(dpToPx(16,getHostActivity()))
        setWindowBackground(getDrawable2(PluginColorRes.dialog_background,activity))
    }
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        b=LoaderListBinding.bind(getContentView()!!)
        b.buttonA.setDebouncedClickListener{dismiss()}
        b.buttonB.setDebouncedClickListener{onConfirmClicked()}
        val l = b.loaderLayout
        l.setRetryListener{onRetryClicked()}
        l.setLoadingView(LoaderLayout.LoadingView(getHostActivity()))
        l.setEmptyView(LoaderLayout.EmptyView(getHostActivity()).apply{
            setDescText("\u60a8\u8fd8\u672a\u52a0\u5165\u4efb\u4e00\u7fa4\u7ec4")
            setRetryVisibility(View.GONE)
        })
        l.setErrorView(LoaderLayout.ErrorView(getHostActivity()))
        b.listView.layoutManager=LinearLayoutManager(context)
        // With no item animator, selection changes redraw rows at once instead of animating.
        b.listView.itemAnimator=null
        // Each selection change re-evaluates the confirm button. Going from one selected group to
        // none disables it again.
        adapter=ShareGroupListAdapter(getHostActivity()){selected->b.buttonB.isEnabled=selected.isNotEmpty()}
        b.listView.adapter=adapter
        // An orientation of 1 gives horizontal divider lines between rows of the vertical list.
        // The divider drawable is assumed to exist.
        b.listView.addItemDecoration(DividerItemDecoration(context,1).apply{setDrawable(getDrawable2(CountDownImageRes.list_divider)!!)})
        presenter=ShareGroupListPresenter(b.loaderLayout,adapter)
        // The presenter is attached to this dialog before its first refresh fills the adapter.
        presenter.attach(this)
        presenter.refresh()
        // load the next page once the list settles at its bottom
        b.listView.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView:RecyclerView,newState:Int){
                // Fires once per scroll stop when the list cannot move further down. Stopping at
                // the bottom again calls loadMore again.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&!recyclerView.canScrollVertically(1))presenter.loadMore()
            }
        })
    }
    private fun onConfirmClicked()=shareToGroups()
    private fun shareToGroups(){
        // Guards direct calls, since the disabled button normally blocks an empty selection.
        if(adapter.selectedGroups.isEmpty()){
            Logger.w("SheetMusicShareGroupDialog","selected empty")
            return
        }
        ServiceLocator.get("broadcast",BroadcastService::class.java).let{svc->
            svc.fetchTopicList(scoreId,adapter.selectedGroups.mapNotNull{it.tid}){code,msg->
                if(code==0) {
                    ToastUtils.showIconToastRes(PluginStringRes.share_success)
                    dismiss()
                    onShared?.call()
                }else{
                    ToastUtils.showIconToast(msg)
                }
            }
        }
    }
    private fun onRetryClicked()=loadGroups()
    private fun loadGroups()=presenter.refresh()
    override fun dismiss(){
        // If nothing has focus, super.dismiss is returned at once. Otherwise the keyboard is
        // hidden first, then super.dismiss runs.
        KeyboardUtils.hideKeyboard(window?.currentFocus?:return super.dismiss())
        super.dismiss()
    }
}
