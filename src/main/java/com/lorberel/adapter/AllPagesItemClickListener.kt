/*
 * Sends a click on an all-pages row to the adapter's callback, with an action code chosen by
 * caseId and the row's position at the moment of the click.
 */
package com.lorberel.adapter

import android.view.View

class AllPagesItemClickListener(
    private val caseId: Int,
    private val adapter: AllPagesAdapter,
    private val holder: AllPagesAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(caseId) {
            0 -> adapter.callback(1, holder.adapterPosition)
            // For removal, action 2 goes to the callback first, and then the adapter is told that
            // the row at that position is gone and is redrawn in full.
            1 -> {
                adapter.callback(2, holder.adapterPosition)
                adapter.notifyItemRemoved(holder.adapterPosition)
                adapter.notifyDataSetChanged()
            }
            else -> throw NullPointerException()
        }
    }
}
