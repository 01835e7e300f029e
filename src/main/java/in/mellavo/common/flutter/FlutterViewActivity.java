/*
 * A bare activity showing an empty FrameLayout. It registers itself as PSUtil's current activity
 * when created and keeps the static isMovingToFlutter flag raised between its resume and stop.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import in.mellavo.common.PSUtil;

/**
 * The screen that hosts the Flutter module. isMovingToFlutter is true from onResume to onStop.
 */
public class FlutterViewActivity extends Activity {
	public static boolean isMovingToFlutter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		PSUtil.setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isMovingToFlutter = true;
	}

	@Override
	protected void onStop() {
		isMovingToFlutter = false;
		super.onStop();
	}
}
