// Written as the kotlin-android-extensions plugin generated it for layout/activity_book_mark.xml: the views
// of the layout that the code names, each found by its id on the activity.
package kotlinx.android.synthetic.main.activity_book_mark

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorberel.R

val Activity.clBookMarkActivity: LinearLayout get() = findViewById<LinearLayout>(R.id.clBookMarkActivity)!!
val Activity.etBookMarkSearch: EditText get() = findViewById<EditText>(R.id.etBookMarkSearch)!!
val Activity.rvBookMark: RecyclerView get() = findViewById<RecyclerView>(R.id.rvBookMark)!!
val Activity.tvNoBookmarks: TextView get() = findViewById<TextView>(R.id.tvNoBookmarks)!!
