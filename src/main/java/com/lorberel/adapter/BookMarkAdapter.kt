/*
 * Binds BookMarkData rows showing a title, a URL, a favicon decoded from Base64 (or a default
 * bookmark drawable), and a card colour and close icon chosen by whether view_type is "1". Taps go
 * through callback: id 1 with the index bound to the row, and id 2 with the holder's current
 * position for the close icon. On a close tap the adapter also removes the entry from bookmarklist
 * itself and refreshes the list. There is no selection state, so every card uses the unselected
 * colour. updateList swaps in a new backing list.
 */
package com.lorberel.adapter

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.lorberel.R
import com.lorberel.databinding.ListBookmarkBinding
import com.lorberel.ui.database.model.BookMarkData

class BookMarkAdapter constructor(
    var context: Context, var bookmarklist: ArrayList<BookMarkData>,
    var view_type: String, val callback: (id: Int, position: Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val holder = holder as ViewHolder

        if (holder.binding is ListBookmarkBinding) {

            val bookMarkData = bookmarklist[i]

            holder.binding.listTvBookmarkSiteName.text = bookMarkData.Title

            holder.binding.listTvBookmarkSiteUrl.text = bookMarkData.Url

            val faviconString = bookMarkData.favicon

            // A null or empty favicon string falls back to the default drawable.
            if (faviconString.isNullOrEmpty()) {

                holder.binding.listIvBookmark.setImageResource(R.drawable.bookmark_select)
            } else {

                // favicon is stored as a Base64-encoded image
                val favicon = if (faviconString.isNotEmpty()) {

                    // Base64.decode throws IllegalArgumentException if the string is not valid
                    // Base64.
                    val decodedString = Base64.decode(faviconString, Base64.DEFAULT)

                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // setImageBitmap(null) then leaves the icon empty.
                    BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                } else
                    null

                holder.binding.listIvBookmark.setImageBitmap(favicon)

            }

            if (view_type == "1") {

                holder.binding.cvListBookmark.setCardBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAllpageTORBrowserUnSelect
                    )
                )
            } else {

                holder.binding.cvListBookmark.setCardBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAllpageBrowserUnSelect
                    )
                )
            }

            holder.binding.root.setOnClickListener {

                // Passes i, the position at bind time, and not the holder's current position.
                callback.invoke(1, i)

            }

            holder.binding.listIvBookmarkClose.setOnClickListener {

                // The entry is captured before the callback runs, and is then removed by equality,
                // so remove drops the first element equal to it.
                val data = bookmarklist[i]

                // The callback runs before the removal, so a caller that shares this list can
                // still read the entry at that position.
                callback.invoke(2, holder.adapterPosition)

                bookmarklist.remove(data)

                // The single-row removal notice is followed by a full refresh, which rebinds every
                // row so each click listener captures its new index i.
                notifyItemRangeRemoved(holder.adapterPosition, 1)

                notifyDataSetChanged()

            }

            if (view_type == "1") {
                holder.binding.listIvBookmarkClose.setImageResource(R.drawable.ic_delete_bookmark)

            } else {
                holder.binding.listIvBookmarkClose.setImageResource(R.drawable.ic_delete_browser_bookmark)

            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, i: Int
    ): RecyclerView.ViewHolder {

        // parent.context must be an Activity, or this cast throws ClassCastException.
        val layoutInflater = (parent.context as Activity).layoutInflater

        return ViewHolder(
            DataBindingUtil.inflate<ListBookmarkBinding>(
                layoutInflater, R.layout.list_bookmark, parent, false
            )
        )

    }


    override fun getItemCount(): Int {

        return bookmarklist.size
    }

    class ViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    /** Shows list instead of the rows shown so far, e.g. the matches of a search. */
    fun updateList(list: ArrayList<BookMarkData>) {
        /**
         * The reference is replaced rather than copied, so later close taps remove entries from
         * the list passed in here.
         */
        bookmarklist = list
        notifyDataSetChanged()
    }
}
