package in.mellavo.common;

import static android.app.Activity.RESULT_OK;
import static in.mellavo.TestSupport.last;
import static in.mellavo.TestSupport.startApp;
import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.adjust.sdk.Adjust;
import com.google.firebase.iid.FirebaseInstanceId;

import in.mellavo.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static boolean logged(String s) {
        return ShadowLog.getLogsForTag("Solitaire").stream().anyMatch(l -> l.msg.startsWith(s));
    }

    private static Intent account(String code) {
        return new Intent().putExtra("id", "u1").putExtra("email", "a@b.c").putExtra("serverAuthCode", code);
    }

    private static IntentForResult signIn(ShadowActivity a, boolean games, Intent result) {
        if (games) PSLogin.signInWithPlayGames(); else PSLogin.signInWithGoogle();
        IntentForResult r = a.getNextStartedActivityForResult();
        a.receiveResult(r.intent, RESULT_OK, result);
        return r;
    }

    @Test
    public void googleSignInResultReachesPSLogin() {
        AppActivity a = startApp().get();
        IntentForResult r = signIn(shadowOf(a), false, account(null));
        assertEquals(10001, r.requestCode);
        assertEquals("com.google.android.gms.auth.SIGN_IN", r.intent.getAction());
        assertEquals(a.getString(R.string.default_web_client_id), r.intent.getStringExtra("clientId"));
        assertFalse(r.intent.getBooleanExtra("games", true));
        assertTrue(logged("Google login results: - a@b.c"));
    }

    @Test
    public void playGamesSignsInToFirebase() {
        AppActivity a = startApp().get();
        IntentForResult r = signIn(shadowOf(a), true, account("code1"));
        assertEquals(10002, r.requestCode);
        assertTrue(r.intent.getBooleanExtra("games", false));
        assertEquals(a.getString(R.string.default_web_client_id), r.intent.getStringExtra("clientId"));
        assertTrue(logged("signInWithCredential:success"));
    }

    @Test
    public void signInFailures() {
        ShadowActivity a = shadowOf(startApp().get());
        signIn(a, false, new Intent());
        assertTrue(logged("Google sign in failed12501"));
        signIn(a, true, null);
        assertTrue(logged("result fail google play games sign in"));
        // an account without a server auth code cannot sign in to Firebase
        signIn(a, true, account(null));
        assertTrue(logged("signInWithCredential:failure"));
        ShadowLog.clear();
        a.callOnActivityResult(777, RESULT_OK, account("c"));
        assertFalse(logged("Google login") || logged("result success") || logged("In-app"));
    }

    @Test
    public void activityResultsAreRoutedInOrder() {
        ShadowActivity a = shadowOf(startApp().get());
        assertNotNull(FacebookWrapper.getCallbackManager());
        a.callOnActivityResult(1, RESULT_OK, null);
        assertTrue(logged("In-app update flow result: -1"));
        Intent speech = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("deal")));
        a.callOnActivityResult(100, RESULT_OK, speech);
        assertTrue(logged("Result of speech input:deal"));
    }

    @Test
    public void pushTokenReachesScript() {
        startApp();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(evaluated.contains("psNotifsObj.saveFirebaseToken(\"" + token + "\")"));
        assertFalse(PSNotifs.checkIfTriggerFromPushNotif());
        assertEquals("", PSNotifs.getPushNotifType());
    }

    private static void assertTap(String day) throws Exception {
        String js = "{\"day\":\"" + day + "\",\"notifName\":\"daily_bonus\",\"alarmNo\":\"2\",\"textOrImage\":\"text\",\"dayType\":\"1\"}";
        assertEquals("psNotifsObj.notifClicked(\"" + js.replace("\"", "\\\"") + "\")", last(evaluated));
        JSONArray t = Track.getLastNJsTracking();
        assertTrue(t.getJSONObject(t.length() - 1).toString().startsWith("{\"counter\":\"local\",\"kingdom\":\"click\",\"phylum\":\""
                + day + "\",\"class\":\"daily_bonus\",\"family\":\"2\",\"genus\":\"text\",\"species\":\"1\",\"value\":\"1\""));
    }

    @Test
    public void notificationTapReachesScript() throws Exception {
        evaluated.clear();
        Intent n = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("from", "local")
                .putExtra("day", "C 2").putExtra("notifName", "daily_bonus").putExtra("alarmNo", "2")
                .putExtra("textOrImage", "text").putExtra("dayType", "1");
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, n).setup();
        assertTap("C 2");
        c.newIntent(n.putExtra("day", "L 3"));
        assertTap("L 3");
    }

    @Test
    public void deepLinkReachesAttribution() {
        ActivityController<AppActivity> c = startApp();
        Adjust.lastDeeplink = null;
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mellavo://open?x=1")));
        assertEquals(Uri.parse("mellavo://open?x=1"), Adjust.lastDeeplink);
        assertFalse(last(evaluated).startsWith("psNotifsObj.notifClicked"));
    }
}
