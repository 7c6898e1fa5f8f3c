/*
 * Builds a configurable Android page from a PageConfig: a header, a fixed top strip, a scrolling
 * middle area and a fixed bottom strip, each filled with sections such as banners, grids,
 * horizontal rows, lists, tabbed lists and a three-image panel. addMainView turns each ThemeBean
 * into a view through one of the get* builders. On their normal path those builders finish in
 * baseConfigView for padding and background, and most go on to addTitle for a title row that
 * carries the theme id as the view tag. Item clicks reach actionDirect either directly or after a
 * background request, and actionDirect asks for storage and camera permissions before
 * ActionDirectCallback acts. The scroll listener and loadMore later find list sections again by
 * walking the built hierarchy by child index and tag, so they depend on the exact order in which
 * the builders add children.
 */
package com.valvito.canshowing.uilib.utils

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM
import android.widget.RelativeLayout.ALIGN_PARENT_LEFT
import android.widget.RelativeLayout.ALIGN_PARENT_RIGHT
import android.widget.RelativeLayout.ALIGN_PARENT_TOP
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.valvito.canshowing.uilib.R
import com.valvito.canshowing.uilib.adapter.BaseAdapter
import com.valvito.canshowing.uilib.adapter.BaseDecoration
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.PageBean
import com.valvito.canshowing.uilib.bean.PageConfig
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.broadcast.BroadcastAction
import com.valvito.canshowing.uilib.broadcast.BroadcastSend
import com.valvito.canshowing.uilib.enums.ActionEnum
import com.valvito.canshowing.uilib.enums.Aligns
import com.valvito.canshowing.uilib.enums.CornerEnum
import com.valvito.canshowing.uilib.enums.ListTypeEnum
import com.valvito.canshowing.uilib.enums.ThemeEnum
import com.valvito.canshowing.uilib.interfaces.OnScrollEndListener
import com.valvito.canshowing.uilib.interfaces.OnUIGetDataListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlinx.coroutines.runBlocking

/**
 * Holds no state of its own; every call builds fresh views. The only data shared between calls is
 * the view tree and the ThemeBean objects, whose per-tab data getTabData writes back.
 */
object ModuleUtils {

