/*
 * Shows a list of MenuBean rows in a RecyclerView and picks one inflated layout from the
 * ListTypeEnum given at construction. Data comes in through addData, which replaces the list, or
 * loadMore, which appends to it. In TEXT mode, setSelection stores a selected position and an
 * image URL, and those mark one row in pageBean colors. Other modes load each row's image with the
 * theme's corner type and show optional tap and desc icons from pageBean. A row click passes its
 * bound position to the listener from setOnItemClickListener, which must be set before any row is
 * clicked.
 */
package com.valvito.canshowing.uilib.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvito.canshowing.uilib.R
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.PageBean
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.enums.CornerEnum
import com.valvito.canshowing.uilib.enums.ListTypeEnum
import com.valvito.canshowing.uilib.enums.TapsEnum

/**
 * The context is used as the Glide source, and in TEXT mode it is also cast to Activity to check
 * isDestroyed.
 */
class BaseAdapter(
    private val context: Context,
    private val type: ListTypeEnum,
    private val theme: ThemeBean,
    private val pageBean: PageBean = PageBean()
) : RecyclerView.Adapter<BaseAdapter.BaseViewHolder>() {

    /**
     * The list is replaced by addData, extended by loadMore and emptied by clearData, and
     * getItemCount reads it directly.
     */
    private val itemList: MutableList<MenuBean> = mutableListOf()
    private lateinit var clickListener: (pos: Int) -> Unit

    /**
     * Starts at 0, so in TEXT mode the first row shows as selected until setSelection is called.
     */
    private var selection = 0


    /**
     * This image is loaded into the icon of every TEXT row, but only the selected row keeps its
     * icon visible.
     */
    private var selectUrl: String = ""

    fun addData(data: List<MenuBean>) {
        itemList.clear()
        itemList.addAll(data)
        notifyDataSetChanged()
    }


    /**
     * Only the new range is notified: with 5 rows present and 3 appended, the insert covers start
     * 5 and count 3.
     */
    fun loadMore(data: List<MenuBean>) {
        val index = itemList.size
        itemList.addAll(data)
        notifyItemRangeInserted(index, data.size)
    }


    fun setOnItemClickListener(onItemClick: (pos: Int) -> Unit) {
        clickListener = onItemClick
    }

    /**
     * Every row is rebound because both the old and the new selected row change text color and
     * icon visibility.
     */
    fun setSelection(pos: Int, selectUrl: String = "") {
        selection = pos
        this.selectUrl = selectUrl
        notifyDataSetChanged()
    }

    fun getSelection(): Int {
        return selection
    }

    /**
     * The list is emptied without any notify call.
     */
    fun clearData() {
        itemList.clear()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is ignored, so every row uses the layout for type, and any type not listed
        // falls back to ui_item_main_list.
        val itemView: View = LayoutInflater.from(context)
            .inflate(
                when (type) {
                    ListTypeEnum.GRID -> R.layout.ui_item_grid_item
                    ListTypeEnum.GRID_H -> R.layout.ui_item_grid_h_item
                    ListTypeEnum.TEXT -> R.layout.ui_item_text
                    ListTypeEnum.TITLE_LIST -> R.layout.ui_item_main_title_list
                    else -> R.layout.ui_item_main_list
                },
                parent,
                false
            )
        return BaseViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (type == ListTypeEnum.TEXT) {
            holder.desc.visibility = View.VISIBLE
            holder.desc.text = itemList[position].name
            holder.desc.typeface = Typeface.DEFAULT_BOLD
            holder.desc.setTextColor(
                if (selection == position)
                    Color.parseColor(pageBean.fontColor)
                else Color.parseColor(pageBean.baseColor)
            )
            // The Glide load is skipped once the activity is destroyed.
            if (!(context as Activity).isDestroyed) {
                Glide.with(context)
                    .load(selectUrl)
                    .into(holder.icon)
            }
            // INVISIBLE keeps the icon's space in the layout, so unselected rows keep the selected
            // row's size.
            holder.icon.visibility = if (selection == position) View.VISIBLE else View.INVISIBLE
        } else {
            holder.icon.visibility = View.VISIBLE
            // The last argument is true when the URL contains ".gif".
            CornerEnum.loadCorner(
                context,
                theme.config.cornerType,
                itemList[position].displayOssUri,
                holder.icon,
                itemList[position].displayOssUri.contains(".gif")
            )
            holder.desc.text = itemList[position].effectsName
            // An empty theme.fontColor falls back to pageBean.fontColor. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            holder.desc.setTextColor(
                if (theme.fontColor == "") Color.parseColor(
                    pageBean.fontColor
                ) else Color.parseColor(theme.fontColor)
            )
            // A null or empty tap hides the tap view; a row without descEnabled hides its desc icon.
            if (itemList[position].tap != null && itemList[position].tap != "") {
                holder.tap.visibility = View.VISIBLE
                // When getTap gives null, or a value other than NEW, VIP or HOT, the tap view
                // stays visible but nothing is loaded into it.
                TapsEnum.getTap(itemList[position].tap)?.let {
                    when (it) {
                        // An empty icon URL in pageBean skips the load for that tap.
                        TapsEnum.NEW -> if (pageBean.newIcon != "") Glide.with(context)
                            .load(pageBean.newIcon).into(holder.tap)
                        TapsEnum.VIP -> if (pageBean.vipIcon != "") Glide.with(context)
                            .load(pageBean.vipIcon).into(holder.tap)
                        TapsEnum.HOT -> if (pageBean.hotIcon != "") Glide.with(context)
                            .load(pageBean.hotIcon).into(holder.tap)
                        else -> {
                        }
                    }
                }
            } else holder.tap.visibility = View.GONE
            if (itemList[position].descEnabled) {
                holder.ivDesc.visibility = View.VISIBLE
                if (pageBean.descIcon != "") Glide.with(context).load(pageBean.descIcon)
                    .into(holder.ivDesc)
            } else holder.ivDesc.visibility = View.GONE
        }
        // The click reports the position captured when this row was bound.
        holder.itemView.setOnClickListener {
            clickListener.invoke(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Every layout chosen in onCreateViewHolder must contain iv_icon, tv_desc, iv_tap and iv_desc,
     * because the holder looks up all four.
     */
    inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.iv_icon)
        var desc: TextView = itemView.findViewById(R.id.tv_desc)
        var tap: ImageView = itemView.findViewById(R.id.iv_tap)
        var ivDesc: ImageView = itemView.findViewById(R.id.iv_desc)
    }
}
