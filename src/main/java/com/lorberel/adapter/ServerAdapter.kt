/*
 * Renders a RecyclerView list that mixes section headers and server rows: String entries get the
 * header layout and VPNUServer entries get the country layout. onBindViewHolder switches on the
 * holder's binding type and fills it from the entry at that position. A server row shows its
 * status icon when name plus region equals selectedName, and a tap reports the row's position
 * through onSelectServer.
 */
package com.lorberel.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.lorberel.R
import com.lorberel.databinding.ListServerCountryBinding
import com.lorberel.databinding.ListServerHeaderBinding
import com.lorberel.ui.utils.BaseListAdapter

class ServerAdapter(
    var serverList: ArrayList<Any>,
    val selectedName: String?,
    val onSelectServer: (Int) -> Unit
) : BaseListAdapter(serverList) {


    /**
     * Layout resource ids double as view type ids, and any non-String entry gets the country
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (serverList[position]) {
            is String -> R.layout.list_server_header
            else -> R.layout.list_server_country
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val item = serverList[position]
        holder.itemView.layoutParams = listItemParam()

        when (holder.binding) {
            is ListServerHeaderBinding -> {
                if (item is String) holder.binding.tvTitle.text = item
            }
            is ListServerCountryBinding -> {
                if (item is VPNUServer) {
                    // Name and region are joined with no separator, so "Germany" with "Frankfurt"
                    // matches only "GermanyFrankfurt".
                    holder.binding.ivStatus.visibility =
                        if (item.name + item.region == selectedName) View.VISIBLE else View.INVISIBLE

                    if (item.name == "Optimal") {
                        // Cancels any Glide load still pending on this recycled view, so it cannot
                        // overwrite the local icon.
                        Glide.with(holder.itemView.context).clear(holder.binding.ivIcon)
                        holder.binding.ivIcon.setImageResource(R.drawable.ic_optimal)
                    } else {
                        Glide.with(holder.itemView.context)
                            .load(item.iconUrl)
                            .into(holder.binding.ivIcon)
                    }


                    holder.binding.tvName.text = item.name
                    holder.binding.tvRegion.text = item.description
                    // hide empty descriptions, including the literal "null"
                    holder.binding.tvRegion.visibility =
                        if (item.description.isNullOrBlank() || item.description == "null") View.GONE else View.VISIBLE


                    holder.binding.root.setOnClickListener {
                        // adapterPosition is read when the tap happens, so it reflects later moves
                        // and can be NO_POSITION if the holder is detached.
                        onSelectServer(holder.adapterPosition)
                    }
                }
            }
        }
    }


}
