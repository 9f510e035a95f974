// Written as the kotlin-android-extensions plugin generated it for layout/activity_all_pages.xml: the views
// of the layout that the code names, each found by its id on the activity.
package kotlinx.android.synthetic.main.activity_all_pages

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lorberel.R

val Activity.AllpagesCvBootom: CardView get() = findViewById<CardView>(R.id.AllpagesCvBootom)!!
val Activity.ClAllPages: LinearLayout get() = findViewById<LinearLayout>(R.id.ClAllPages)!!
val Activity.IvAllpageNewPage: ImageView get() = findViewById<ImageView>(R.id.IvAllpageNewPage)!!
val Activity.btnAllPagesCloseAll: TextView get() = findViewById<TextView>(R.id.btnAllPagesCloseAll)!!
val Activity.rvAllPages: RecyclerView get() = findViewById<RecyclerView>(R.id.rvAllPages)!!
val Activity.tvNoHistory: TextView get() = findViewById<TextView>(R.id.tvNoHistory)!!
