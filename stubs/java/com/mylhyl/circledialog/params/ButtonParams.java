// Stand-in for com.mylhyl:circleDialog (params.ButtonParams), the look of a dialog button.
package com.mylhyl.circledialog.params;

public class ButtonParams {
    public int textColor = 0xFF007AFF;
}
