/*
 * Runs a three-page tutorial in a ViewPager with a parallax transformer, a Next button and a page
 * indicator. The adapter builds a fresh TutorialFragment for each position and passes a
 * TutorialBean under "data". The button and the page listener both treat index TOTAL_PAGE - 1 as
 * the last page: the label switches to Close there, and tapping it on that page finishes the
 * activity.
 */
package com.lorberel.ui.activities.tutorial

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorberel.R
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivityTutorialBinding
import com.lorberel.models.TutorialBean
import com.lorberel.ui.widget.ParallaxPageTransformer
import kotlin.reflect.KClass

class TutorialActivity : BaseActivity<BaseViewModel, ActivityTutorialBinding>() {
    override val layoutId: Int
        get() = R.layout.activity_tutorial
    override val modelClass: KClass<BaseViewModel>
        get() = BaseViewModel::class

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setFullWindow(window)
    }

    /**
     * This count is shared by the adapter, the Next button and the page listener, so changing it
     * moves the last page for all three, for example 3 makes index 2 the last page.
     */
    val TOTAL_PAGE = 3

    override fun initControls() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is moved to
        // the resumed state.
        val pagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return TOTAL_PAGE
            }

            override fun getItem(position: Int): Fragment {
                // Positions 0 and 1 are matched explicitly, and every other position falls to
                // else, so with three pages else serves page 2.
                val data = when (position) {
                    0 -> bundleOf("data" to TutorialBean(R.drawable.img_nav_drawer, getString(R.string.lbl_hide_your_ip), getString(R.string.lbl_with_this_app_you_can_get_around_positionip_blocking_by_network_administrators_hide_you_ip_address)))
                    1 -> bundleOf("data" to TutorialBean(R.drawable.img_nav_drawer, getString(R.string.lbl_change_your_identity_any_time_), getString(R.string.lbl_using_this_app_you_can_always_hide_your_online_identity_by_switching_to_a_new_ip_address_in_just_one_click_), true))
                    else -> bundleOf("data" to TutorialBean(R.drawable.img_nav_drawer, getString(R.string.lbl_english), getString(R.string.lbl_with_this_app_if_you_dont_like_a_website_you_can_get_around_position_blocking_by_network_administrators_), true))
                }
                // The bundle key "data" must match the key TutorialFragment reads its bean from.
                return TutorialFragment().apply {
                    arguments = data
                }
            }
        }
        binding.apply {
            viewPager.adapter = pagerAdapter

            val pageTransformer = ParallaxPageTransformer()
            // mViewsToParallax is nullable, so if it is null these adds are skipped and pages
            // slide without parallax. Each entry pairs a view id in the page layout with its two
            // parallax factors.
            pageTransformer.mViewsToParallax?.add(ParallaxPageTransformer.ParallaxTransformInformation(R.id.imgBackground, 2.0f, 2.0f))
            pageTransformer.mViewsToParallax?.add(ParallaxPageTransformer.ParallaxTransformInformation(R.id.tvTitle, -0.65f, -0.65f))
            pageTransformer.mViewsToParallax?.add(ParallaxPageTransformer.ParallaxTransformInformation(R.id.tvDesc, -1.0f, -1.0f))
            viewPager.setPageTransformer(true, pageTransformer)

            btnNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // On the last page, for example index 2 of 3, the button finishes the
                    // tutorial. Otherwise it scrolls smoothly to the next index, for example from
                    // 0 to 1.
                    if (viewPager.currentItem == TOTAL_PAGE - 1) {
                        finish()
                    } else {
                        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                    }
                }
            })

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // The label and the indicator follow the selected page whether it was reached by a
                // swipe or by the button.
                override fun onPageSelected(position: Int) {
                    if (position == TOTAL_PAGE - 1) {
                        btnNext.text = getString(R.string.lbl_close)
                    } else {
                        btnNext.text = getString(R.string.lbl_next)
                    }
                    pageIndicatorView.setSelection(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }


}
