/*
 * Starts AppActivity through TestSupport and checks what startup leaves behind: the script-init
 * flag set, the rewarded unit registered with type 3, and FlutterBridge able to open
 * FlutterViewActivity, which it only does once it holds an activity.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import in.mellavo.common.admob.PSAdmobBanners;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRunsTheDelayedInit() {
        AppActivity activity = TestSupport.startApp().get();
        assertTrue(Util.initJSComplete);
        assertEquals(3, PSAdmobBanners.getAdUnitsMap().get("rewarded").getPsAdType());
        // Clearing first makes the next started activity the one sendDataToFlutterModule launched.
        shadowOf(activity).clearNextStartedActivities();
        FlutterBridge.sendDataToFlutterModule("{}", true);
        assertEquals(FlutterViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
