/*
 * Click listener for the toggle switch image; its handler body is empty.
 */
package info.lanvidex.flashlight;

import android.view.View;

class SwitchClickListener implements View.OnClickListener {

    final MainActivity activity;

    SwitchClickListener(MainActivity aMainActivity) {
        activity = aMainActivity;
    }

    @Override
    public void onClick(View view) {
    }
}
