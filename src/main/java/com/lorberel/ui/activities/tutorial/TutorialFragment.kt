/*
 * Shows one tutorial page by binding the TutorialBean found under "data" and setting its image.
 */
package com.lorberel.ui.activities.tutorial

import com.lorberel.R
import com.lorberel.base.BaseFragment
import com.lorberel.databinding.FragmentTutorialBinding

class TutorialFragment : BaseFragment<FragmentTutorialBinding>() {
    override val layoutId: Int
        get() = R.layout.fragment_tutorial

    override fun initControls() {
        // requireArguments throws if no arguments were set, and a missing "data" key fails at the
        // !! below.
        binding.data = requireArguments().getParcelable("data")
        binding.imgBackground.setImageResource(binding.data!!.Image)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
