/*
 * Shows a horizontally paged banner of manga covers, built in code, with at most one native ad
 * page in front, and opens the detail screen when a cover is tapped. createView builds the layout
 * and hands it to bindData. bindData turns ModuleData into a list of carousel entries, then calls
 * setupCarousel, setupIndicators, startAutoScroll and loadNativeAd in that order. CarouselAdapter
 * reports a large fixed page count and maps every adapter position back onto that list with a
 * modulo, so paging seems endless. A main-thread handler advances one page at a time, and the
 * page-change and drag callbacks pause and re-arm it. cleanup removes the pending advance.
 */
package com.belmenia.app.ui.module

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.settings.AppConfigHelper
import app.startup.ImageLoader
import com.anythink.nativead.api.ATNativeAdView
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.AdManager
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData

/**
 * 轮播图模块 - 轮播中最多插入1个原生广告
 */
class CarouselModuleView1(context: Context) : BaseModuleView(context) {

    /**
     * Created in createView and read by the adapter setup, the page callback, the auto-scroll
     * runnable and isCurrentItemAd. Until createView runs it is null, so a bindData call before
     * then attaches no adapter.
     */
    private var viewPager: ViewPager2? = null

    /**
     * Holds one dot per carousel entry. setupIndicators fills it, and updateIndicators recolours
     * it from the page callback.
     */
    private var indicatorContainer: LinearLayout? = null

    /**
     * Rebuilt on every setupCarousel call from whatever carouselItems holds at that moment.
     */
    private var carouselAdapter: CarouselAdapter? = null

    // 自动滑动相关
    private val autoScrollHandler = Handler(Looper.getMainLooper())
    /**
     * The single pending advance, kept so that stopAutoScroll can remove exactly this callback
     * from the handler.
     */
    private var autoScrollRunnable: Runnable? = null
    /**
     * Cleared when a drag begins and set again when that drag comes to rest. startAutoScroll
     * returns early while it is false.
     */
    private var isAutoScrollEnabled = true
    /**
     * True only between SCROLL_STATE_DRAGGING and the next SCROLL_STATE_IDLE, so page selections
     * caused by the drag don't re-arm the timer mid-gesture.
     */
    private var isUserScrolling = false

    // 广告视图
    private var nativeAdView: ATNativeAdView? = null

    // 当前数据
    private var currentData: List<MangaItem> = emptyList()
    /**
     * What the adapter pages through: at most one ad entry at index 0, then one entry per manga in
     * the order of moduleData.data. Every modulo in this class divides by its size.
     */
    private var carouselItems: List<CarouselItem> = emptyList()

    // 点击监听器
    private var onItemClickListener: OnItemClickListener? = null

    companion object {
        private const val TAG = "CarouselModuleView1"
        /**
         * Delay in milliseconds before advancing away from a manga page.
         */
        private const val AUTO_SCROLL_DELAY =5000L

        /**
         * Delay used instead while the current page is the ad, three times the manga delay (15000
         * vs 5000 ms).
         */
        private const val AD_AUTO_SCROLL_DELAY = 15000L

    }
    override fun getModuleType(): String {
        return "轮播图"
    }

