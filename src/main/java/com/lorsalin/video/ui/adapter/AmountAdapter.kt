package com.lorsalin.video.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.utils.DensityUtils
import com.ybkk.look.yuan.R
import model.WithdrawalItem

/**
 * Withdrawal tiers as a grid of amount cells with one selected cell. The selection survives a new
 * list (same position), so a reload hands back the tier the user had picked.
 */
class AmountAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<AmountAdapter.Holder>() {

    /** Told about the selected tier: on a tap, on [select] and after [setData]. */
    fun interface Listener {
        fun onItemSelected(item: WithdrawalItem)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items: List<WithdrawalItem> = emptyList()
    var selected = 0
        private set

    /** Shows the new tiers and returns the selected one (null for an empty list). */
    fun setData(list: List<WithdrawalItem>?): WithdrawalItem? {
        items = list ?: emptyList()
        if (selected !in items.indices) selected = 0
        notifyDataSetChanged()
        return items.getOrNull(selected)?.also { listener.onItemSelected(it) }
    }

    fun select(position: Int) {
        val item = items.getOrNull(position) ?: return
        selected = position
        notifyDataSetChanged()
        listener.onItemSelected(item)
    }

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val margin = DensityUtils.dp2px(4f)
        val text = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            minHeight = DensityUtils.dp2px(56f)
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { setMargins(margin, margin, margin, margin) }
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val on = position == selected
        val primary = ContextCompat.getColor(context, R.color.colorPrimary)
        holder.text.text = "${CommonUtils.centToYuan(item.amount)}元"
        holder.text.isSelected = on
        holder.text.setTextColor(if (on) primary else Color.DKGRAY)
        holder.text.background = GradientDrawable().apply {
            cornerRadius = DensityUtils.dp2px(6f).toFloat()
            setColor(if (on) Color.parseColor("#FFF1F0") else Color.WHITE)
            setStroke(DensityUtils.dp2px(1f), if (on) primary else Color.LTGRAY)
        }
        holder.text.setOnClickListener { select(holder.bindingAdapterPosition) }
    }
}
