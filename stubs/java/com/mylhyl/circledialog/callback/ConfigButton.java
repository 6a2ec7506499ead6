// Stand-in for com.mylhyl:circleDialog (callback.ConfigButton), which adjusts a button's params.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

public interface ConfigButton {
    void onConfig(ButtonParams params);
}
