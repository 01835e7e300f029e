package in.mellavo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import in.mellavo.AlarmReceiver;
import in.mellavo.TestSupport;

import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example, not a test: mvn -B -q test -Dtest=StartExample
 * Launches the game, leaves it, delivers one daily-bonus alarm and prints what came out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        // Local noon, inside the game's 7:00-23:00 notification window.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        TestSupport.startApp().pause().stop();

        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("info", "{\"type\":2}"));
        TestSupport.idle(10);

        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10009);
        System.out.println("Notification posted: " + (n == null ? "none"
                : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " | tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName() + " with "
                + AlarmReceiver.lastNotifBundle));
        MethodChannel.received.forEach(m -> System.out.println("Flutter module received: " + m));
        Cocos2dxJavascriptJavaBridge.evaluated.forEach(js -> System.out.println("Game script ran: " + js));
    }
}
