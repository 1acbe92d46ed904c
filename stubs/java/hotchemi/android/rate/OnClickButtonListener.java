/*
 * Stand-in for the AppRate library's button listener (not served). It gets the pressed button:
 * DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE.
 */
package hotchemi.android.rate;

public interface OnClickButtonListener {
    void onClickButton(int which);
}
