/*
 * Shows the saved bookmarks of one kind in a searchable list. The "isFrom" extra picks the kind:
 * "1" gives the Tor colours and bookmarks of type 1, and any other value gives the browser colours
 * and type 2. The adapter callback either deletes a bookmark through the DAO and reloads the list,
 * or returns the picked URL as "bookmark_url" and finishes. Search text narrows the loaded list by
 * title or URL, and the matches go to the adapter while bookmarklist stays whole. Any touch hides
 * the soft keyboard.
 */
package com.lorberel.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorberel.R
import com.lorberel.adapter.BookMarkAdapter
import com.lorberel.base.BaseBrowserActivity
import com.lorberel.ui.database.AppDatabase
import com.lorberel.ui.database.model.BookMarkData

import kotlinx.android.synthetic.main.activity_book_mark.*

import java.util.Locale

class BookMarkActivity : BaseBrowserActivity() {

    /**
     * Created in onCreate. The callbacks read rows from the adapter's own list, so a position
     * refers to the row as shown, which may be filtered.
     */
    var bookmarkadapter: BookMarkAdapter? = null
    /**
     * Holds every loaded bookmark of the current kind. It is handed to the adapter, cleared and
     * refilled by the get*Bookmarks methods, and scanned by filter.
     */
    var bookmarklist: ArrayList<BookMarkData> = ArrayList()
    /**
     * Only the exact value "1" selects the Tor mode; any other value, empty included, selects the
     * browser mode.
     */
    var isFrom: String = ""
    var myDatabase: AppDatabase? = null

    fun initToolBar(color: Int, icon: Int, bgColor: Int) {
        setToolbar(getString(R.string.lbl_bookmark), false, color, bgColor, icon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_book_mark)
        // The !! makes the activity throw when it is started without an "isFrom" extra.
        isFrom = intent.getStringExtra("isFrom")!!

        // get database instance
        myDatabase = AppDatabase.getInstance(this)

        if (isFrom == "1") {
            clBookMarkActivity.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            etBookMarkSearch.background = getDrawable(R.drawable.bg_tor_bookmark_edittext)
            tvNoBookmarks.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))

            // ToolBar Customisation
            initToolBar(R.color.colorWhite, R.drawable.ic_back, R.color.colorPrimary)

            //GetBookmarkFromLocalDB
            getTorBookmarks()