    /**
     * Entry point that builds the whole page into uiLlMain. All work is posted with runOnUiThread,
     * so views are always created on the UI thread whatever thread the caller is on, and nothing
     * is built once the activity is destroyed. dataListener is handed to each section builder for
     * click actions; scrollEndListener fires when the middle area reaches its bottom.
     */
    fun addMainView(
        context: AppCompatActivity,
        pageConfig: PageConfig,
        uiLlMain: RelativeLayout,
        dataListener: OnUIGetDataListener,
        scrollEndListener: OnScrollEndListener
    ) {
        context.runOnUiThread {
            if (!context.isDestroyed) {
                // Maps theme id to its built section view. Ids must be unique: a later theme with
                // the same id replaces the earlier view, while the placing passes below look
                // themes up by id with find, which returns the first match.
                val themesMap = mutableMapOf<Any, View?>()
                // Root of the page: the header on top, topLl below it, bottomLl at the bottom and
                // the scroll view filling the space between them.
                val retView = RelativeLayout(context)
                val topLl = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                val middleLl = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                val bottomLl = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                val scrollSv = NestedScrollView(context)
                // Every section is built first, in config order, before any is placed, so the
                // order inside each strip follows the config order too.
                pageConfig.themes.forEach {
                    when (ThemeEnum.getTheme(it.type)) {
                        // An unknown type only shows a toast and stores nothing in the map, so
                        // that theme is dropped from the page.
                        null -> Toast.makeText(
                            context,
                            "传入类型出错！",
                            Toast.LENGTH_SHORT
                        ).show()
                        ThemeEnum.BANNER -> themesMap[it.id] =
                            getBanner(context, it, pageConfig.page, dataListener)
                        ThemeEnum.GRID -> themesMap[it.id] =
                            getGrid(context, it, pageConfig.page, dataListener)
                        ThemeEnum.GRID_H -> themesMap[it.id] =
                            getGridH(context, it, pageConfig.page, dataListener)
                        ThemeEnum.LIST -> themesMap[it.id] =
                            getList(context, it, pageConfig.page, dataListener)
                        ThemeEnum.TAB_LIST -> themesMap[it.id] =
                            getTabList(context, it, pageConfig.page, dataListener)
                        ThemeEnum.PAN -> themesMap[it.id] =
                            getPan(context, it, pageConfig.page, dataListener)
                        else -> {}
                    }
                }
                // Themes are split into the three strips by align; a theme with any other align
                // value still gets a built view, but that view is never attached.
                val topList =
                    pageConfig.themes.filter { theme -> theme.align == Aligns.ALIGN_TOP }
                val scrollList =
                    pageConfig.themes.filter { theme -> theme.align == Aligns.ALIGN_NONE }
                val bottomList =
                    pageConfig.themes.filter { theme -> theme.align == Aligns.ALIGN_BOTTOM }
                if (topList.isNotEmpty()) {
                    topList.forEach { top ->
                        val view = themesMap[top.id]
                        // Looking the theme up again by id returns the same bean as top when ids
                        // are unique; its margins and height size the section inside the strip.
                        val themeData = pageConfig.themes.find { it.id == top.id }
                        if (themeData != null && view != null)
                            topLl.addView(
                                view, getLinearLayoutParams(
                                    context, themeData.config.horizontalMargin,
                                    themeData.config.verticalMargin, themeData.height
                                )
                            )
                    }
                }
                if (scrollList.isNotEmpty()) {
                    scrollList.forEach { theme ->
                        val view = themesMap[theme.id]
                        val themeData = pageConfig.themes.find { it.id == theme.id }
                        // Like the top and bottom passes, this skips the null view of an unknown type.
                        if (themeData != null && view != null)
                            middleLl.addView(
                                view, getLinearLayoutParams(
                                    context, themeData.config.horizontalMargin,
                                    themeData.config.verticalMargin, themeData.height
                                )
                            )
                    }
                }
                // Bottom sections stay pinned under the scroll area because bottomLl is aligned to
                // the parent's bottom below.
                bottomList.forEach { theme ->
                    val view = themesMap[theme.id]
                    val themeData = pageConfig.themes.find { it.id == theme.id }
                    if (themeData != null && view != null)
                        bottomLl.addView(
                            view, getLinearLayoutParams(
                                context, themeData.config.horizontalMargin,
                                themeData.config.verticalMargin, themeData.height
                            )
                        )
                }
                // Every scroll of the middle area re-walks its sections; only the last LIST or
                // TAB_LIST section found wins, because rcv is overwritten on each match and never
                // reset to null for non-list children.
                scrollSv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                    val parentView = scrollSv.getChildAt(0) as LinearLayout
                    // The last list found in the scroll content decides whether spans are re-laid out
                    var themeData: ThemeBean? = null
                    var rcv: RecyclerView? = null
                    for (child in parentView.children) {
                        val tagId = child.tag
                        // themeData is reassigned for every child, so after the loop it holds the
                        // lookup for the last child only. If the last child carries no matching
                        // tag, it is null and the span invalidation below is skipped.
                        themeData = pageConfig.themes.find { bean -> bean.id == tagId }
                        if (themeData != null) {
                            if (ThemeEnum.LIST == ThemeEnum.getTheme(themeData.type)) {
                                // A LIST section is addTitle's LinearLayout: index 0 is the title
                                // row and index 1 is the RecyclerView.
                                rcv = (child as LinearLayout).getChildAt(1) as RecyclerView
                            } else if (ThemeEnum.TAB_LIST == ThemeEnum.getTheme(themeData.type)) {
                                // For a TAB_LIST the last child of the title wrapper is
                                // getTabList's RelativeLayout, whose index 1 is the content list
                                // because the tab header is added first.
                                rcv =
                                    ((child as LinearLayout).getChildAt(child.childCount - 1) as RelativeLayout)
                                        .getChildAt(1) as RecyclerView
                            }
                        }
                    }
                    // A row of 1 means a LinearLayoutManager, so the cast is only reached when that
                    // list's own manager is staggered; re-assigning spans stops staggered
                    // columns from leaving gaps as items load.
                    if (themeData != null && rcv != null && rcv.layoutManager is StaggeredGridLayoutManager) {
                        (rcv.layoutManager as StaggeredGridLayoutManager).invalidateSpanAssignments()
                        rcv.invalidateItemDecorations()
                    }
                    // Fires exactly when the scroll position equals content height minus viewport
                    // height; for example 3000 px of content in a 1800 px viewport fires at
                    // scrollY 1200. Content shorter than the viewport gives a negative target that
                    // scrollY never reaches.
                    if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                        scrollEndListener.onScrollEnd()
                    }
                })

