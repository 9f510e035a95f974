/*
 * Takes a passcode typed into an OTP-style field and acts on it according to the mode in the
 * "isFrom" extra. getDataFromIntent must fill isFrom and passcode before initControls runs,
 * because the prompt text and every branch of the completion handler read them. Setting a code
 * takes two screens: set_passcode relaunches this activity in verify_passlock mode carrying the
 * first entry. change_passcode first checks the stored code and then relaunches in set_passcode
 * mode. Results are kept in shared preferences under ENABLE_PASSCODE, IS_PASSCODE_SET, PASSCODE
 * and PASSCODE_VERIFIED.
 */
package com.lorberel.ui.activities

import android.content.Intent
import android.widget.Toast

import com.lorberel.R
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivityPasscodeBinding
import com.lorberel.ui.common.SharedPref

import `in`.aabhasjindal.otptextview.OTPListener

import kotlinx.android.synthetic.main.activity_passcode.*

class PasscodeActivity :
    BaseActivity<BaseViewModel, ActivityPasscodeBinding>() {
    override val modelClass = BaseViewModel::class

    override val layoutId: Int
        get() = R.layout.activity_passcode
    var isFrom: String? = null
    var passcode: String? = null

    // Both extras are optional and a missing one leaves its field null, so with no isFrom the
    // completion handler falls through to its final branch.
    override fun getDataFromIntent() {
        if (intent.hasExtra("isFrom")) {
            isFrom = intent.getStringExtra("isFrom")
        }
        if (intent.hasExtra("passcode")) {
            passcode = intent.getStringExtra("passcode")
        }
    }

    override fun initControls() {
        // Opens the app's private preferences file named after the package; this has to happen
        // here because every branch of onOTPComplete reads or writes prefs.
        prefs = getSharedPreferences(packageName, MODE_PRIVATE)

        // disable_passcode and any unknown mode have no case here, so the prompt keeps the text
        // set in the layout.
        isFrom?.let {
            when (it) {
                "verify_passlock"-> tvPasscode.text = getString(R.string.lbl_verify_passcode)
                "set_passcode"-> tvPasscode.text = getString(R.string.lbl_enter_new_passcode)
                "check_passlock"-> tvPasscode.text = getString(R.string.lbl_enter_passcode)
                "change_passcode"-> tvPasscode.text = getString(R.string.lbl_enter_your_passcode)
            }
        }

        otp_view.otpChildEditText?.requestFocus()

        otp_view.setOtpListener(object : OTPListener {
            override fun onOTPComplete(otp: String) {

                if (isFrom == "verify_passlock") {
                    // The second entry must equal the first one carried in the passcode extra; on
                    // a match the lock is enabled and the code saved, otherwise a toast appears
                    // and the screen stays open for another try.
                    if(passcode!! == otp){
                        SharedPref.set(prefs,"ENABLE_PASSCODE", true)
                        SharedPref.set(prefs, "IS_PASSCODE_SET", true)
                        SharedPref.set(prefs, "PASSCODE", otp)
                        finish()
                    }else{
                        Toast.makeText(this@PasscodeActivity, getString(R.string.lbl_passcode_error), Toast.LENGTH_LONG).show()
                    }
                }else {
                    if(isFrom == "disable_passcode") {
                        if (otp == SharedPref.get(prefs, "PASSCODE", "0000")) {
                            SharedPref.set(prefs, "ENABLE_PASSCODE", false)
                            SharedPref.set(prefs, "IS_PASSCODE_SET", false)
                            finish()
                        } else {
                            Toast.makeText(this@PasscodeActivity, getString(R.string.lbl_wrong_passcode), Toast.LENGTH_LONG).show()
                        }
                    }else {
                        if(isFrom == "set_passcode"){
                            // Finishing after the launch replaces this screen with the
                            // confirmation screen, so Back does not return to the first entry.
                            startActivity(Intent(this@PasscodeActivity,PasscodeActivity::class.java)
                                .putExtra("isFrom","verify_passlock")
                                .putExtra("passcode",otp))
                            finish()
                        }else if(isFrom == "change_passcode"){
                            if (otp == SharedPref.get(prefs, "PASSCODE", "0000")) {
                                startActivity(Intent(this@PasscodeActivity,PasscodeActivity::class.java)
                                    .putExtra("isFrom","set_passcode")
                                    .putExtra("passcode",otp))
                                finish()
                            } else {
                                Toast.makeText(this@PasscodeActivity, getString(R.string.lbl_wrong_passcode), Toast.LENGTH_LONG).show()
                            }
                        }else {
                            // Reached for check_passlock and for any other or missing mode; a
                            // match only sets PASSCODE_VERIFIED and closes, leaving the stored
                            // code and flags unchanged.
                            if (otp.equals(SharedPref.get(prefs, "PASSCODE", "0000"))) {
                                SharedPref.set(prefs, "PASSCODE_VERIFIED", true)
                                finish()
                            } else {
                                Toast.makeText(this@PasscodeActivity, getString(R.string.lbl_wrong_passcode), Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                }
            }

            override fun onInteractionListener() {

            }
        })

    }

}
