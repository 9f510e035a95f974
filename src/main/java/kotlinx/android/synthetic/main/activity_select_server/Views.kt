// Written as the kotlin-android-extensions plugin generated it for layout/activity_select_server.xml: the views
// of the layout that the code names, each found by its id on the activity.
package kotlinx.android.synthetic.main.activity_select_server

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.lorberel.R

val Activity.rvCountry: RecyclerView get() = findViewById<RecyclerView>(R.id.rvCountry)!!