    /**
     * Builds a vertical outer LinearLayout holding a FrameLayout holding the ViewPager2, and binds
     * the data before returning. By the time the caller attaches the view, the carousel is already
     * filled and auto-scrolling.
     */
    override fun createView(moduleData: ModuleData, container: ViewGroup?): View {
        // 创建外层容器
        val outerContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // 设置默认外边距
                bottomMargin = (5 * context.resources.displayMetrics.density).toInt()
                // The margins are dp converted to pixels by density. At density 3, 9 dp gives 27
                // px on each side and 5 dp gives 15 px below.
                leftMargin = (9 * context.resources.displayMetrics.density).toInt()
                rightMargin = (9 * context.resources.displayMetrics.density).toInt()
            }
            setPadding(0, 0, 0, 0) // 移除容器自身的内边距
        }

        // 创建轮播图容器 - 移除背景样式
        val carouselContainer = FrameLayout(context).apply {
            // 四周 margin 为 0
            val marginPx = (0 * context.resources.displayMetrics.density).toInt()

            // 设置 layoutParams：宽度占满，高度为屏幕高度的 1/4 减 200 像素
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  // 宽度占满父容器
                context.resources.displayMetrics.heightPixels/4 - 200
            ).apply {
                // The height set above is a quarter of the screen height in pixels minus 200 px; a
                // 2400 px screen gives 600 − 200 = 400 px. The margins here are all 0.
                setMargins(marginPx, marginPx, marginPx, marginPx)
            }
        }

        // 创建ViewPager2
        viewPager = ViewPager2(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )

            // 页面变换：保持页面原始缩放
            setPageTransformer { page, position ->
                page.scaleX = 1.0f
                // Both scales are reset to 1 on every transform call, so pages slide without any
                // zoom, whatever the scroll offset.
                page.scaleY = 1.0f
            }
        }
        carouselContainer.addView(viewPager)

        // 创建指示器（仅保留引用，未加入布局）
        indicatorContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            // 16 dp in pixels, used as the bottom margin that lifts the dots above the lower edge
            // of a FrameLayout parent.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                context.resources.displayMetrics
            ).toInt()
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                setMargins(0, 0, 0, padding)
            }
        }

        outerContainer.addView(carouselContainer)

        // 绑定数据到外层容器
        bindData(outerContainer, moduleData)

        return outerContainer
    }

    /**
     * Replaces currentData and carouselItems, then runs the setup chain only when at least one
     * entry exists. With empty data, nothing after building the list runs.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        // 当前漫画数据
        currentData = moduleData.data

        carouselItems = if (currentData.isNotEmpty()) {
            val mutableList = mutableListOf<CarouselItem>()

            // 添加广告位（根据配置判断是否允许展示）
            if (AppConfigHelper.getNativeAdCount(context) != 0) {
                // A comma-separated config value. Entries are trimmed, so "a, b" and "a,b" match
                // alike.
                val globalAdFreeChannels = AppConfigHelper.getAdFreeChannel(context)
                    .split(",")
                    .map { it.trim() }

                var shouldAddAd = true

                // The ad is dropped only when both lists match: the channel list contains
                // "baidutuiguang" and the version list contains "1.0.0". If either check fails,
                // the ad stays. A native ad count of 0 skips the entry before either list is read.
                if (globalAdFreeChannels.contains("baidutuiguang")) {
                    val lunboAdFreeVersions = AppConfigHelper.getAdFreeVersion(context)
                        .split(",")
                        .map { it.trim() }
                    if (lunboAdFreeVersions.contains("1.0.0")) {
                        shouldAddAd = false
                    }
                }

                // The ad goes in first, so it sits at index 0 and every manga shifts up by one;
                // three manga give [ad, m0, m1, m2].
                if (shouldAddAd) {
                    // 轮播图中最多添加1个广告
                    mutableList.add(CarouselItem.CarouselAdItem)
                }
            }

            // 添加所有漫画项
            currentData.forEach { manga ->
                mutableList.add(CarouselItem.CarouselMangaItem(manga))
            }

            mutableList
        } else {
            emptyList()
        }
        // 初始化轮播图
        if (carouselItems.isNotEmpty()) {
            // The order matters. The adapter must exist and the start page must be set before the
            // indicators read currentItem and before the timer picks its delay from the current
            // page.
            setupCarousel()
            setupIndicators()
            startAutoScroll()
            loadNativeAd()
        }
    }

    /**
     * 设置轮播图
     */
    private fun setupCarousel() {
        // The position passed on is the index in carouselItems, so with the ad at index 0 the
        // first manga is reported as 1, not 0. The listener runs before the detail screen is
        // opened.
        carouselAdapter = CarouselAdapter(carouselItems) { position, item ->
            when (item) {
                is CarouselItem.CarouselMangaItem -> {
                    onItemClickListener?.onItemClick(position, item.manga)
                    VideoPlayerDetailActivity.start(context,item.manga)
                }
                is CarouselItem.CarouselAdItem -> {
                    // 广告点击无额外处理
                }
            }
        }

        viewPager?.adapter = carouselAdapter

        // 从中间位置开始显示（实现无限滚动）
        if (carouselItems.isNotEmpty()) {
            // Jumps without animation to the adapter's centre, an index whose remainder is 0. The
            // first entry shows, and the user can swipe backwards thousands of pages before
            // reaching position 0.
            val startPosition = carouselAdapter!!.getStartPosition()
            viewPager?.setCurrentItem(startPosition, false)
        }

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Maps the virtual page to its entry; with 4 entries, page 5001 is entry 1.
                val actualPosition = position % carouselItems.size
                updateIndicators(actualPosition)

                // 页面改变时重置自动滑动定时器
                if (isAutoScrollEnabled && !isUserScrolling) {
                    // Restarting here means any page change, including the timer's own advance,
                    // resets the countdown and picks the delay that fits the new page.
                    restartAutoScroll()
                }
            }
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    // A finger drag pauses auto-scroll at once.
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        isUserScrolling = true
                        onUserInteractionStart()
                    }
                    ViewPager2.SCROLL_STATE_SETTLING -> {
                        // 用户抬手，等动画
                    }
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        // Only an IDLE that ends a user drag resumes scrolling. An IDLE after a
                        // timer-driven animation is ignored, because the page callback has already
                        // re-armed the timer.
                        if (isUserScrolling) {
                            isUserScrolling = false
                            // 用户滑动结束，恢复自动滑动
                            isAutoScrollEnabled = true
                            restartAutoScroll()
                        }
                    }
                }
            }
        })
    }

    /**
     * 设置指示器
     */
    private fun setupIndicators() {
        // The dots are rebuilt from scratch, so a new data set never keeps dots from the previous
        // one.
        indicatorContainer?.removeAllViews()
        if (carouselItems.isEmpty()) return

        for (i in carouselItems.indices) {
            val dot = View(context).apply {
                // Sizes and margins are raw pixels, not dp: 20×20 px dots with 16 px between
                // neighbours.
                layoutParams = LinearLayout.LayoutParams(
                    20,
                    20
                ).apply {
                    setMargins(8, 0, 8, 0)
                }
                setBackgroundResource(android.R.drawable.radiobutton_off_background)
            }
            indicatorContainer?.addView(dot)
        }

        // 选中当前页对应的指示器
        val currentPosition = viewPager?.currentItem?.let { it % carouselItems.size } ?: 0
        // Uses currentItem modulo the entry count, so right after setupCarousel the start page
        // lights dot 0. Without a pager it falls back to 0.
        updateIndicators(currentPosition)
    }
    /**
     * 更新指示器状态
     */
    private fun updateIndicators(position: Int) {
        // Lights only the dot at position and turns all others off, so an index past childCount
        // leaves every dot off.
        indicatorContainer?.let { container ->
            for (i in 0 until container.childCount) {
                val dot = container.getChildAt(i)
                dot.setBackgroundResource(
                    if (i == position) {
                        android.R.drawable.radiobutton_on_background
                    } else {
                        android.R.drawable.radiobutton_off_background
                    }
                )
            }
        }
    }
    /**
     * 开始自动滑动
     */
    private fun startAutoScroll() {
        // The guard counts manga, not carousel entries: one manga plus the ad gives two pages but
        // never auto-scrolls.
        if (currentData.size <= 1 || !isAutoScrollEnabled) return

        // The runnable moves one page forward and then calls this method again. This re-arms the
        // timer and picks the next delay from the page now current. The page change restarts the
        // timer too, so the pending runnable is removed first: only one is ever posted.
        stopAutoScroll()
        autoScrollRunnable = Runnable {
            viewPager?.let { viewPager ->
                val currentItem = viewPager.currentItem
                // Always moves forward by one page, with animation. From the centre start there
                // are about 5000 forward steps before the adapter's last page.
                viewPager.setCurrentItem(currentItem + 1, true)
                startAutoScroll()  // 递归启动
            }
        }

        // The delay is chosen for the page about to be left, not the next one, so while the ad is
        // showing the wait is 15 s.
        val delay: Long = if (isCurrentItemAd()) {
            AD_AUTO_SCROLL_DELAY
        } else {
            AUTO_SCROLL_DELAY
        }
        autoScrollHandler.postDelayed(autoScrollRunnable!!, delay)
    }

    /**
     * 停止自动滑动
     */
    private fun stopAutoScroll() {
        // Only removes the pending callback. isAutoScrollEnabled is left as it is, so a later
        // startAutoScroll can post again.
        autoScrollRunnable?.let { autoScrollHandler.removeCallbacks(it) }
    }

    /**
     * 用户开始交互
     */
    private fun onUserInteractionStart() {
            // The flag is set back once the drag has settled (SCROLL_STATE_IDLE). Until then, both
            // the page-change restart and `startAutoScroll` stay off.
            isAutoScrollEnabled = false
            stopAutoScroll()
    }

    /**
     * 重新开始自动滑动
     */
    private fun restartAutoScroll() {
            stopAutoScroll()
            startAutoScroll()
    }
    /**
     * Returns false when there is no pager or no entries, so the shorter manga delay applies in
     * those cases.
     */
    private fun isCurrentItemAd(): Boolean {
        viewPager ?: return false
        if (carouselItems.isEmpty()) return false

        // Uses the same modulo mapping as the page callback; 4 entries at page 5000 give index 0,
        // the ad.
        val currentItem = viewPager!!.currentItem % carouselItems.size
        return carouselItems[currentItem] is CarouselItem.CarouselAdItem
    }
    /**
     * 加载原生广告（预加载）
     */
    private fun loadNativeAd() {
        // Starts an ad load sized to the full screen width with a 4:3 height; 1080 px wide gives
        // 810 px. Any exception is caught, so a failure here does not propagate out of bindData.
        try {
            val screenWidth = context.resources.displayMetrics.widthPixels
            val screenHeight = (screenWidth * 0.75).toInt()
            // 广告加载会在 ViewHolder 中处理
            AdManager.getInstance().loadNativeAd(context, screenWidth, screenHeight)
        } catch (e: Exception) {
        }
    }
    /**
     * 设置点击监听器
     */
    override fun setOnItemClickListener(listener: OnItemClickListener?) {
        // Only stored here and read at click time, so a listener set after createView still takes
        // effect.
        this.onItemClickListener = listener
    }

    /**
     * 清理资源（用于页面销毁时调用）
     */
    fun cleanup() {
        // Stops the advance loop. Without this, the main-thread handler keeps posting page changes
        // for this view.
        stopAutoScroll()
        nativeAdView = null
    }

    /**
     * 轮播图适配器
     */
    private class CarouselAdapter(
        private val items: List<CarouselItem>,
        private val onItemClick: (Int, CarouselItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            /**
             * Used only by getItemViewType and onCreateViewHolder to choose between the two holder
             * layouts.
             */
            private const val VIEW_TYPE_MANGA = 0
            private const val VIEW_TYPE_AD = 1

            // 使用大数字实现无限滚动
            private const val INFINITE_COUNT = 10000
        }

        /**
         * Chooses the layout from the entry at position modulo the list size, so the ad type comes
         * back every items.size pages across the whole virtual range.
         */
        override fun getItemViewType(position: Int): Int {
            if (items.isEmpty()) return VIEW_TYPE_MANGA
            val actualPosition = position % items.size
            return when (items[actualPosition]) {
                is CarouselItem.CarouselMangaItem -> VIEW_TYPE_MANGA
                is CarouselItem.CarouselAdItem -> VIEW_TYPE_AD
            }
        }

        /**
         * A fixed 10000 virtual pages whenever there is data, and 0 pages for empty data.
         */
        override fun getItemCount(): Int {
            return if (items.isEmpty()) 0 else INFINITE_COUNT
        }

        /**
         * 获取实际起始位置（居中）
         */
        fun getStartPosition(): Int {
            // Rounds 5000 down to a multiple of the list size. With 3 entries, 5000 − 5000 % 3 =
            // 4998, which maps to entry 0; with 4 entries the result is 5000 itself.
            if (items.isEmpty()) return 0
            // 计算使实际数据在第一个位置的中间索引
            return INFINITE_COUNT / 2 - (INFINITE_COUNT / 2) % items.size
        }

        /**
         * Builds the item views in code. Each ViewPager2 page must fill the pager, so both roots
         * use MATCH_PARENT.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context

            val density = context.resources.displayMetrics.density

            return when (viewType) {
                VIEW_TYPE_MANGA -> {
                    val container = FrameLayout(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }

                    // 图片
                    val image = ShapeableImageView(context).apply {
                        // The framework ids icon and text1 are how MangaViewHolder finds these two
                        // children again.
                        id = android.R.id.icon
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        setPadding(0, 0, 0, 0)

                        // Rounds all four corners by 6 dp, which is 18 px at density 3.
                        shapeAppearanceModel = shapeAppearanceModel
                            .toBuilder()
                            .setAllCornerSizes(6f * context.resources.displayMetrics.density)
                            .build()
                    }

                    container.addView(image)

                    // 标题（叠加在图片上）  - 居左底部
                    val title = TextView(context).apply {
                        id = android.R.id.text1
                        // FrameLayout.LayoutParams with Gravity.START or Gravity.BOTTOM
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Pins the title to the bottom-start corner with 16 dp side margins
                            // and a 12 dp bottom margin. FrameLayout draws later children on top,
                            // so the title lies over the image.
                            gravity = Gravity.START or Gravity.BOTTOM
                            setMargins(
                                (16 * density).toInt(),
                                0,
                                (16 * density).toInt(),
                                (12 * density).toInt(),
                            )
                        }
                        textSize = 12f
                        maxLines = 1
                        ellipsize = android.text.TextUtils.TruncateAt.END
                        setTextColor(0xFFFFFFFF.toInt())
                        // 水平和垂直内边距
                        setPadding(
                            (8 * density).toInt(),
                            (4 * density).toInt(),
                            (8 * density).toInt(),
                            (4 * density).toInt()
                        )
                        // 标题背景
                        background = ContextCompat.getDrawable(context,R.drawable.carousel_title_bg)
                    }
                    container.addView(title)

                    MangaViewHolder(container)
                }
                VIEW_TYPE_AD -> {
                    val adContainer = FrameLayout(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // A solid grey comes first and is then replaced below by a grey rounded
                        // drawable with 6 dp corners. The padding is in raw pixels: 4 px on the
                        // sides and bottom, none on top.
                        setBackgroundColor(0xFFE4E4E4.toInt())

                        // 设置内边距
                        setPadding(4, 0, 4, 4)

                        // 添加圆角背景
                        val cornerRadius = context.resources.displayMetrics.density * 6 // 6dp 圆角半径

                        val roundedBackground = android.graphics.drawable.GradientDrawable().apply {
                            setColor(0xFFE4E4E4.toInt())
                            setCornerRadius(cornerRadius) // 设置四个角都是圆角
                        }

                        background = roundedBackground
                    }

                    // 创建原生广告视图
                    val nativeAdView = ATNativeAdView(context).apply {
                        // The ad view created for this holder. AdViewHolder renders into this same
                        // instance on every bind.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }

                    // 将原生广告视图添加到父容器
                    adContainer.addView(nativeAdView)

                    // 将 nativeAdView 传递给 ViewHolder
                    AdViewHolder(adContainer, nativeAdView)
                }
                else -> throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (items.isEmpty()) return

            // Binds the entry at position modulo the list size. A holder whose type doesn't match
            // the entry is left unbound.
            val actualPosition = position % items.size
            val item = items[actualPosition]

            when (holder) {
                is MangaViewHolder -> {
                    if (item is CarouselItem.CarouselMangaItem) {
                        // The index reported to the click callback is actualPosition, the entry
                        // index that counts the ad offset.
                        holder.bind(item.manga, actualPosition) { pos, m ->
                            onItemClick(actualPosition, CarouselItem.CarouselMangaItem(m))
                        }
                    }
                }
                is AdViewHolder -> {
                    if (item is CarouselItem.CarouselAdItem) {
                        holder.bind(actualPosition) {
                            onItemClick(actualPosition, CarouselItem.CarouselAdItem)
                        }
                    }
                }
            }
        }

        class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Relies on the ids set in onCreateViewHolder; a root built any other way would not
             * yield these views.
             */
            private val image: ShapeableImageView = itemView.findViewById(android.R.id.icon)
            private val title: TextView = itemView.findViewById(android.R.id.text1)

            @SuppressLint("SetTextI18n")
            fun bind(manga: MangaItem, position: Int, onItemClick: (Int, MangaItem) -> Unit) {
                // 标题
                title.text = manga.zuozhe+" | "+ manga.manhuaming ?: "未知标题"
                // Hidden when manhuaming is null or blank, even if zuozhe is present.
                title.visibility = if ((manga.manhuaming ?: "").isBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }


                // 默认封面
                image.setImageResource(R.drawable.default_cover)

                // 封面URL
                val coverPrefix = AppConfigHelper.getCoverImageUrl(itemView.context)
                val coverUrl = AppConfigHelper.getPhotoCoverUrl(itemView.context,
                    manga.manhuaid
                )
                // The default cover is set just before this call, so a recycled holder doesn't
                // show the previous manga's image while this load runs. The URL is built from
                // manhuaid.
                ImageLoader.getInstance(itemView.context)
                    .load(coverUrl, image, R.drawable.default_cover)

                // Replaces any listener from an earlier bind, so a recycled view always reports
                // the manga it now shows.
                itemView.setOnClickListener { onItemClick(position, manga) }
            }
        }

        /**
         * 广告 ViewHolder
         */
        class AdViewHolder(
            itemView: View,
            private val nativeAdView: ATNativeAdView
        ) : RecyclerView.ViewHolder(itemView) {
            /**
             * Counts the failed render or load rounds for the current bind; bind resets it.
             */
            private var attempts = 0
            /**
             * After the third failure the ad view is hidden instead of being retried.
             */
            private val maxAttempts = 3  // 重试次数

            fun bind(position: Int, onItemClick: () -> Unit) {
                // 重置重试计数，并再次显示上次重试用完时隐藏的广告区域
                attempts = 0
                nativeAdView.visibility = View.VISIBLE

                // 加载并显示广告
                loadAd(onItemClick)

                // 点击事件
                nativeAdView.setOnClickListener { onItemClick() }
            }

            /**
             * There are three paths: SDK not initialised, ad ready, and ad not yet loaded. Each
             * failing path ends in scheduleRetry except the SDK path, which checks again every 500
             * ms without counting attempts.
             */
            private fun loadAd(onItemClick: () -> Unit) {
                val adManager = AdManager.getInstance()

                // 检查广告是否显示
                // 1. 检查 SDK 是否初始化
                if (!adManager.isSdkInitialized()) {

                    // Applies the same channel and version rule as bindData. When both match, the
                    // method returns, the slot stays empty and no retry is scheduled.
                    val globalAdFreeChannels = AppConfigHelper.getAdFreeChannel(itemView.context)
                        .split(",")
                        .map { it.trim() }

                    if (globalAdFreeChannels.contains("baidutuiguang")) {
                        val lunboAdFreeVersions = AppConfigHelper.getAdFreeVersion(itemView.context)
                            .split(",")
                            .map { it.trim() }

                        if (lunboAdFreeVersions.contains("1.0.0")) {
                            return
                        }
                    }
                    // SDK未初始化，先初始化
                    adManager.initSdk(itemView.context)
                    // Checks again half a second after starting SDK initialisation.
                    nativeAdView.postDelayed({
                        loadAd(onItemClick)
                    }, 500)
                    return
                }

                // 2. SDK已初始化，检查广告是否已准备好
                 if (adManager.isNativeReady()) {
                    // 广告已准备好，直接渲染显示
                    val rendered = adManager.renderNativeAd(nativeAdView,"carousel_native_ad")
                    // A successful render triggers refreshNativeAd, sized like the preload. A
                    // failed render counts as one attempt.
                    if (rendered) {
                        showNativeAd()
                    } else {
                        scheduleRetry(onItemClick)
                    }
                    return
                }

                // 3. 广告未准备好，需要先请求
                requestAdThenWait(onItemClick)
            }
            /**
             * Uses the same size rule as loadNativeAd: full screen width and three quarters of
             * that as height.
             */
            private fun showNativeAd() {
                val screenWidth = itemView.context.resources.displayMetrics.widthPixels
                val screenHeight = (screenWidth * 0.75).toInt()
                AdManager.getInstance().refreshNativeAd(itemView.context, screenWidth, screenHeight)
            }
            private fun requestAdThenWait(onItemClick: () -> Unit) {
                // 触发广告加载
                val screenWidth = itemView.context.resources.displayMetrics.widthPixels
                val screenHeight = (screenWidth * 0.75).toInt()
                // Starts a load, then checks readiness once after 2 s. If the ad is still not
                // ready, that counts as a failed attempt.
                AdManager.getInstance().loadNativeAd(itemView.context, screenWidth, screenHeight)

                // 等待一段时间后检查
                nativeAdView.postDelayed({
                    val adManager = AdManager.getInstance()

                    // Runs the same render-or-retry branch as the ready path in loadAd.
                    if (adManager.isNativeReady()) {
                        // 广告已准备好，渲染显示
                        val rendered = adManager.renderNativeAd(nativeAdView,"carousel_native_ad")

                        if (rendered) {
                            showNativeAd()
                        } else {
                            scheduleRetry(onItemClick)
                        }
                    } else {
                        // 广告仍未准备好，安排重试
                        scheduleRetry(onItemClick)
                    }
                }, 2000) // 等待2秒让广告加载
            }
            /**
             * The backoff grows linearly: the first failure waits 1 s, the second 2 s, and the
             * third hides the view. If the ad never becomes ready, the slot is hidden about 2 + 1
             * + 2 + 2 + 2 = 9 s after bind.
             */
            private fun scheduleRetry(onItemClick: () -> Unit) {
                attempts++

                if (attempts < maxAttempts) {
                    // 还有重试次数，继续
                    nativeAdView.postDelayed({
                        loadAd(onItemClick)
                    }, 1000L * attempts)
                } else {
                    // 重试次数用完，隐藏广告区域
                    nativeAdView.visibility = View.GONE
                }
            }
        }

    }
}
