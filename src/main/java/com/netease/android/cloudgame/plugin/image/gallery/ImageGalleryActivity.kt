/*
 * Lets the user pick images from device storage and returns the selection to the caller as the
 * activity result. onCreate reads the size limit, select count, preselected images and MIME filter
 * from the intent, then fills a NormalGalleryAdapter grid. A spinner of image buckets is loaded on
 * an IO thread, and picking a bucket queries that bucket's images into the adapter. The adapter
 * calls back into onItemClick in single-pick mode, or into canAddFile and onSelectCountChanged in
 * multi-pick mode. Both modes end in confirmSelection, which reads the adapter's selected list; a
 * preview screen returning RESULT_OK ends there too.
 */
package com.netease.android.cloudgame.plugin.image.gallery

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.ImageGalleryBinding
import app.image.ImageModule
import app.image.R
import logging.Logger
import router.Router
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageBucket
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import java.io.File

/**
 * Router path that callers use to open this picker.
 */
@Route(path = "/image/ImageGalleryActivity")
class ImageGalleryActivity : BaseActivity(),
    NormalGalleryAdapter.OnItemClickListener, NormalGalleryAdapter.SelectionListener {

    private lateinit var binding: ImageGalleryBinding
    private var spinner: Spinner? = null
    private var adapter:NormalGalleryAdapter? = null

    /**
     * Raw MIME strings from the intent, used only in onCreate to build mimeTypeSet.
     */
    private var mimeTypes: ArrayList<String>? = null
    private var preSelectedImages: ArrayList<ImageInfo>? = null
    private val logTag = "ImageGalleryActivity"

    /**
     * Size cap in megabytes, compared in bytes as imageLimitMb * 1024 * 1024, so the default 10
     * allows up to 10485760 bytes.
     */
    private var imageLimitMb = 10
    /**
     * A value of 1 or less means single-pick mode, where tapping an image finishes or previews it;
     * above 1, toggles and a confirm button are used.
     */
    private var selectLimit = 1
    /**
     * 1 shl 12 = 4096, passed when opening the preview; onActivityResult does not compare it.
     */
    private val requestCode = 1 shl 12
    /**
     * Filter handed to queryImages for every bucket load.
     */
    private val mimeTypeSet = HashSet<IViewImageService.ImageMimeType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val orientation = resources.configuration.orientation
        // The column count is fixed when the activity is created: 5 in landscape, 3 otherwise.
        val colCount = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3

        binding = ImageGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        imageLimitMb = intent.getIntExtra("IMAGE_LIMIT_SIZE_MB", 10)
        selectLimit = intent.getIntExtra("SELECT_LIMIT_COUNT", 1)

        preSelectedImages = intent.getParcelableArrayListExtra("PRE_SELECTED_IMAGE_LIST")
        mimeTypes = intent.getStringArrayListExtra("MIME_TYPE")

        // Only enum entries whose mime string appears in the extra are kept, and unknown strings
        // are dropped, so a list with no known type leaves the set empty instead of falling back
        // to all types.
        if (!mimeTypes.isNullOrEmpty()) {
            val mimeArr = IViewImageService.ImageMimeType.values()
            val pickTypes = ArrayList<IViewImageService.ImageMimeType>()
            for (mime in mimeArr) {
                if (mimeTypes!!.contains(mime.mime)) pickTypes.add(mime)
            }
            mimeTypeSet.addAll(pickTypes)
        } else {
            mimeTypeSet.addAll(IViewImageService.mimeTypes.allMimeTypes)
        }

        Logger.d(logTag, "mime type $mimeTypeSet")

        setupActionBar()

        adapter = NormalGalleryAdapter()
        binding.tipsView.adapter = adapter
        binding.tipsView.layoutManager = GridLayoutManager(this, colCount)
        binding.tipsView.addItemDecoration(GridSpacingItemDecoration().setSpacing(3.dpToPx(), 0))
        // selectLimit must reach the adapter before any view holder is created, because it decides
        // whether a holder wires the click listener or the switch listener.
        adapter!!.let {
            it.clickListener = this
            it.selectListener = this
            it.selectLimit = selectLimit
        }

        // Preselected images seed the adapter's selection, and the button shows their count, for
        // example "3 selected" for three images.
        if (preSelectedImages != null && preSelectedImages!!.isNotEmpty()) {
            adapter!!.let {
                it.setSelectedImages(preSelectedImages!!)
            }
            normalActionBar?.setButtonText(formatResString(R.string.selected_count, preSelectedImages!!.size))
        }
    }

    private fun setupActionBar() {
        normalActionBar?.setCenterContent(
            View.inflate(this, R.layout.gallery_actionbar, null), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The spinner is found in the action bar after the custom content is inflated; if it is
        // absent, buckets are never loaded and, because images load only from the spinner's
        // selection callback, the grid stays empty.
        spinner = normalActionBar?.getRootView()?.findViewById(R.id.spinner)
        spinner?.let {
            ThreadPool.instance.submitIo({
                ImageModule.obtain().getViewImageService()?.getImageBuckets(this@ImageGalleryActivity)
            }, object : ThreadPool.Callback<List<ImageBucket>?> {
                override fun onResult(result: List<ImageBucket>?) {
                    Logger.d(logTag, "image bucket list: $result")
                    result ?: return

                    // The "All images" entry has an empty id and the summed count, for example
                    // buckets of 4 and 6 give it 10, and it is inserted at index 0.
                    val buckets = ArrayList(result)
                    val all = ImageBucket("", R.string.all_images.getResString())
                    for (bucket in result) {
                        all.count = all.count + bucket.count
                    }
                    buckets.add(0, all)
                    // This callback is not a MainThreadCallback, so the spinner is touched through
                    // CGApp.getHandler().
                    CGApp.getHandler().post {
                        spinner?.adapter = GallerySpinnerAdapter(this@ImageGalleryActivity)
                        (spinner?.adapter as GallerySpinnerAdapter).setBuckets(buckets)
                        spinner?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, id: Long) {
                                (spinner?.adapter as GallerySpinnerAdapter).setSelectedIndex(pos)
                                loadImagesOfBucket(buckets[pos].id)
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {}
                        })
                    }
                }
            })
        }

        // In single-pick mode the confirm button is hidden; otherwise it starts at a count of 0
        // and confirms on click.
        if (selectLimit <= 1) {
            normalActionBar?.setRightVisible(false)
        } else {
            normalActionBar?.let {
                it.setButtonText(formatResString(R.string.selected_count, 0))
                it.setButtonTextColor(com.netease.android.cloudgame.utils.getColor(R.color.text_primary))
                it.setButtonClickListener {
                    confirmSelection()
                }
            }
        }
    }

    /**
     * Queries on an IO thread and replaces the adapter's items on the main thread; a null result
     * keeps the current items.
     */
    private fun loadImagesOfBucket(bucketId: String?) {
        ThreadPool.instance.submitIo({
            ImageModule.obtain().getViewImageService()?.queryImages(this, bucketId, mimeTypeSet)
        }, object : ThreadPool.MainThreadCallback<List<ImageInfo>?> {
            override fun onResult(result: List<ImageInfo>?) {
                Logger.d(logTag, "image info list: $result")
                result ?: return
                adapter?.setItems(result)
            }
        })
    }

    /**
     * Single-pick only: by the time this runs, the adapter has already replaced its selection with
     * this item, so confirmSelection returns it.
     */
    override fun onItemClick(item: ImageInfo) {
        Logger.d(logTag, "onClickItem $item")
        if (selectLimit > 1) return
        // An empty path skips the existence and size checks.
        if (!TextUtils.isEmpty(item.path)) {
            val file = File(item.path!!)
            if (!file.exists()) {
                ToastUtils.showIconToastRes(R.string.file_not_exist)
                return
            }
            // Int bytes compared with the Long file length, for example 10 MB gives 10485760.
            if (file.length() > (imageLimitMb * 1024 * 1024)) {
                Logger.w(logTag, "file length exceed limit $imageLimitMb MB")
                ToastUtils.showIconToast(resources.getString(R.string.file_size_exceed, imageLimitMb))
                return
            }
        }
        // With GO_TO_PREVIEW the preview screen decides; its RESULT_OK reaches onActivityResult,
        // which confirms.
        val toPreview = intent.getBooleanExtra("GO_TO_PREVIEW", false)
        if (toPreview) {
            if (TextUtils.isEmpty(item.path)) return
            Router.getInstance().build("/image/ImagePreviewActivity")
                .withParcelable("PREVIEW_IMAGE_ITEM", item)
                .withString("PREVIEW_ACTION_TEXT", R.string.preview_action.getResString())
                .navigation(this, requestCode)
        } else confirmSelection()
    }

    /**
     * @return 如果能选择就返回 true 否则 false
     */
    override fun canAddFile(path: String?): Boolean {
        // Asked by the adapter before a toggle is added; with selectLimit 3 and 3 already
        // selected, a toast is shown and false is returned before any file check runs.
        if (adapter!!.getSelected().size >= selectLimit) {
            ToastUtils.showIconToast(formatResString(R.string.select_limit_reached, selectLimit))
            return false
        }

        // The same existence and size checks as onItemClick, applied only to a non-empty path.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path!!)
            if (!file.exists()) {
                ToastUtils.showIconToastRes(R.string.file_not_exist)
                return false
            }
            if (file.length() > (imageLimitMb * 1024 * 1024)) {
                Logger.w(logTag, "file length exceed limit $imageLimitMb MB")
                ToastUtils.showIconToast(resources.getString(R.string.file_size_exceed, imageLimitMb))
                return false
            }
        }

        return true
    }

    /**
     * Keeps the confirm button text in step with the adapter's selection size.
     */
    override fun onSelectCountChanged(count: Int) {
        Logger.d(logTag, "select count $count")

        normalActionBar?.let {
            it.setButtonText(formatResString(R.string.selected_count, count))
        }
    }

    /**
     * Any RESULT_OK confirms, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            confirmSelection()
        }
    }

    /**
     * With nothing selected the activity finishes without calling setResult; otherwise multi-pick
     * returns the whole list and single-pick returns only the first item.
     */
    private fun confirmSelection() {
        val selected = adapter!!.getSelected()
        if (selected.size > 0) {
            val intent = Intent()
            if (selectLimit > 1) {
                intent.putParcelableArrayListExtra("SELECTED_IMAGE_LIST", selected)
            } else {
                intent.putExtra("SELECTED_IMAGE_ITEM", selected[0])
            }
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }
}
