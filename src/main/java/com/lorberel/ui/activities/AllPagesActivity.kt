/*
 * Lists saved history for one of two browsing modes, chosen by the "isFrom" extra: "1" uses
 * history kind 1 and the tor-styled resources, and any other value uses kind 2. pageslist is
 * loaded from the history DAO and handed to AllPagesAdapter. Deletes go through the DAO first,
 * then the list is reloaded and the adapter is notified. Picking an entry or the new-page button
 * returns a url to the caller under "history_url" with RESULT_OK and finishes the activity.
 */
package com.lorberel.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorberel.R
import com.lorberel.adapter.AllPagesAdapter
import com.lorberel.base.BaseBrowserActivity
import com.lorberel.ui.database.AppDatabase
import com.lorberel.ui.database.model.HistoryData

import kotlinx.android.synthetic.main.activity_all_pages.*

class AllPagesActivity : BaseBrowserActivity(), View.OnClickListener {
    // The list the adapter shows. Loaders clear and refill this one instance rather than assigning
    // a new list.
    var pageslist: ArrayList<HistoryData> = ArrayList()
    var myDatabase: AppDatabase? = null
    var allpagesadapter: AllPagesAdapter? = null
    // "1" selects history kind 1 and the TOR_SEARCH_ENGINE preference. Any other value selects
    // kind 2 and SEARCH_ENGINE.
    var isFrom = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_pages)
        // The !! throws if the starting intent has no "isFrom" extra, so every caller must supply
        // one.
        isFrom = intent.getStringExtra("isFrom")!!
        // Read later in onClick to pick the search engine index for a new page.
        prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        btnAllPagesCloseAll.setOnClickListener(this)
        IvAllpageNewPage.setOnClickListener(this)
        myDatabase = AppDatabase.getInstance(this)

        if (isFrom == "1") {
            ClAllPages.background = getDrawable(R.drawable.bg_tor_browser)
            initToolBar(R.drawable.ic_back, R.color.colorPrimary)
            AllpagesCvBootom.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            IvAllpageNewPage.setImageResource(R.drawable.ic_new_page)
            getTorBrowserHistory()
            // action 2 removes the entry, any other action opens its url
            allpagesadapter = AllPagesAdapter(this, pageslist, isFrom, { action, selectedPosition ->
                if (action == 2) {
                    // The row is rebuilt from its Id, Title and Url for the DAO. A count above 0
                    // means it was deleted. A count of 0 only shows the error toast and leaves the
                    // list as it was.
                    if (myDatabase!!.getHistoryDao().delete(HistoryData(pageslist[selectedPosition].Id, pageslist[selectedPosition].Title, pageslist[selectedPosition].Url)) > 0) {
                        pageslist.removeAt(selectedPosition)
                        Toast.makeText(this, getString(R.string.lbl_history_removed), Toast.LENGTH_SHORT).show()
                        // Reloading replaces the list with the rows still stored. When none
                        // remain, the no-history text replaces the list view.
                        getTorBrowserHistory()
                        allpagesadapter!!.notifyDataSetChanged()
                    } else {
                        Toast.makeText(this, getString(R.string.lbl_err_history), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val i = Intent()
                    i.putExtra("history_url", pageslist[selectedPosition].Url)
                    setResult(Activity.RESULT_OK, i)
                    finish()
                }
            })
            // The third argument is reverseLayout, and the next line sets it to true anyway. Item
            // 0 is drawn at the bottom, so [A, B, C] shows C at the top.
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            layoutManager.reverseLayout = true
            rvAllPages.layoutManager = layoutManager
            rvAllPages.adapter = allpagesadapter

        } else {
            ClAllPages.background = getDrawable(R.drawable.bg_browser)
            initToolBar(R.drawable.ic_back_gray, R.color.colorBlueWhale)
            AllpagesCvBootom.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorBlueWhale))
            IvAllpageNewPage.setImageResource(R.drawable.ic_browser_new_page)
            getBrowserHistory()
            allpagesadapter = AllPagesAdapter(this, pageslist, isFrom, { action, selectedPosition ->
                if (action == 2) {
                    if (myDatabase!!.getHistoryDao().delete(HistoryData(pageslist[selectedPosition].Id, pageslist[selectedPosition].Title, pageslist[selectedPosition].Url)) > 0) {
                        pageslist.removeAt(selectedPosition)
                        Toast.makeText(this, getString(R.string.lbl_history_removed), Toast.LENGTH_SHORT).show()
                        getBrowserHistory()
                        allpagesadapter!!.notifyDataSetChanged()
                    } else {
                        Toast.makeText(this, getString(R.string.lbl_err_history), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val i = Intent()
                    i.putExtra("history_url", pageslist[selectedPosition].Url)
                    setResult(Activity.RESULT_OK, i)
                    finish()
                }
            })
            // The constructor already passes reverseLayout true, so both modes end with the same
            // bottom-up order.
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
            layoutManager.reverseLayout = true
            rvAllPages.layoutManager = layoutManager
            rvAllPages.adapter = allpagesadapter
        }

    }

    fun initToolBar(backIcon: Int, colorToolbar: Int) {
        setToolbar(getString(R.string.lbl_all_pages), false, R.color.colorWhite, colorToolbar, backIcon)
    }

    fun getTorBrowserHistory() {
        val historyDao = myDatabase!!.getHistoryDao()
        pageslist.clear()
        // The empty check only hides the list. Nothing here makes it visible again once rows
        // return.
        pageslist.addAll(historyDao.showHistory(1))
        if (pageslist.isEmpty()) {
            tvNoHistory.visibility = View.VISIBLE
            rvAllPages.visibility = View.GONE
        }
    }

    fun getBrowserHistory() {
        val historyDao = myDatabase!!.getHistoryDao()
        pageslist.clear()
        pageslist.addAll(historyDao.showHistory(2))
        if (pageslist.isEmpty()) {
            tvNoHistory.visibility = View.VISIBLE
            rvAllPages.visibility = View.GONE
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Hands the back press to the dispatcher, which runs any registered callbacks or else the
        // default finish behaviour.
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v == btnAllPagesCloseAll) {
            // The list is emptied before the DAO call. Only when deleteAll reports more than 0
            // rows are the adapter and empty view refreshed.
            pageslist.clear()
            if (isFrom == "1") {
                if (myDatabase!!.getHistoryDao().deleteAll(1) > 0) {
                    Toast.makeText(this, getString(R.string.lbl_clear_all_pages), Toast.LENGTH_SHORT).show()
                    allpagesadapter!!.notifyDataSetChanged()
                    getTorBrowserHistory()
                }
            } else {
                if (myDatabase!!.getHistoryDao().deleteAll(2) > 0) {
                    Toast.makeText(this, getString(R.string.lbl_clear_all_pages), Toast.LENGTH_SHORT).show()
                    allpagesadapter!!.notifyDataSetChanged()
                    getBrowserHistory()
                }
            }
        } else if (v == IvAllpageNewPage) {
            // The Intent carries no target, so it only holds the result extras for the calling
            // activity.
            val i = Intent()
            // A new page uses the same "history_url" key as a history pick. Its url comes from the
            // calling browser's search engine setting, 0 when unset.
            i.putExtra("history_url", getQueryUrl(prefs.getInt(if (isFrom == "1") "TOR_SEARCH_ENGINE" else "SEARCH_ENGINE", 0)))
            setResult(Activity.RESULT_OK, i)
            finish()
        }
    }
}
