/*
 * Exercises PSXpromoAds and PSAdmobBanners through a started app whose stored user is a payer.
 * Messages to Flutter are read from MethodChannel.received as method:payload strings, and Dart
 * calls are injected with callFromDart. Calls into the game's script are read from
 * Cocos2dxJavascriptJavaBridge.evaluated, and tracking from Track's recent JS events. up resets
 * the banner class's private flags to false and its view to null by reflection, so every test
 * starts with banners uninitialised, whatever startup did.
 */
package in.mellavo.common;

import static in.mellavo.TestSupport.*;
import static in.mellavo.common.PSXpromoAds.*;
import static in.mellavo.common.admob.PSAdmobBanners.*;
import static io.flutter.plugin.common.MethodChannel.received;
import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated;
import static org.junit.Assert.*;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;

import in.mellavo.common.admob.PSAdmobBanners;
import in.mellavo.common.flutter.FlutterViewActivity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Prefix of every xpromo sendData payload. The action value follows it.
     */
    static final String D = "sendData:{\"route\":\"PSXpromoAds\",\"action\":";
    ActivityController<AppActivity> app;

    @Before
    public void up() throws Exception {
        // The flag is static, so a value left by an earlier test would otherwise carry over.
        FlutterViewActivity.isMovingToFlutter = false;
        store("solitaire_user.json", "{\"isPayer\":true}");
        app = startApp();
        for (String f : new String[]{"isInitDone", "loadInProgress", "isBannerLoaded", "adView"}) {
            Field x = PSAdmobBanners.class.getDeclaredField(f);
            x.setAccessible(true);
            x.set(null, f.equals("adView") ? null : false);
        }
    }

    // js tracking events (counter:kingdom) since the last call
    static String ev() throws Exception {
        // Rebuilds the string from scratch at each "m" marker, then tracks a new marker so the
        // next call sees only later events. For example, request, m, success gives "ads:success,".
        JSONArray a = Track.getLastNJsTracking();
        String s = "";
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            s = o.getString("counter").equals("m") ? "" : s + o.getString("counter") + ":" + o.getString("kingdom") + ",";
        }
        Track.trackCounter("m", "", "", "", "", "", "", "", "");
        return s;
    }

    static void dart(String m, String json) {
        // Args are URI-encoded JSON under route PSXpromoAds, so FlutterBridge's handler passes the
        // call to PSXpromoAds.handleDartCall.
        MethodChannel.callFromDart("in.mellavo/flutter", new MethodCall(m, Map.of("route", "PSXpromoAds", "method", m, "args", Uri.encode(json))));
    }

    static AdView banner() {
        // The AdView is the first child of the last view added to the current activity's content.
        ViewGroup c = PSUtil.getCurrentActivity().findViewById(android.R.id.content);
        return (AdView) ((ViewGroup) c.getChildAt(c.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void xpromoStartAndResume() {
        // Startup has already sent onAppResume.
        assertTrue(received.contains(D + "\"onAppResume\"}"));
        received.clear();
        // The first call sends the full init payload with platform, isTablet and hostGameId added.
        // The second call, without adId, and the null call each send only {}.
        initialisePSXpromoAds("{\"isStaging\":true,\"isLAT\":false,\"adId\":\"a1\"}");
        initialisePSXpromoAds("{\"isStaging\":true,\"isLAT\":false}");
        initialisePSXpromoAds(null);
        // phylumForTracking comes back as phylumString in showPlacement.
        setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":true,\"phylumForTracking\":\"lobby\"}");
        showPlacement();
        assertEquals(List.of(D + "\"init\",\"platform\":0,\"isTablet\":false,\"hostGameId\":\"16\",\"isStaging\":true,\"isLAT\":false,\"adId\":\"a1\"}",
                "sendData:{}", "sendData:{}", D + "\"showPlacement\",\"phylumString\":\"lobby\"}"), received);
    }

    @Test
    public void dartCalls() {
        // Starting from unavailable shows that initComplete is what sets the flag.
        arePSXpromoAdsCreativesAvailable = false;
        setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":true,\"phylumForTracking\":\"p\"}");
        dart("initComplete", "{\"creativesAvailable\":true}");
        assertTrue(canShowPSXpromoAds());
        // Eligibility false wins over available creatives.
        setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":false}");
        assertFalse(canShowPSXpromoAds());
        evaluated.clear();
        // Five routed calls give five script calls. grantVideoReward yields two,
        // afterSuccessfulViewOfPSXpromoAds then grantVideoReward. A redirect without an id passes
        // an empty one, and an unknown method yields none.
        dart("grantVideoReward", "");
        dart("closeRewardedVideo", "");
        dart("redirectToStore", "{\"gameIdToRedirectTo\":\"7\"}");
        dart("redirectToStore", "");
        dart("other", "{\"creativesAvailable\":false}");
        assertTrue(arePSXpromoAdsCreativesAvailable);
        assertEquals(List.of("psMopubAdsObj.afterSuccessfulViewOfPSXpromoAds(\"\")", "psXpromoAdsObj.grantVideoReward(\"\")",
                "psXpromoAdsObj.rewardedVideoClosed(\"\")", "psXpromoAdsObj.redirectToStoreUsingGameId(\"7\")",
                "psXpromoAdsObj.redirectToStoreUsingGameId(\"\")"), evaluated);
    }

    @Test
    public void rewardedOnlyCheck() {
        // True only when every name is rewarded, and true for an empty array.
        assertFalse(checkIfOnlyRewardedVideosReq(new String[]{"rewarded", "nope"}));
        assertTrue(checkIfOnlyRewardedVideosReq(new String[]{}));
        assertTrue(checkIfOnlyRewardedVideosReq(new String[]{"rewarded"}));
        assertFalse(checkIfOnlyRewardedVideosReq(new String[]{"rewarded", "banner"}));
    }

    @Test
    public void admobBanner() throws Exception {
        String id = PSUtil.getCurrentActivity().getString(in.mellavo.R.string.admob_banner_unit_id);
        // Updating before init registers nothing, so the early id cannot be looked up.
        updateAdUnit(new AdUnit("banner", "early", 1));
        assertNull(getAdUnitForAdUnitId("early"));
        received.clear();
        init();
        // After init, Dart gets initComplete with mType 2, isPayer taken from the stored user, and
        // variant 0.
        assertEquals("sendData:{\"route\":\"psMopubAds\",\"action\":\"initComplete\",\"mType\":2,\"isPayer\":true,\"variant\":0}", last(received));
        AdView v = banner();
        // The banner is pinned to the bottom of its RelativeLayout.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Sets the tracking marker so only events from here on are compared.
        ev();
        // The first show starts a request. After the looper runs, two shows in lobby give a single
        // view, and the paid event adds admob_ilrd:banner.
        assertTrue(showPlacement("game", ""));
        idle(0);
        showPlacement("lobby", "");
        showPlacement("lobby", "");
        assertEquals(View.VISIBLE, v.getVisibility());
        v.firePaidEventForTest(new AdValue("USD", 1, 1500));
        assertEquals("ads:request,ads:success,ads:view,admob_ilrd:banner,", ev());
        hidePlacement("menu", "");
        assertEquals(View.GONE, v.getVisibility());
        // With the view's unit id blanked, updateAdUnit leads to a request that fails, and
        // showPlacement returns true while requesting again.
        v.setAdUnitId("");
        updateAdUnit(new AdUnit("banner", id, 1));
        idle(0);
        assertEquals("banner", getAdUnitForAdUnitId(id).getName());
        assertTrue(showPlacement("menu", ""));
        assertEquals("ads:hidden,ads:request,ads:fail,ads:request,", ev());
        // Activity lifecycle reaches the AdView: pause, resume and destroy each show up in its
        // state.
        app.pause();
        assertEquals("paused", v.state);
        app.resume();
        assertEquals("resumed", v.state);
        app.pause().stop().destroy();
        assertEquals("destroyed", v.state);
    }

    @Test
    public void bannerBranches() throws Exception {
        // Before init, showPlacement and load both return false, and one request_fail is tracked.
        ev();
        assertFalse(showPlacement("a", ""));
        assertFalse(load());
        hidePlacement("a", "");
        init();
        AdView v = banner();
        // load starts a request but leaves the banner hidden. A show made during a load returns
        // false yet takes effect when the load completes, unless a hide came in between, as b and
        // c show.
        assertTrue(load());
        assertEquals(View.GONE, v.getVisibility());
        assertFalse(showPlacement("b", ""));
        hidePlacement("b", "");
        idle(0);
        assertEquals(View.GONE, v.getVisibility());
        load();
        assertFalse(showPlacement("c", ""));
        idle(0);
        assertEquals(View.VISIBLE, v.getVisibility());
        // One request_fail before init, then request, hidden, success for the first load and
        // request, success for the second.
        assertEquals("ads:request_fail,ads:request,ads:hidden,ads:success,ads:request,ads:success,", ev());
    }
}