            // A callback type of 2 means delete; any other type means open the bookmark at that
            // position.
            bookmarkadapter = BookMarkAdapter(this@BookMarkActivity, bookmarklist,isFrom){type,position ->
                if (type == 2) {
                    // Builds a new BookMarkData from the four fields of the displayed row and
                    // counts the delete as done only when the DAO reports more than zero rows
                    // removed.
                    if(myDatabase!!.getBookMarkDao().delete(BookMarkData(bookmarkadapter!!.bookmarklist[position].Id,bookmarkadapter!!.bookmarklist[position].Title,bookmarkadapter!!.bookmarklist[position].Url,bookmarkadapter!!.bookmarklist[position].favicon)) > 0){
                        // The list is then cleared and refilled from the database by
                        // getTorBookmarks.
                        bookmarklist.removeAt(position)
                        Toast.makeText(this, getString(R.string.lbl_bookmark_removed), Toast.LENGTH_SHORT).show()
                        getTorBookmarks()
                    }else{
                        Toast.makeText(this, getString(R.string.lbl_err_bookmark), Toast.LENGTH_SHORT).show()
                    }
                    // The result is set to OK with no data whether the delete succeeded or not,
                    // and the activity stays open.
                    setResult(Activity.RESULT_OK)
                } else {
                        val returnIntent = Intent()
                        // The caller receives only the URL, under the "bookmark_url" key, read
                        // from the displayed row.
                        returnIntent.putExtra("bookmark_url", bookmarkadapter!!.bookmarklist[position].Url)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()

                }
            }
            rvBookMark.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvBookMark.adapter = bookmarkadapter

        } else {
            clBookMarkActivity.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDarkGray))
            etBookMarkSearch.background = getDrawable(R.drawable.bg_browser_bookmark_edittext)
            etBookMarkSearch.setHintTextColor(ContextCompat.getColor(this, R.color.darkGray))
            tvNoBookmarks.setTextColor(ContextCompat.getColor(this, R.color.colorGrey))

            // ToolBar Customisation
            initToolBar(R.color.colorGrey, R.drawable.ic_back_gray, R.color.colorBlueWhale)

            etBookMarkSearch.setTextColor(ContextCompat.getColor(this, R.color.darkGray))
            etBookMarkSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_gray, 0, 0, 0)

            //GetBookmarkFromLocalDB
            getBrowserBookmarks()

            bookmarkadapter = BookMarkAdapter(this@BookMarkActivity, bookmarklist,isFrom) { type, position ->
                if (type == 2) {
                    // Same delete rule as the Tor branch, except the list is reloaded with
                    // getBrowserBookmarks and there is no removeAt first.
                    if(myDatabase!!.getBookMarkDao().delete(BookMarkData(bookmarkadapter!!.bookmarklist[position].Id,bookmarkadapter!!.bookmarklist[position].Title,bookmarkadapter!!.bookmarklist[position].Url,bookmarkadapter!!.bookmarklist[position].favicon)) > 0) {
                        Toast.makeText(this, getString(R.string.lbl_bookmark_removed), Toast.LENGTH_SHORT).show()
                        getBrowserBookmarks()
                    } else {
                        Toast.makeText(this, getString(R.string.lbl_err_bookmark), Toast.LENGTH_SHORT).show()
                    }
                    setResult(Activity.RESULT_OK)
                } else {
                        val returnIntent = Intent()
                        returnIntent.putExtra("bookmark_url", bookmarkadapter!!.bookmarklist[position].Url)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                }
            }
            rvBookMark.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvBookMark.adapter = bookmarkadapter
        }

        // Every edit refilters with the raw, untrimmed text.
        etBookMarkSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                filter(editable.toString())
            }
        })

        etBookMarkSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the search and go actions are handled. They hide the keyboard and filter on
                // trimmed text, and returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view!!.windowToken, 0)
                        val keyword = etBookMarkSearch.text.toString()
                        filter(keyword.trim())
                    handled = true
                }
                return handled
            }
        })
    }

    /** Use this if you are using Tor **/

    fun getTorBookmarks() {
        // Clearing first keeps a reload from duplicating rows. An empty result shows the
        // no-bookmarks label, and these methods never hide it again.
        bookmarklist.clear()
        bookmarklist.addAll(myDatabase!!.getBookMarkDao().showBookmarks(1))
        if (bookmarklist.isEmpty()) {
            tvNoBookmarks.visibility = View.VISIBLE
        }
    }

    /** Use this if you are using Browser **/

    fun getBrowserBookmarks(){
        bookmarklist.clear()
        // Kind 2 holds the browser bookmarks, matching the non-"1" mode.
        bookmarklist.addAll(myDatabase!!.getBookMarkDao().showBookmarks(2))
        if (bookmarklist.isEmpty()) {
            tvNoBookmarks.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the keyboard on every touch while any view has focus, then passes the event on
     * unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /** Filter bookmarks by title and url **/

    private fun filter(text: String) {
        // Matching ignores case. For example, text "wiki" keeps a title "Wikipedia" or a URL
        // containing "WIKI". Empty text keeps every entry, and a null Title or Url throws because
        // of the !!.
        val temp = ArrayList<BookMarkData>()
        for (d in bookmarklist) {
            if (d.Title!!.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))||d.Url!!.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))) {
                temp.add(d)
            }
        }
        // Only the adapter's list is replaced, so clearing the search rescans the full
        // bookmarklist.
        bookmarkadapter!!.updateList(temp)
    }

}
