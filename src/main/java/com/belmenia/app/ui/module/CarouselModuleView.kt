/*
 * Shows a horizontally paging banner carousel of manga covers, optionally led by a native ad slot.
 * createView builds a frame holding a ViewPager2 with a row of dot indicators laid over its
 * bottom, then calls bindData, which builds the item list and wires the adapter, dots, auto-scroll
 * timer and an ad preload in that order. The adapter reports 10000 virtual pages and maps each to
 * a real item by modulo, so swiping seems endless in both directions from a start near the middle.
 * Auto-scroll is a self-reposting Runnable on a main-thread Handler that a drag pauses and the
 * following idle state resumes; cleanup removes whatever is still pending.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.anythink.nativead.api.ATNativeAdView
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.AdManager
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData

import app.settings.AppConfigHelper
import app.startup.ImageLoader

class CarouselModuleView(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "CarouselModuleView"
        /**
         * Which delay applies is decided by isCurrentItemAd each time the timer is posted.
         */
        private const val AUTO_SCROLL_DELAY = 5000L // 5 seconds default
        private const val AD_AUTO_SCROLL_DELAY = 15000L // 15 seconds when current item is an ad
    }

    /**
     * Raw module items; startAutoScroll checks this size rather than carouselItems, so the ad slot
     * never counts towards the two pages needed to auto-scroll.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * What the pager actually shows; every virtual position is reduced modulo this list's size.
     */
    private var carouselItems: List<CarouselItem> = emptyList()
    private var viewPager: ViewPager2? = null
    private var indicatorContainer: LinearLayout? = null
    private var carouselAdapter: CarouselAdapter? = null
    /**
     * Bound to the main looper so the timer's Runnable runs on the UI thread, where the pager may
     * be changed.
     */
    private val autoScrollHandler = Handler(Looper.getMainLooper())
    /**
     * Only the most recently posted Runnable is kept here, and it is the one stopAutoScroll
     * removes.
     */
    private var autoScrollRunnable: Runnable? = null
    private var onItemClickListener: BaseModuleView.OnItemClickListener? = null
    /**
     * Set on DRAGGING and cleared on IDLE; while it is set, onPageSelected does not restart the
     * timer.
     */
    private var isUserScrolling = false
    private var isAutoScrollEnabled = true // Track if auto-scroll is enabled

    private var nativeAdView: ATNativeAdView? = null

    /**
     * Sets the viewPager and indicatorContainer fields that bindData and everything after it
     * depend on, so bindData only does its work after this has run.
     */
    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        val containerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Density-scaled margin, e.g. 5 dp on a density-3 screen gives 15 px.
                bottomMargin = (5 * resources.displayMetrics.density).toInt()
                leftMargin = (0 * resources.displayMetrics.density).toInt()
                rightMargin = (0 * resources.displayMetrics.density).toInt()
            }
            setPadding(0, 0, 0, 0)
        }

        val carouselContainer = FrameLayout(context).apply {
            val margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0f,
                resources.displayMetrics
            ).toInt()
            // Height is a quarter of the screen height minus 40 raw pixels, e.g. a 2400 px tall
            // screen gives 600 - 40 = 560 px.
            val quarterHeight = resources.displayMetrics.heightPixels / 4
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                quarterHeight - 40
            ).apply {
                setMargins(margin, margin, margin, margin)
            }
        }

        viewPager = ViewPager2(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            
            // Every page is kept at full scale whatever its offset, so pages slide without any
            // zoom.
            setPageTransformer { page, position ->
                page.scaleX = 1.0f
                page.scaleY = 1.0f
            }
            
            carouselContainer.addView(this)
        }

        // Added to the frame after the pager, so the dots are drawn on top of it, centred 16 dp
        // above the bottom edge.
        indicatorContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            val bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                resources.displayMetrics
            ).toInt()
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                setMargins(0, 0, 0, bottomMargin)
            }
            carouselContainer.addView(this)
        }

        containerLayout.addView(carouselContainer)

        bindData(containerLayout, moduleData)
        return containerLayout
    }

    /**
     * Empty data clears carouselItems and returns before the adapter, dots or timer are touched,
     * so whatever was shown before stays in place.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        currentData = moduleData.data
        if (currentData.isEmpty()) {
            carouselItems = emptyList()
            return
        }

        val mutableItems = mutableListOf<CarouselItem>()
        // An ad slot is added only when the native ad count is nonzero; if the ad-free channel
        // list also contains "baidutuiguang", the ad-free version list must not contain "1.0.0" as
        // well. For example, channel "x, baidutuiguang" with version "1.0.0,2.1" gives no ad slot.
        val nativeCount = AppConfigHelper.getNativeAdCount(context)
        if (nativeCount!=0){
            // Splitting on commas and trimming lets entries such as " baidutuiguang" match.
            val channel = AppConfigHelper.getAdFreeChannel(context).split(",").map { it.trim() }
            if (channel.contains("baidutuiguang")) {
                val version = AppConfigHelper.getAdFreeVersion(context).split(",").map { it.trim() }
                if (!version.contains("1.0.0")) {
                    mutableItems.add(CarouselItem.Ad)
                }
            } else {
                mutableItems.add(CarouselItem.Ad)
            }
        }

        // Manga entries follow the ad, so when there is an ad it sits at index 0 and manga item i
        // sits at index i + 1.
        currentData.forEach { mutableItems.add(CarouselItem.Manga(it)) }
        carouselItems = mutableItems

        if (carouselItems.isEmpty()) return

        // The adapter and starting page must be set before setupIndicators reads currentItem to
        // pick the lit dot.
        setupCarousel()
        setupIndicators()
        startAutoScroll()
        loadNativeAd()
    }

    private fun setupCarousel() {
        // Taps on the ad slot do nothing here; a manga tap first tells the registered listener
        // (real index, item) and then opens the detail screen.
        carouselAdapter = CarouselAdapter(carouselItems) { position, item ->
            if (item is CarouselItem.Ad) {
                // Ad clicks need no action here
            } else if (item is CarouselItem.Manga) {
                onItemClickListener?.onItemClick(position, item.item)
                VideoPlayerDetailActivity.start(context, item.item)
            }
        }
        
        viewPager?.adapter = carouselAdapter
        if (carouselItems.isNotEmpty()) {
            // Starts at a multiple of the item count near the middle so the first item shows first
            // and there is room to swipe back; with 3 items, 5000 - 5000 % 3 = 4998, and 4998 % 3
            // = 0.
            val initialPosition = carouselAdapter!!.getInitialPosition()
            viewPager?.setCurrentItem(initialPosition, false)
        }

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        // Auto-scroll, paused by a drag, resumes once the pager has settled.
                        if (isUserScrolling) {
                            isAutoScrollEnabled = true
                            restartAutoScroll()
                        }
                        isUserScrolling = false
                    }
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        isUserScrolling = true
                        onUserInteractionStart()
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Maps the virtual page to a real index, e.g. page 4999 with 3 items is index 1.
                val actualPosition = position % carouselItems.size
                updateIndicators(actualPosition)
                
                // Each page selected while not dragging restarts the countdown, so the next
                // advance waits a full delay counted from this page.
                if (isAutoScrollEnabled && !isUserScrolling) {
                    restartAutoScroll()
                }
            }
        })
    }

    private fun onUserInteractionStart() {
        // The IDLE state after the drag sets this back to true, so a drag pauses auto-scroll.
        isAutoScrollEnabled = false
        stopAutoScroll()
    }

    /**
     * Uses the same modulo mapping as the adapter to see whether the visible page is the ad slot.
     */
    private fun isCurrentItemAd(): Boolean {
        val pager = viewPager ?: return false
        if (carouselItems.isEmpty()) return false
        val idx = pager.currentItem % carouselItems.size
        return carouselItems[idx] is CarouselItem.Ad
    }

    /**
     * Preloads an ad sized to the screen width with a 4:3 height, e.g. 1080 px wide gives 810 px;
     * any exception is swallowed so binding continues without it.
     */
    private fun loadNativeAd() {
        try {
            val width = resources.displayMetrics.widthPixels
            val height = width * 3 / 4
            AdManager.getInstance().loadNativeAd(context, width, height)
        } catch (_: Exception) {}
    }

    private fun restartAutoScroll() {
        stopAutoScroll()
        startAutoScroll()
    }

    /**
     * One dot per carousel entry, counting the ad slot, each 20x20 raw pixels with 8 px side
     * margins, all off until updateIndicators lights one.
     */
    private fun setupIndicators() {
        indicatorContainer?.removeAllViews()

        if (carouselItems.isEmpty()) return

        for (i in carouselItems.indices) {
            val indicator = View(context)
            indicator.layoutParams = LinearLayout.LayoutParams(20, 20).apply {
                setMargins(8, 0, 8, 0)
            }
            indicator.setBackgroundResource(android.R.drawable.radiobutton_off_background)
            indicatorContainer?.addView(indicator)
        }

        val currentPosition = viewPager?.currentItem ?: 0
        val actualPosition = if (carouselItems.isNotEmpty()) currentPosition % carouselItems.size else 0
        updateIndicators(actualPosition)
    }

    /**
     * Does nothing when there are fewer than two manga items or while a drag has paused
     * auto-scroll.
     */
    private fun startAutoScroll() {
        if (currentData.size <= 1 || !isAutoScrollEnabled) return

        // The runnable advances one page and then calls startAutoScroll again, which posts a fresh
        // runnable. Only the newest one is kept in autoScrollRunnable, so the one pending is
        // removed first (the page change has already restarted the timer once).
        stopAutoScroll()
        autoScrollRunnable = object : Runnable {
            override fun run() {
                viewPager?.let { pager ->
                    val nextItem = pager.currentItem + 1
                    pager.setCurrentItem(nextItem, true)
                    startAutoScroll()
                }
            }
        }

        // An ad on screen gets 15 s before the next advance instead of 5 s.
        val delay = if (isCurrentItemAd()) AD_AUTO_SCROLL_DELAY else AUTO_SCROLL_DELAY

        autoScrollRunnable?.let { runnable ->
            autoScrollHandler.postDelayed(runnable, delay)
        }
    }

    private fun stopAutoScroll() {
        autoScrollRunnable?.let { runnable ->
            autoScrollHandler.removeCallbacks(runnable)
        }
    }

    /**
     * Lights the dot whose index equals currentPosition and turns all others off; an index outside
     * the child range leaves every dot off.
     */
    private fun updateIndicators(currentPosition: Int) {
        indicatorContainer?.let { container ->
            val childCount = container.childCount
            for (i in 0 until childCount) {
                val indicator = container.getChildAt(i)
                if (i == currentPosition) {
                    indicator.setBackgroundResource(android.R.drawable.radiobutton_on_background)
                } else {
                    indicator.setBackgroundResource(android.R.drawable.radiobutton_off_background)
                }
            }
        }
    }

    /**
     * Fixed identifier string for this module type.
     */
    override fun getModuleType(): String {
        return "\u8f6e\u64ad\u56fe"
    }

    override fun setOnItemClickListener(listener: BaseModuleView.OnItemClickListener?) {
        this.onItemClickListener = listener
    }

    /**
     * Removes the pending auto-scroll Runnable so the handler stops advancing the pager once the
     * view is discarded.
     */
    fun cleanup() {
        stopAutoScroll()
        nativeAdView = null
    }

    /**
     * Maps an unbounded run of virtual positions onto the item list, building an image page for
     * manga entries and an ad page for the ad slot.
     */
    private class CarouselAdapter(
        private val items: List<CarouselItem>,
        private val onItemClick: (position: Int, item: CarouselItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_MANGA = 0
            private const val TYPE_AD = 1
        }

        /**
         * Type comes from the real item at position modulo size, matching how onBindViewHolder
         * looks it up.
         */
        override fun getItemViewType(position: Int): Int {
            if (items.isEmpty()) return TYPE_MANGA
            val actualPosition = position % items.size
            return when (items[actualPosition]) {
                is CarouselItem.Manga -> TYPE_MANGA
                is CarouselItem.Ad -> TYPE_AD
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_MANGA -> {
                    val imageView = ShapeableImageView(parent.context).apply {
                        // The image view gets android.R.id.icon as its id.
                        id = android.R.id.icon
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setPadding(0, 0, 0, 0)
                    val cornerRadius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0f,
                        parent.context.resources.displayMetrics
                    )
                     // Rebuilds the shape so all four corners use the computed corner size.
                     shapeAppearanceModel = this.shapeAppearanceModel
                         .toBuilder()
                         .setAllCornerSizes(cornerRadius)
                         .build()
                    }
                    ImageViewHolder(imageView)
                }
                TYPE_AD -> {
                    val cornerRadius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0f,
                        parent.context.resources.displayMetrics
                    )
                    // Gray card with 4 px padding on the left, right and bottom; the
                    // GradientDrawable assigned below replaces the plain color as background and
                    // adds the corner radius.
                    val container = FrameLayout(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Card style for the ad: light gray background with padding
                        setBackgroundColor(0xFFE4E4E4.toInt())
                        setPadding(4, 0, 4, 4)
                        background = android.graphics.drawable.GradientDrawable().apply {
                            setColor(0xFFE4E4E4.toInt())
                            this.cornerRadius = cornerRadius
                        }
                    }
                    val adView = ATNativeAdView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                    container.addView(adView)
                    AdViewHolder(container, adView)
                }
                else -> throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }

        /**
         * Binds only when holder and item types agree; a mismatch leaves the holder as it was.
         * Click callbacks receive the real index, not the virtual page.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (items.isEmpty()) return
            val actualPosition = position % items.size
            val item = items[actualPosition]
            when (holder) {
                is ImageViewHolder -> {
                    if (item is CarouselItem.Manga) {
                        holder.bind(item.item, actualPosition) { pos, mangaItem ->
                            onItemClick(pos, CarouselItem.Manga(mangaItem))
                        }
                    }
                }
                is AdViewHolder -> {
                    if (item is CarouselItem.Ad) {
                        holder.bind(actualPosition) {
                            onItemClick(actualPosition, CarouselItem.Ad)
                        }
                    }
                }
            }
        }

        /**
         * Any nonempty list reports 10000 virtual pages so the pager can keep moving in both
         * directions.
         */
        override fun getItemCount(): Int {
            if (items.isEmpty()) return 0
            return 10000
        }

        /**
         * Middle of the virtual range rounded down to a multiple of the item count, so it maps to
         * index 0.
         */
        fun getInitialPosition(): Int {
            if (items.isEmpty()) return 0
            val center = 5000
            return center - (center % items.size)
        }

        /**
         * The cast relies on TYPE_MANGA holders always being created around a ShapeableImageView.
         */
        class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val imageView: ShapeableImageView = itemView as ShapeableImageView

            fun bind(mangaItem: MangaItem, position: Int, onItemClick: (Int, MangaItem) -> Unit) {
                // Set before loading so a recycled view does not keep the previous cover while the
                // new one loads.
                imageView.setImageResource(R.drawable.placeholder)

                val baseUrl = AppConfigHelper.getCoverImageUrl(itemView.context)
                // The cover URL is built from the item's manhuaid.
                val fullUrl = AppConfigHelper.getPhotoCoverUrl(itemView.context, mangaItem.manhuaid)

                ImageLoader.getInstance(itemView.context).load(fullUrl, imageView, R.drawable.placeholder)

                itemView.setOnClickListener {
                    onItemClick(position, mangaItem)
                }
            }
        }

        /**
         * retryCount belongs to this holder and is reset on every bind, so each binding gets its
         * own retry budget.
         */
        class AdViewHolder(itemView: View, private val adView: ATNativeAdView) : RecyclerView.ViewHolder(itemView) {
            private var retryCount = 0
            private val maxRetries = 3

            fun bind(position: Int, onItemClick: () -> Unit) {
                retryCount = 0
                // Shown again on each bind because a previous binding may have hidden it after
                // running out of retries.
                adView.visibility = View.VISIBLE // hidden again only when this bind's retries run out
                loadAndShowAd(onItemClick)
                
                adView.setOnClickListener {
                    onItemClick()
                }
            }

            /**
             * If the SDK is not initialized, nothing loads under the same channel and version rule
             * that bindData uses; otherwise it initializes and checks again after 500 ms, and
             * these init rechecks do not count as retries. A ready ad is rendered, a failed render
             * schedules a retry, and an ad that is not ready is requested.
             */
            private fun loadAndShowAd(onItemClick: () -> Unit) {
                if (!AdManager.getInstance().isSdkInitialized()) {
                    val channel = AppConfigHelper.getAdFreeChannel(itemView.context).split(",").map { it.trim() }
                    if (channel.contains("baidutuiguang")) {
                        val version = AppConfigHelper.getAdFreeVersion(itemView.context).split(",").map { it.trim() }
                        if (version.contains("1.0.0")) {
                            return
                        }
                    }
                    AdManager.getInstance().initSdk(itemView.context)
                    adView.postDelayed({
                        loadAndShowAd(onItemClick)
                    }, 500)
                    return
                }

                if (AdManager.getInstance().isNativeReady()) {
                    if (AdManager.getInstance().renderNativeAd(adView, "carousel_native_ad")) {
                        showAd()
                    } else {
                        scheduleRetry(onItemClick)
                    }
                } else {
                    loadAdAndCheck(onItemClick)
                }
            }

            /**
             * Requests an ad sized width by 3/4 width, then checks once after 2 s; a missing ad or
             * a failed render both count as a failed attempt.
             */
            private fun loadAdAndCheck(onItemClick: () -> Unit) {
                val width = itemView.context.resources.displayMetrics.widthPixels
                val height = width * 3 / 4
                AdManager.getInstance().loadNativeAd(itemView.context, width, height)

                adView.postDelayed({
                    if (AdManager.getInstance().isNativeReady()) {
                        if (AdManager.getInstance().renderNativeAd(adView, "carousel_native_ad")) {
                            showAd()
                        } else {
                            scheduleRetry(onItemClick)
                        }
                    } else {
                        scheduleRetry(onItemClick)
                    }
                }, 2000)
            }

            /**
             * Each failure raises the count and waits count seconds: first failure 1 s, second 2
             * s, and the third reaches maxRetries and hides the view, so each bind makes at most
             * three failing attempts.
             */
            private fun scheduleRetry(onItemClick: () -> Unit) {
                retryCount++
                if (retryCount < maxRetries) {
                    adView.postDelayed({
                        loadAndShowAd(onItemClick)
                    }, (retryCount * 1000).toLong())
                } else {
                    // After the last failed attempt the view stays GONE until the next bind resets
                    // the count and shows it again.
                    adView.visibility = View.GONE
                }
            }

            /**
             * Runs after a successful render and requests a new ad at screen width by 3/4 width,
             * e.g. 1080 by 810 px.
             */
            fun showAd() {
                val width = itemView.context.resources.displayMetrics.widthPixels
                val height = width * 3 / 4
                AdManager.getInstance().refreshNativeAd(itemView.context, width, height)
            }
        }
    }
}
