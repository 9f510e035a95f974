/*
 * Lists protocol names with one row drawn in white and the rest in a dimmer colour; the row starts
 * from the index mSelectedItem that the caller gives. A tap stores the new index, reports it
 * through onSelectProtocol, and redraws all rows so the highlight moves. The view type is the row
 * layout id.
 */
package com.lorberel.adapter

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.lorberel.R
import com.lorberel.databinding.ListServerProtocolBinding
import com.lorberel.ui.utils.BaseListAdapter

class ProtocolAdapter(
    var protocolList: ArrayList<String>,
    var mSelectedItem: Int,
    val onSelectProtocol: (Int) -> Unit
) :
    BaseListAdapter(protocolList) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        holder as ItemViewHolder
        val protocol = protocolList[i]

        holder.itemView.layoutParams = listItemParam()

        if (holder.binding is ListServerProtocolBinding) {

            holder.binding.tvTitle.text = protocol

            // A colour is set in both cases so a recycled row never keeps the white of the row it
            // showed before.
            holder.binding.tvTitle.setTextColor(
                if (i == mSelectedItem) Color.WHITE else Color.parseColor(
                    "#80ffffff"
                )
            )

            holder.binding.root.setOnClickListener {

                mSelectedItem = holder.adapterPosition

                onSelectProtocol(holder.adapterPosition)

                // A full redraw is needed because both the old and the new selected rows change
                // colour.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemViewType(position: Int) = R.layout.list_server_protocol
}
