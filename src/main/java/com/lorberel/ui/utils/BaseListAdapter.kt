/*
 * Base RecyclerView adapter over a fixed list that inflates each row through data binding, using
 * the view type as the layout resource id. Subclasses supply the view types and bind the data,
 * reaching the inflated binding through ItemViewHolder.
 */
package com.lorberel.ui.utils

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter(val items: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    fun listItemParam(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is used as the layout resource id of the item
        val binding = DataBindingUtil.inflate<ViewDataBinding>((parent.context as Activity).layoutInflater, viewType, null, false)
        return ItemViewHolder(binding)
    }

    class ItemViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

}
