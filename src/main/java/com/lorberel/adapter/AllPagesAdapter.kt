/*
 * Shows a list of HistoryData pages as cards with each page's title and URL, and reports taps
 * through callback as an id plus an adapter position: id 1 for a tap on the card and id 2 for a
 * tap on the delete icon. A card tap also toggles row_index, the one highlighted row, and then
 * redraws every row so the old highlight goes back to the unselected colour. view_type "1" picks
 * one pair of select and unselect colours, and any other value picks the other pair. pageslist
 * must be non-null once the list is shown, because the item count and binding both dereference it
 * with !!.
 */
package com.lorberel.adapter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.lorberel.R
import com.lorberel.databinding.ListAllPagesBinding
import com.lorberel.ui.database.model.HistoryData

class AllPagesAdapter constructor(
    var context: Context, var pageslist: ArrayList<HistoryData>?,
    var view_type: String, val callback: (id: Int, position: Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position of the highlighted card, or -1 for none; for example, tapping row 3 sets it to 3,
     * and tapping row 3 again clears it back to -1.
     */
    var row_index: Int = -1

    override fun getItemCount(): Int {
        return pageslist!!.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        val holder = holder as ViewHolder

        if (holder.binding is ListAllPagesBinding) {


            holder.binding.listAllpagesTvPageName.text = pageslist!![i].Title

            holder.binding.listAllpagesTvurl.text = pageslist!![i].Url

            holder.binding.root.setOnClickListener {

                // The position is read from the holder at click time rather than the bound index
                // i, and callback runs before the highlight changes.
                callback.invoke(1, holder.adapterPosition)

                if (row_index === holder.adapterPosition) {
                    row_index = -1
                } else {
                    row_index = holder.adapterPosition
                }
                // A full refresh is needed because two rows change colour, the one losing the
                // highlight and the one gaining it.
                notifyDataSetChanged()
            }
            // Both branches set a colour, so a recycled card never keeps the colour from the row
            // it showed before.
            if (row_index === i) {

                if (view_type == "1") {
                    holder.binding.listAllpagecv.setCardBackgroundColor(
                        ContextCompat.getColor(context, R.color.colorAllpageTORBrowserSelect)
                    )
                } else {
                    holder.binding.listAllpagecv.setCardBackgroundColor(
                        ContextCompat.getColor(context, R.color.colorAllpageBrowserSelect)
                    )
                }

            } else {

                if (view_type == "1") {
                    holder.binding.listAllpagecv.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorAllpageTORBrowserUnSelect
                        )
                    )
                } else {
                    holder.binding.listAllpagecv.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorAllpageBrowserUnSelect
                        )
                    )
                }
            }
            holder.binding.listAllpagesIvDelete.setOnClickListener {

                // Deleting only reports the tap; the adapter leaves pageslist unchanged, so the
                // caller has to update the list and notify the adapter.
                callback.invoke(2, holder.adapterPosition)
            }
        }


    }

    override fun onCreateViewHolder(
        parent: ViewGroup, i: Int
    ): ViewHolder {

        // parent.context must be an Activity, or this cast throws ClassCastException.
        val layoutInflater = (parent.context as Activity).layoutInflater

        return ViewHolder(
            DataBindingUtil.inflate<ListAllPagesBinding>(
                layoutInflater, R.layout.list_all_pages, parent, false
            )
        )

    }


    // view_type "1" uses the TOR browser colours, anything else the plain browser colours
    override fun getItemViewType(position: Int): Int {
        return if (view_type == "1") {
            1
        } else {
            2
        }
    }

    //ViewHolder class to implement ViewHolder Pattern

    class ViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

}
