/*
 * SwipeControl whose turnOn and turnOff are the callbacks that SwipeGestureListener calls for
 * upward and downward flings. Each change animates the switch and green lamp and plays a click
 * sound, then sets flashOn and calls turnOnFlash or turnOffFlash. A repeat fling in the same
 * direction changes nothing but still returns true.
 */
package info.lanvidex.flashlight;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

class ToggleTouchListener extends SwipeControl {
	final MainActivity activity;
	private final MediaPlayer onSound;
	private final MediaPlayer offSound;

	ToggleTouchListener(MainActivity aMainActivity, Context context, MediaPlayer anOnSound, MediaPlayer anOffSound) {
		super(context);
		activity = aMainActivity;
		onSound = anOnSound;
		offSound = anOffSound;
	}

	@Override
	public boolean turnOn() {
		if (!activity.flashOn) {
			activity.toggleSwitch.setImageResource(R.drawable.toggle_switcher_on);
			if (activity.toggleSwitch.getDrawable() != null) {
				((AnimationDrawable) activity.toggleSwitch.getDrawable()).start();
			}

			activity.greenLamp.setImageResource(R.drawable.green_light_blink);
			if (activity.greenLamp.getDrawable() != null) {
				((AnimationDrawable) activity.greenLamp.getDrawable()).start();
			}

			// Rewinding a sound that is still playing lets a quick second toggle restart the
			// click.
			if (onSound.isPlaying()) onSound.seekTo(0);
			onSound.start();

			// flashOn must be set before turnOnFlash, which otherwise only logs and starts no
			// thread.
			activity.flashOn = true;
			activity.turnOnFlash();
		}
		return true;
	}

	@Override
	public boolean turnOff() {
		if (activity.flashOn) {
			activity.toggleSwitch.setImageResource(R.drawable.toggle_switcher_off);
			if (activity.toggleSwitch.getDrawable() != null) {
				((AnimationDrawable) activity.toggleSwitch.getDrawable()).start();
			}

			activity.greenLamp.setImageResource(R.drawable.green_light_off );
			if (activity.greenLamp.getDrawable() != null) {
				((AnimationDrawable) activity.greenLamp.getDrawable()).start();
			}

			if (offSound.isPlaying()) offSound.seekTo(0);
			offSound.start();

			// turnOffFlash also clears flashOn, but only when the camera is ready, so it is set
			// here first.
			activity.flashOn = false;
			activity.turnOffFlash();
		}
		return true;
	}
}