                // A non-empty background image takes priority. Otherwise backColor must be a
                // string that Color.parseColor accepts, such as "#RRGGBB"; any other string makes
                // it throw IllegalArgumentException.
                if (pageConfig.page.backImg != "") {
                    Glide.with(context).load(pageConfig.page.backImg).into(
                        BackgroundImageTarget(
                            uiLlMain
                        )
                    )
                } else {
                    uiLlMain.setBackgroundColor(Color.parseColor(pageConfig.page.backColor))
                }
                // Zero margins are passed, so getRelativeLayoutParams only adds its
                // CENTER_VERTICAL rule and the given alignment.
                val rlpHeaderTitle = getRelativeLayoutParams(
                    context, 0, 0, ALIGN_PARENT_TOP,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val headerTitle = getHeaderView(context, pageConfig.page)
                // The id has to be set before rlpTopLl refers to it with BELOW.
                headerTitle.id = R.id.ui_header
                retView.addView(headerTitle, rlpHeaderTitle)
                val rlpTopLl = getRelativeLayoutParams(
                    context, 0, 0, ALIGN_PARENT_LEFT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                topLl.id = R.id.ui_ll_top
                rlpTopLl.addRule(RelativeLayout.BELOW, headerTitle.id)
                retView.addView(topLl, rlpTopLl)
                val rlpBottomLl = getRelativeLayoutParams(
                    context, 0, 0, ALIGN_PARENT_BOTTOM,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // bottomLl and topLl must have their ids before rlpScrollSv uses them in ABOVE and
                // BELOW. Those two rules are what confine the scroll area between the strips.
                bottomLl.id = R.id.ui_ll_bottom
                retView.addView(bottomLl, rlpBottomLl)
                val rlpScrollSv = getRelativeLayoutParams(
                    context, 0, 0, ALIGN_PARENT_LEFT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                rlpScrollSv.addRule(RelativeLayout.ABOVE, bottomLl.id)
                rlpScrollSv.addRule(RelativeLayout.BELOW, topLl.id)
                scrollSv.id = R.id.ui_ll_scroll
                retView.addView(scrollSv, rlpScrollSv)
                // middleLl must be the scroll view's only child, because both the scroll listener
                // and loadMore read it as getChildAt(0).
                scrollSv.addView(
                    middleLl,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // loadMore later expects this root at index 0 of the view it is given.
                uiLlMain.addView(
                    retView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
    }

    /**
     * Builds an image carousel from the theme's contentList. The banner is returned without a
     * title row, so the banner itself must carry the theme id as its tag.
     */
    private fun getBanner(
        context: AppCompatActivity,
        config: ThemeBean,
        pageBean: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val banner = Banner<MenuBean, BannerImageAdapter>(context)
            .apply {
                addBannerLifecycleObserver(context)
                setIndicator(CircleIndicator(context))
                setAdapter(BannerImageAdapter(context, config, config.contentList))
                // galleryType 1 uses the gallery effect and 2 the MZ-style gallery; any other
                // value keeps the plain carousel.
                if (config.config.galleryType == 1) {
                    //画廊模式
                    setBannerGalleryEffect(50, 10)
                } else if (config.config.galleryType == 2) {
                    //妹子效果
                    setBannerGalleryMZ(20)
                }
                isAutoLoop(config.config.auto)
                setLoopTime(config.config.loopTime)
                // A click fetches the item's effectUrl on a worker thread. The first result is
                // then passed to actionDirect on the UI thread as both item and source, and an
                // empty result only shows a toast. Unlike panTo, there is no ACTION_ORIGIN_DATA
                // shortcut here.
                setOnBannerListener { data, _ ->
                    Thread {
                        val sourceData: MenuBean?
                        val menuList = DataUtils.requestData(context, data.effectUrl)
                        if (menuList.isNotEmpty()) {
                            sourceData = menuList[0]
                            context.runOnUiThread {
                                actionDirect(
                                    context,
                                    config,
                                    sourceData,
                                    sourceData,
                                    uiGetDataListener
                                )
                            }
                        } else {
                            context.runOnUiThread {
                                Toast.makeText(
                                    context,
                                    "Request Failed! Try it again!",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }.start()
                }
                // The tag is set here because needTitle is false below, so no addTitle wrapper
                // receives it.
                tag = config.id
            }

        return baseConfigView(context, banner, config, pageBean, false, false)
    }

    /**
     * Builds a fixed grid with config.row columns. Nested scrolling is turned off so the grid does
     * not scroll by itself inside the outer NestedScrollView.
     */
    private fun getGrid(
        context: AppCompatActivity,
        config: ThemeBean,
        pageBean: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val rcvGrid = RecyclerView(context)
        val manager =
            GridLayoutManager(context, config.config.row)
        val gridAdapter =
            BaseAdapter(context, ListTypeEnum.GRID, config, pageBean)
        rcvGrid.layoutManager = manager
        rcvGrid.adapter = gridAdapter
        rcvGrid.isNestedScrollingEnabled = false
        rcvGrid.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(context, config.config.innerDivider),
                config.config.row
            )
        )
        gridAdapter.addData(config.contentList)
        // The listener gets the clicked position. That contentList item is passed as both item and
        // source, with no request made first.
        gridAdapter.setOnItemClickListener {
            actionDirect(
                context,
                config,
                config.contentList[it],
                config.contentList[it],
                uiGetDataListener
            )
        }
        return baseConfigView(context, rcvGrid, config, pageBean, true)
    }

    /**
     * Builds a tab strip plus a content list filled from the selected tab's effectUrl. The tree it
     * returns is title wrapper, then a RelativeLayout holding the tab header, the content list and
     * an optional empty layer. The scroll listener and loadMore read the content list as index 1
     * of that RelativeLayout, so the add order below must be kept.
     */
    private fun getTabList(
        context: AppCompatActivity,
        config: ThemeBean,
        pageBean: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val retView = RelativeLayout(context).apply {
            // With tabDown the container fills its parent so the content can sit above a
            // bottom-aligned tab strip; otherwise it wraps its content.
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (config.config.tabDown)
                    ViewGroup.LayoutParams.MATCH_PARENT
                else
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Children of this container cannot take focus.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
        // 头部内容
        val rcvHeader = RecyclerView(context).apply {
            // The content list's ABOVE or BELOW rule is anchored on this id.
            id = R.id.ui_tab_list
        }
        val headerLayoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        val headerAdapter = BaseAdapter(
            context,
            ListTypeEnum.TEXT,
            config,
            pageBean
        )
        rcvHeader.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(context, config.config.innerDivider)
            )
        )
        rcvHeader.layoutManager = headerLayoutManager
        rcvHeader.adapter = headerAdapter

        // 底部内容
        val contentList = RecyclerView(context)
        val isStagger: Boolean
        // One column uses a plain vertical list, and more columns use a vertical staggered grid.
        // isStagger tells BaseDecoration which kind of layout it decorates.
        val contentLayoutManager = if (config.config.row == 1) {
            isStagger = false
            LinearLayoutManager(context)
        } else {
            isStagger = true
            StaggeredGridLayoutManager(
                config.config.row,
                StaggeredGridLayoutManager.VERTICAL
            ).apply {
                // The apply block runs on the new staggered manager but clears the RecyclerView's
                // animation and item animator, so this happens in the staggered case only.
                contentList.animation = null
                contentList.itemAnimator = null
            }
        }
        contentList.layoutManager = contentLayoutManager
        val contentAdapter = BaseAdapter(
            context,
            if (config.config.nameShow)
                ListTypeEnum.TITLE_LIST
            else
                ListTypeEnum.LIST,
            config,
            pageBean
        )
        contentAdapter.setOnItemClickListener(
            TabListItemClickListener(
                config,
                headerAdapter,
                this,
                context,
                uiGetDataListener
            )
        )
        contentList.isNestedScrollingEnabled = false
        contentList.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(context, config.config.innerDivider),
                config.config.row,
                isStagger
            )
        )
        contentList.adapter = contentAdapter
        if (config.config.tabDown) {
            contentList.addOnScrollListener(TabListScrollListener(contentList, config))
        }
        headerAdapter.setOnItemClickListener(
            TabItemClickListener(
                contentAdapter,
                headerAdapter,
                pageBean,
                this,
                context,
                config
            )
        )
        // The tabs come straight from contentList. The first tab is selected and its data
        // requested at once.
        headerAdapter.addData(config.contentList)
        if (config.contentList.isNotEmpty()) {
            headerAdapter.setSelection(0, pageBean.selectionBackUrl)
            // getTabData fills contentAdapter asynchronously, so the content list stays empty
            // until the request returns.
            getTabData(context, 0, config, contentAdapter)
            val headerListParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // With tabDown the tab strip is pinned to the bottom with a 6-unit gap above it, and
            // the content fills the space above it. Otherwise the strip sits on top with a 6-unit
            // gap below it, and the content wraps underneath.
            val contentListParams = if (config.config.tabDown) {
                headerListParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                headerListParams.topMargin = DimenUtils.transformSP(context, 6)
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.ABOVE, R.id.ui_tab_list)
                }
            } else {
                headerListParams.bottomMargin = DimenUtils.transformSP(context, 6)
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.BELOW, R.id.ui_tab_list)
                }
            }
            // This add order fixes the child indices: the header is 0 and the content list is 1.
            retView.addView(rcvHeader, headerListParams)
            retView.addView(contentList, contentListParams)
            if (config.config.tabDown) {
                // With tabDown an empty RelativeLayout using the same params is stacked over the
                // content list at index 2.
                retView.addView(RelativeLayout(context), contentListParams)
            }
        } else {
            // No tabs yields an empty, untagged view with no title, so the scroll listener and
            // loadMore find no theme for it.
            return RelativeLayout(context)
        }

