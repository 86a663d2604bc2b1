/*
 * Click handler for the OK button of the no-flash alert in MainActivity; it runs no code of its
 * own.
 */
package info.lanvidex.flashlight;

import android.content.DialogInterface;

class DialogOkListener  implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DialogOkListener(MainActivity aMainActivity) {
        activity = aMainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
