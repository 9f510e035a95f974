/*
 * Lists apps as ResolveInfo rows with a label, an icon and a switch. A switch is on when the app's
 * package name is absent from disAllowedAppList, and each toggle adds or removes that name in the
 * same list object, so the caller that passed the list in reads the edits from it. The view type
 * is the row layout id.
 */
package com.lorberel.adapter

import android.content.pm.ResolveInfo
import androidx.recyclerview.widget.RecyclerView
import com.lorberel.R
import com.lorberel.databinding.ItemAppUsingVpnBinding
import com.lorberel.ui.utils.BaseListAdapter

class AppsListAdapter(
    val AppList: List<ResolveInfo>,
    val disAllowedAppList: ArrayList<String>
) :
    BaseListAdapter(AppList) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        holder as ItemViewHolder
        val info = AppList[i]

        holder.itemView.layoutParams = listItemParam()

        val context = holder.binding.root.context

        if (holder.binding is ItemAppUsingVpnBinding) {

            holder.binding.tvName.text = info.loadLabel(context.packageManager)
            holder.binding.ivIcon.setImageDrawable(info.loadIcon(context.packageManager))

            // Clearing the old listener first stops the isChecked assignment below from firing a
            // recycled row's listener and editing the list for the wrong app.
            holder.binding.ivStatus.setOnCheckedChangeListener(null)

            holder.binding.ivStatus.isChecked =
                !disAllowedAppList.contains(info.activityInfo.packageName)

            holder.binding.ivStatus.setOnCheckedChangeListener { buttonView, isChecked ->
                val info = AppList[holder.adapterPosition]
                if (isChecked) {
                    disAllowedAppList.remove(info.activityInfo.packageName)
                } else disAllowedAppList.add(info.activityInfo.packageName)
            }
        }
    }

    override fun getItemViewType(position: Int) = R.layout.item_app_using_vpn
}