        // isTab is passed on to the background image target.
        return baseConfigView(context, retView, config, pageBean, isTab = true)
    }

    /**
     * Builds a single horizontal row of contentList items; clicks go to GridHItemClickListener.
     */
    private fun getGridH(
        context: AppCompatActivity,
        config: ThemeBean,
        pageBean: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val gridHList = RecyclerView(context)
        val linearLayoutManager = LinearLayoutManager(context)
        val gridHAdapter = BaseAdapter(
            context,
            ListTypeEnum.GRID_H,
            config,
            pageBean
        )
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        gridHList.layoutManager = linearLayoutManager
        gridHList.adapter = gridHAdapter
        gridHList.isNestedScrollingEnabled = false
        gridHList.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(context, config.config.innerDivider)
            )
        )
        gridHAdapter.addData(config.contentList)
        gridHAdapter.setOnItemClickListener(
            GridHItemClickListener(
                config,
                this,
                context,
                uiGetDataListener
            )
        )
        return baseConfigView(context, gridHList, config, pageBean)
    }

    /**
     * Builds a vertical list or a staggered grid from contentList. When it is the last section in
     * the scroll area, loadMore can later append to it.
     */
    private fun getList(
        context: AppCompatActivity,
        config: ThemeBean,
        pageBean: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val listList = RecyclerView(context)
        val isStagger: Boolean
        val listLayoutManager = if (config.config.row == 1) {
            isStagger = false
            LinearLayoutManager(context)
        } else {
            isStagger = true
            StaggeredGridLayoutManager(
                config.config.row,
                StaggeredGridLayoutManager.VERTICAL
            ).apply {
                listList.animation = null
                listList.itemAnimator = null
            }
        }
        listList.layoutManager = listLayoutManager
        // nameShow picks the TITLE_LIST item type; otherwise LIST is used.
        val listAdapter = BaseAdapter(
            context,
            if (config.config.nameShow)
                ListTypeEnum.TITLE_LIST
            else
                ListTypeEnum.LIST,
            config,
            pageBean
        )
        listAdapter.setOnItemClickListener(
            ListItemClickListener(
                config,
                this,
                context,
                uiGetDataListener
            )
        )
        listList.isNestedScrollingEnabled = false
        listList.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(context, config.config.innerDivider),
                config.config.row, isStagger
            )
        )
        listList.adapter = listAdapter
        listAdapter.addData(config.contentList)
        return baseConfigView(context, listList, config, pageBean)
    }

    /**
     * Builds a panel with one large square image beside two smaller images. The small images are
     * pinned to the large one's top and bottom edges.
     */
    private fun getPan(
        context: AppCompatActivity,
        config: ThemeBean,
        pageBean: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        // contentList must hold exactly three items: index 0 is the large image, 1 the top small
        // image and 2 the bottom one. Any other count shows a toast and yields an empty, untagged
        // view.
        if (config.contentList.size != 3) {
            context.runOnUiThread {
                Toast.makeText(
                    context,
                    "Pan View Config Error!",
                    Toast.LENGTH_SHORT
                ).show()
            }
            return RelativeLayout(context)
        }
        val retView = RelativeLayout(context)
        // The display width in pixels drives all the sizes below.
        val screenWidth: Int = context.windowManager.defaultDisplay.width
        // Subtracts three margins and four paddings, converted together, and halves the rest. For
        // example, a 1080 px screen with horizontalMargin 12 and horizontalPadding 8 converts 68;
        // if that becomes 204 px, the big image is (1080 - 204) / 2 = 438 px square.
        val bigPanWidth = (screenWidth - DimenUtils.transformSP(
            context,
            config.config.horizontalMargin * 3 + config.config.horizontalPadding
                    * 4
        )) / 2

        val bigPan = ImageView(context).apply {
            id = R.id.ui_big_pan
            scaleType = ImageView.ScaleType.FIT_XY
        }
        // panType "left" puts the big image on the left and the small images on the right; any
        // other value mirrors this.
        val bigPanLp = getRelativeLayoutParams(
            context, 0, 0,
            if (config.config.panType == "left") ALIGN_PARENT_LEFT else ALIGN_PARENT_RIGHT,
            bigPanWidth,
            bigPanWidth
        )
        retView.addView(
            bigPan, bigPanLp
        )
        // The last argument is true when the URL contains ".gif" anywhere.
        CornerEnum.loadCorner(
            context, config.config.cornerType,
            config.contentList[0].bannerUrl, bigPan, config.contentList[0].bannerUrl.contains(
                ".gif"
            )
        )
        // Clicks go through panTo, which may fetch data before acting.
        bigPan.setOnClickListener {
            panTo(
                context,
                config.contentList[0],
                uiGetDataListener,
                config
            )
        }

        // verticalMargin is subtracted as a raw number, without transformSP. With bigPanWidth 438
        // and verticalMargin 8 this gives (438 - 32) / 2 = 203 px.
        val smallPanWidth =
            (bigPanWidth - config.config.verticalMargin * 4) / 2
        val smallPanTop = ImageView(context).apply {
            id = R.id.ui_small_top_pan
            scaleType = ImageView.ScaleType.FIT_XY
        }
        // Each small image is as wide as the big one but only smallPanWidth tall.
        val smallPanTopLp = getRelativeLayoutParams(
            context, 0, 0,
            if (config.config.panType == "left") ALIGN_PARENT_RIGHT else ALIGN_PARENT_LEFT,
            bigPanWidth,
            smallPanWidth
        )
        // ALIGN_TOP pins this image to the big image's top edge. The CENTER_VERTICAL rule that
        // getRelativeLayoutParams always adds is removed so only the edge alignment applies.
        smallPanTopLp.addRule(RelativeLayout.ALIGN_TOP, R.id.ui_big_pan)
        smallPanTopLp.removeRule(RelativeLayout.CENTER_VERTICAL)
        retView.addView(smallPanTop, smallPanTopLp)
        CornerEnum.loadCorner(
            context, config.config.cornerType,
            config.contentList[1].bannerUrl, smallPanTop, config.contentList[1].bannerUrl.contains(
                ".gif"
            )
        )
        smallPanTop.setOnClickListener {
            panTo(
                context,
                config.contentList[1],
                uiGetDataListener,
                config
            )
        }

        val smallPanBottom = ImageView(context).apply {
            id = R.id.ui_small_bottom_pan
            scaleType = ImageView.ScaleType.FIT_XY
        }
        val smallPanBottomLp = getRelativeLayoutParams(
            context, 0, 0,
            if (config.config.panType == "left") ALIGN_PARENT_RIGHT else ALIGN_PARENT_LEFT,
            bigPanWidth,
            smallPanWidth
        )
        // This is the mirror case: ALIGN_BOTTOM pins the lower image to the big image's bottom
        // edge.
        smallPanBottomLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ui_big_pan)
        smallPanBottomLp.removeRule(RelativeLayout.CENTER_VERTICAL)
        retView.addView(smallPanBottom, smallPanBottomLp)
        CornerEnum.loadCorner(
            context, config.config.cornerType,
            config.contentList[2].bannerUrl, smallPanBottom, config.contentList[2].bannerUrl.contains(
                ".gif"
            )
        )
        smallPanBottom.setOnClickListener {
            panTo(
                context,
                config.contentList[2],
                uiGetDataListener,
                config
            )
        }
        return baseConfigView(context, retView, config, pageBean)
    }

    /**
     * Handles a click on a panel image on a worker thread. An item whose action is
     * ACTION_ORIGIN_DATA goes straight to actionDirect as both item and source. Other items fetch
     * their effectUrl first, then pass the clicked item with the first fetched record as source,
     * or show a toast when nothing comes back. Every actionDirect call and toast is posted back to
     * the UI thread.
     */
    private fun panTo(
        context: AppCompatActivity,
        data: MenuBean,
        uiGetDataListener: OnUIGetDataListener,
        themeBean: ThemeBean
    ) {
        Thread {
            val sourceData: MenuBean?
            if (data.action != BroadcastAction.ACTION_ORIGIN_DATA) {
                val menuList = DataUtils.requestData(context, data.effectUrl)
                if (menuList.isNotEmpty()) {
                    sourceData = menuList[0]
                    context.runOnUiThread {
                        actionDirect(
                            context,
                            themeBean,
                            data,
                            sourceData,
                            uiGetDataListener
                        )
                    }
                } else {
                    context.runOnUiThread {
                        Toast.makeText(
                            context,
                            "Request Failed! Try it again!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else {
                context.runOnUiThread {
                    actionDirect(context, themeBean, data, data, uiGetDataListener)
                }
            }
        }.start()
    }

    /**
     * Finishing step for each builder's normal path. It applies padding, starts an optional
     * background image load and, when needTitle is true, wraps the view in addTitle's layout.
     */
    private fun baseConfigView(
        context: AppCompatActivity,
        view: View,
        config: ThemeBean,
        pageBean: PageBean,
        needTitle: Boolean = true,
        isTab: Boolean = false
    ): View {
        // Vertical padding is split between top and bottom by integer division before conversion,
        // so verticalPadding 9 gives 4 on each side.
        view.setPadding(
            DimenUtils.transformSP(context, config.config.horizontalPadding),
            DimenUtils.transformSP(context, config.config.verticalPadding / 2),
            DimenUtils.transformSP(context, config.config.horizontalPadding),
            DimenUtils.transformSP(context, config.config.verticalPadding / 2)
        )
        // The image loads asynchronously into BaseConfigBackImgTarget, so the section first
        // appears without it.
        if (!context.isDestroyed && config.backImgUrl != "") {
            Glide.with(context).load(config.backImgUrl)
                .into(
                    BaseConfigBackImgTarget(
                        isTab,
                        view
                    )
                )
        }
        return if (needTitle)
            addTitle(context, view, config, pageBean)
        else
            view
    }

    /**
     * Wraps content in a vertical LinearLayout with the title row at index 0 and the content at
     * index 1. The theme id goes on the wrapper's tag, which is how the scroll listener and
     * loadMore match views back to themes.
     */
    private fun addTitle(
        context: AppCompatActivity,
        content: View,
        config: ThemeBean,
        pageBean: PageBean
    ): LinearLayout {
        if (!context.isDestroyed) {
            val bigLayout = LinearLayout(context)
            bigLayout.orientation = LinearLayout.VERTICAL
            val headLayout = RelativeLayout(context)
            // Even with an empty title and an empty more, the head row is still added, which keeps
            // the content at index 1.
            if (config.title != "") {
                // A value starting with "http" is loaded as an image. Any other text is drawn as
                // 10 sp bold text in the page font colour.
                if (config.title.startsWith("http")) {
                    val titleView = ImageView(context)
                    Glide.with(context).load(config.title)
                        .into(titleView)
                    headLayout.addView(
                        titleView, getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin, config.config.verticalMargin
                        )
                    )
                } else {
                    val titleView = TextView(context)
                    titleView.text = config.title
                    titleView.textSize = 10f
                    titleView.setTextColor(Color.parseColor(pageBean.fontColor))
                    titleView.paint.isFakeBoldText = true
                    headLayout.addView(
                        titleView, getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin, config.config.verticalMargin
                        )
                    )
                }
            }
            // The more control is right-aligned. Whether it is an image or text, a click
            // broadcasts the action that ActionEnum maps from moreAction.
            if (config.more != "") {
                if (config.more.startsWith("http")) {
                    val moreView = ImageView(context)
                    Glide.with(context).load(config.more)
                        .into(moreView)
                    headLayout.addView(
                        moreView, getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin, config.config.verticalMargin,
                            ALIGN_PARENT_RIGHT
                        )
                    )
                    moreView.setOnClickListener {
                        BroadcastSend.sendBroadcast(
                            context,
                            ActionEnum.getAction(config.moreAction)
                        )
                    }
                } else {
                    val moreView = TextView(context)
                    moreView.text = config.more
                    moreView.textSize = 10f
                    moreView.setTextColor(Color.parseColor(pageBean.fontColor))
                    headLayout.addView(
                        moreView, getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin, config.config.verticalMargin,
                            ALIGN_PARENT_RIGHT
                        )
                    )
                    moreView.setOnClickListener {
                        BroadcastSend.sendBroadcast(
                            context,
                            ActionEnum.getAction(config.moreAction)
                        )
                    }
                }
            }
            bigLayout.addView(headLayout)
            bigLayout.addView(
                content, getLinearLayoutParams(
                    context,
                    config.config.horizontalMargin, config.config.verticalMargin, config.height
                )
            )
            bigLayout.tag = config.id
            return bigLayout
        } else {
            // A destroyed activity gets an empty, untagged LinearLayout.
            return LinearLayout(context)
        }
    }

    /**
     * Both margins are converted with transformSP. The top and bottom margins each take a quarter
     * of the converted hMargin, the left margin takes the converted vMargin, and the right margin
     * stays 0. For example, converted values of 36 and 24 give top and bottom 9 and left 24.
     * CENTER_VERTICAL is always added alongside alignRule, so callers that need another vertical
     * anchor remove it.
     */
    private fun getRelativeLayoutParams(
        context: AppCompatActivity,
        hMargin: Int = 12,
        vMargin: Int = 8,
        alignRule: Int = ALIGN_PARENT_LEFT,
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ): RelativeLayout.LayoutParams {
        val mHoriMargin = DimenUtils.transformSP(context, hMargin)
        val mVertMargin = DimenUtils.transformSP(context, vMargin)
        val params =
            RelativeLayout.LayoutParams(
                width, height
            )
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(alignRule)
        params.topMargin = mHoriMargin / 4
        params.leftMargin = mVertMargin
        params.bottomMargin = mHoriMargin / 4
        return params
    }

    /**
     * Width is always MATCH_PARENT. A WRAP_CONTENT height is kept, and any other height is
     * converted with transformSP. The left and right margins are the converted hMargin, and the
     * top and bottom margins are each half the converted vMargin. A converted vMargin of 24 puts
     * 12 above and 12 below, so stacked sections end up 24 apart.
     */
    private fun getLinearLayoutParams(
        context: AppCompatActivity,
        hMargin: Int = 12,
        vMargin: Int = 8,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    )
            : ViewGroup.LayoutParams {
        val mHoriMargin = DimenUtils.transformSP(context, hMargin)
        val mVertMargin = DimenUtils.transformSP(context, vMargin)
        val linearParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (height == ViewGroup.LayoutParams.WRAP_CONTENT)
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else
                    DimenUtils.transformSP(context, height)
            )
        linearParams.setMargins(
            mHoriMargin, mVertMargin / 2, mHoriMargin,
            mVertMargin / 2
        )
        return linearParams
    }

    /**
     * Appends a page of items to a list in the scroll area. Only the last section of the middle
     * area is checked, and only a LIST or TAB_LIST section whose tag matches a theme takes the
     * data; otherwise the data is ignored. mainView must hold addMainView's root RelativeLayout as
     * its first child.
     */
    fun loadMore(data: MutableList<MenuBean>, mainView: ViewGroup, themes: MutableList<ThemeBean>) {
        // 找到底部部分的 NestedScrollView，找到它的子 view，并通过它 layout 样式，以判断是不是 recyclerView
        val bottomViewGroup = (mainView.getChildAt(0) as ViewGroup)
        val scrollView = bottomViewGroup.children.find { it.id == R.id.ui_ll_scroll }
        if (scrollView != null) {
            val contentView: ViewGroup =
                (scrollView as ViewGroup).getChildAt(0) as LinearLayout
            // children.last() throws NoSuchElementException when the middle area holds no
            // sections.
            val typeView = contentView.children.last()
            val tagId = typeView.tag
            var themeData = themes.find { it.id == tagId }
            var rcv: RecyclerView? = null
            if (themeData != null) {
                if (ThemeEnum.LIST == ThemeEnum.getTheme((themeData.type))) {
                    // These are the same index paths the scroll listener in addMainView uses.
                    rcv = (typeView as LinearLayout).getChildAt(1) as RecyclerView
                } else if (ThemeEnum.TAB_LIST == ThemeEnum.getTheme(themeData.type)) {
                    rcv = ((typeView as LinearLayout)
                        .getChildAt((typeView).childCount - 1) as RelativeLayout)
                        .getChildAt(1) as RecyclerView
                }
                if (rcv != null) {
                    (rcv.adapter as BaseAdapter).loadMore(data)
                }
            }
        }
    }

    /**
     * With neither title nor headerRight set, this inflates the ui_item_none layout. Otherwise the
     * title shows as an image when it starts with "http", or else as text in fontColor with a
     * trailing space. headerRight shows as a clickable image only when it is non-empty.
     */
    private fun getHeaderView(
        context: AppCompatActivity,
        headerData: PageBean
    ): View {
        return if (headerData.title == "" && headerData.headerRight == "") {
            LayoutInflater.from(context).inflate(R.layout.ui_item_none, null)
        } else {
            if (!context.isDestroyed) {
                val root = LayoutInflater.from(context).inflate(R.layout.ui_item_header, null)
                val titleTv = root.findViewById<TextView>(R.id.tv_header_title)
                val titleIv = root.findViewById<ImageView>(R.id.iv_header_title)
                val rightIv = root.findViewById<ImageView>(R.id.iv_header_right)
                if (headerData.title.startsWith("http")) {
                    titleTv.visibility = View.GONE
                    titleIv.visibility = View.VISIBLE
                    Glide.with(context).load(headerData.title)
                        .into(titleIv)
                } else {
                    titleTv.visibility = View.VISIBLE
                    titleIv.visibility = View.GONE
                    titleTv.text = headerData.title + " "
                    titleTv.setTextColor(Color.parseColor(headerData.fontColor))
                }
                if (headerData.headerRight == "") {
                    rightIv.visibility = View.GONE
                } else {
                    rightIv.visibility = View.VISIBLE
                    Glide.with(context).load(headerData.headerRight)
                        .into(rightIv)
                    // Clicking the right image broadcasts the action that ActionEnum maps from
                    // headerRightAction.
                    rightIv.setOnClickListener {
                        BroadcastSend.sendBroadcast(
                            context,
                            ActionEnum.getAction(headerData.headerRightAction)
                        )
                    }
                }
                root
            } else {
                RelativeLayout(context)
            }
        }
    }

    /**
     * Loads the data of the tab at position on a worker thread. It stores the result on that tab's
     * MenuBean and replaces everything in contentAdapter with it. position must be a valid index
     * into contentList, and an empty result simply clears the list.
     */
    fun getTabData(
        context: AppCompatActivity,
        position: Int,
        config: ThemeBean,
        contentAdapter: BaseAdapter
    ) {
        Thread {
            runBlocking {
                val childData = ArrayList<MenuBean>()
                DataUtils.requestData(context, (config.contentList[position].effectUrl))
                    .let {
                        // Copies each result into a fresh list, which becomes both the stored tab
                        // data and the adapter's content.
                        for ((index, _) in it.withIndex()) {
                            it[index].let { data ->
                                childData.add(data)
                            }
                        }
                    }
                context.runOnUiThread {
                    // The write to the shared ThemeBean happens on the UI thread, together with
                    // the adapter update.
                    config.contentList[position].data = childData
                    contentAdapter.clearData()
                    contentAdapter.addData(childData)
                }
            }
        }.start()
    }

    /**
     * Entry point for item actions. It first requests the storage permission group and the camera
     * permission through XXPermissions. ActionDirectCallback carries the item, theme, listener and
     * source into the handling of the result. Every caller in this object reaches it on the UI
     * thread, either from a click listener or through runOnUiThread.
     */
    fun actionDirect(
        context: AppCompatActivity,
        themeBean: ThemeBean,
        item: MenuBean,
        sourceData: MenuBean,
        onUIGetDataListener: OnUIGetDataListener
    ) {
        XXPermissions.with(context)
            .permission(Permission.Group.STORAGE)
            .permission(Permission.CAMERA)
            .request(
                ActionDirectCallback(
                    item,
                    themeBean,
                    onUIGetDataListener,
                    sourceData,
                    context
                )
            )
    }
}
