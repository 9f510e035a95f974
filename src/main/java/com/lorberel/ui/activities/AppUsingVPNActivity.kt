/*
 * Lets the user choose which launcher apps bypass the VPN, keeping the chosen package names in
 * disAllowedapplist. initControls loads the saved exclusions, builds a sorted, deduplicated list
 * of launchable apps and passes both lists to AppsListAdapter. Callbacks on the observable list
 * keep the "used by VPN" count and the all-apps switch in step with the list. Nothing is saved
 * until back is pressed, when onBackPressed writes the list to shared preferences and hands it to
 * the VPN SDK as the excluded-app list.
 */
package com.lorberel.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.lorberel.R
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.adapter.AppsListAdapter
import com.lorberel.databinding.ActivityAppUsingVpnBinding
import com.lorberel.ui.utils.PreferencesManager
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import kotlin.reflect.KClass

class AppUsingVPNActivity : BaseActivity<BaseViewModel, ActivityAppUsingVpnBinding>() {

    override val modelClass: KClass<BaseViewModel> = BaseViewModel::class
    override val layoutId: Int = R.layout.activity_app_using_vpn
    /**
     * Package names excluded from the VPN; the adapter gets this same list object, so it and the
     * callbacks below work on one shared list.
     */
    val disAllowedapplist = ObservableArrayList<String>()
    override fun initControls() {
        val title = getString(R.string.lbl_app_using_vpn)
        setToolbar(title)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.setBackgroundDrawable(ContextCompat.getDrawable(window.context, R.drawable.bg_home))
        window.statusBarColor = Color.TRANSPARENT

        // Filled before the change callback is registered, so loading the saved set triggers no
        // count or switch updates.
        disAllowedapplist.addAll(PreferencesManager.getInstance()!!.disAllowedAppList)

        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        val resolvedInfoList: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        // An app with several launcher activities would otherwise appear several times; the set
        // keeps only the first ResolveInfo for each package.
        val uniquePackageNames = HashSet<String>()
        val resolvedInfoUniqueList = mutableListOf<ResolveInfo>()

        for (resolveInfo in resolvedInfoList) {
            if (uniquePackageNames.add(resolveInfo.activityInfo.packageName)) {
                resolvedInfoUniqueList.add(resolveInfo)
            }
        }

        val appList = ArrayList<ResolveInfo>()
        // Sorted case-insensitively by visible label, using the default locale; this app itself is
        // then removed from the list.
        appList.addAll(resolvedInfoUniqueList.sortedBy { it.loadLabel(packageManager).toString().lowercase(Locale.getDefault()) })
        appList.removeAll {
            it.activityInfo.packageName == packageName
        }
        // Number of apps still using the VPN: for example, 20 listed apps with 3 excluded shows
        // 17.
        binding.tvVpnUsed.text = getString(R.string.lbl_app_using_vpn_no, appList.size - disAllowedapplist.size)

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = AppsListAdapter(appList, disAllowedapplist)

        disAllowedapplist.addOnListChangedCallback(object :
            ObservableList.OnListChangedCallback<ObservableList<String>>() {
            override fun onChanged(sender: ObservableList<String>?) {

            }

            override fun onItemRangeChanged(
                sender: ObservableList<String>?,
                positionStart: Int,
                itemCount: Int
            ) {
                // No changes needed
            }

            override fun onItemRangeInserted(
                sender: ObservableList<String>?,
                positionStart: Int,
                itemCount: Int
            ) {
                // A new exclusion means not every app uses the VPN, so the switch is turned off;
                // the switch listener then finds a non-empty list and changes nothing.
                if (binding.ivAllAppStatus.isChecked) {
                    binding.ivAllAppStatus.isChecked = false
                }
                binding.tvVpnUsed.text = getString(R.string.lbl_app_using_vpn_no, appList.size - disAllowedapplist.size)

            }

            override fun onItemRangeMoved(
                sender: ObservableList<String>?,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
                // No changes needed
            }

            override fun onItemRangeRemoved(
                sender: ObservableList<String>?,
                positionStart: Int,
                itemCount: Int
            ) {
                // The switch goes back on only once no exclusions remain.
                binding.ivAllAppStatus.isChecked = disAllowedapplist.isEmpty()
                binding.tvVpnUsed.text = getString(R.string.lbl_app_using_vpn_no, appList.size - disAllowedapplist.size)

            }
        })

        // Set before the listener is attached, so the starting state neither clears nor fills the
        // list.
        binding.ivAllAppStatus.isChecked = disAllowedapplist.isEmpty()

        binding.ivAllAppStatus.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                disAllowedapplist.clear()
                binding.recyclerView.adapter!!.notifyDataSetChanged()
            } else if (disAllowedapplist.isEmpty()) {
                disAllowedapplist.clear()
                appList.forEach {
                    disAllowedapplist.add(it.activityInfo.packageName)
                }
                binding.recyclerView.adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onBackPressed() {
        val preferences = PreferencesManager.getInstance()!!
        val editor = preferences.context!!.applicationContext
            .getSharedPreferences("vpnusample", Context.MODE_MULTI_PROCESS).edit()
        editor.putStringSet("VPN_DISALLOWED_APPS", disAllowedapplist.toSet())
        preferences.commit(editor)
        // Split tunneling is turned on every time the screen is left, even when the exclusion list
        // is empty.
        VPNUFacade.getInstance().networkPrefsManager.setSplitTunnelingEnabled(true)
        VPNUFacade.getInstance().networkPrefsManager.setExcludedAppsList(disAllowedapplist.toList())
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
}
