// Stand-in for the OtpView library (in.aabhasjindal.otptextview): OTPListener.
package in.aabhasjindal.otptextview;

public interface OTPListener {
    /** Called on every change of the typed code. */
    void onInteractionListener();

    /** Called when all the code's digits are typed. */
    void onOTPComplete(String otp);
}
