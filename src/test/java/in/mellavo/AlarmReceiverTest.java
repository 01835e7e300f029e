/*
 * Drives AlarmReceiver under Robolectric. Each test writes the game's JSON state into engine local
 * storage, delivers an alarm intent whose info extra holds {"type":N}, and inspects notification
 * 10009: its texts, its channel, and the day, notifName and alarmNo extras of its content intent.
 * setUp pins local time to noon, marks the app live and paused, and stores a player who logged in
 * today. Tests then vary this through game, lapsed and exp. Gates are checked by counting
 * Solitaire log lines, and daily caps by keeping or clearing the notification and notifsLimitPrefs
 * preferences.
 */
package in.mellavo;

import static in.mellavo.AlarmReceiver.notifType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Saved so tearDown can restore the real default zone after hour() has changed it.
     */
    TimeZone zone = TimeZone.getDefault();
    /**
     * fire replaces this on every delivery. The event tests call handlers directly on whatever
     * instance is current.
     */
    AlarmReceiver r = new AlarmReceiver();
    Context c;
    NotificationManager nm;
    /**
     * Today's day of year, used to build lastLogin values. It is read after hour(12), so it
     * matches the shifted zone.
     */
    int doy;

    @Before
    public void setUp() {
        // Runs first so that doy and every time check inside the receiver see noon local time.
        hour(12);
        c = RuntimeEnvironment.getApplication();
        nm = c.getSystemService(NotificationManager.class);
        // Live and paused is the state in which alarms post. alarmsStopAtTheirGates shows that an
        // unpaused app posts nothing.
        AlarmReceiver.setAppLive(true);
        AlarmReceiver.setAppPaused(true);
        // Set to the same values tearDown restores, so testingNotif overrides never leak between
        // tests.
        AlarmReceiver.testDays = -1;
        AlarmReceiver.testCurPlayer = false;
        doy = Util.getDayOfYear();
        // Only syncId is given, so the other User fields stay empty.
        TestSupport.store("solitaire_user.json", q("{syncId:'s1'}"));
        TestSupport.store("solitaire_flags.json", "{}");
        exp("{}");
        game("");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        d.a.a.a.setEvent(false, false, false, 0, 0, 0);
        AlarmReceiver.testDays = -1;
    }

    static void hour(int h) {
        // Picks the whole-hour offset, from -12 to +11, that makes local time read h. For example,
        // h=12 at 20:00 UTC gives (12-20+36)%24-12 = -8, so GMT-08:00 and local noon. The +36
        // keeps the dividend positive.
        int o = (h - Instant.now().atZone(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
        // %+03d always writes a sign and two digits, for example -08 or +03.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", o)));
    }

    static String q(String s) {
        // Turns shorthand into JSON: each word before a colon is double-quoted and single quotes
        // become double quotes. So {type:2} becomes {"type":2} and {syncId:'s1'} becomes
        // {"syncId":"s1"}. A value must not itself contain a word followed by a colon.
        return s.replaceAll("(\\w+):", "\"$1\":").replace('\'', '"');
    }

    static void exp(String s) {
        TestSupport.store("solitaire_experiments.json", q(s));
    }

    void game(String more) {
        // more is appended after the defaults. lapsed relies on a repeated lastLogin in more
        // replacing today's value, as the L labels in dayLabelsAndLapsedTexts show.
        TestSupport.store("solitaire.json", q("{dcProgress:'{}',forceUpdateString:'{}',consecutiveLogins:5,overallNotifCap:9,"
                + "newUserForSolverKeyBuild:0,shouldTriggerOnboardingNotif:0,shouldTriggerLevelUpNotif:0,isDailyChallengePopupShown:0,"
                + "skipTutorial:0,totalGamesWon:0,shuffleNum:0,magicToUnlock:15,dcToUnlock:5,superShuffleToUnlock:10,isDcUnlocked:false,"
                + "isSuperShuffleUnlocked:false,isMagicPowerUnlocked:false,lastLogin:" + doy + more + "}"));
    }

    void lapsed(int days, String more) {
        // Sets the last login days+1 before today, wrapping into last year at zero or below. With
        // doy 10 and days 2, last is 7. With doy 3 and days 5, last is -3, which becomes 362. The
        // receiver labels lapsed(2) as L2.
        int last = doy - 1 - days;
        game(",lastLogin:" + (last > 0 ? last : last + 365) + more);
    }

    Notification fire(String type, boolean clear) {
        // Clearing both preference files forgets earlier posts and counts, so post treats every
        // alarm as fresh. fire(...,false) lets repeats and daily caps build up.
        if (clear) {
            c.getSharedPreferences("notification", 0).edit().clear().commit();
            c.getSharedPreferences("notifsLimitPrefs", 0).edit().clear().commit();
        }
        // Cancelling everything and using a new receiver ensures the returned notification, or
        // null, comes from this delivery alone.
        nm.cancelAll();
        r = new AlarmReceiver();
        r.onReceive(c, new Intent(c, AlarmReceiver.class).putExtra("info", q("{type:" + type + "}")));
        // Null means this alarm posted nothing.
        return shadowOf(nm).getNotification(10009);
    }

    Notification post(String type) {
        return fire(type, true);
    }

    void is(int text, String extras, Notification n) {
        assertEquals(c.getString(R.string.notif_title), "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(c.getString(text), "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        Bundle b = shadowOf(n.contentIntent).getSavedIntent().getExtras();
        // The three extras are joined into one string, such as "C5 evening 2" for type 2 on the
        // baseline player.
        assertEquals(extras, b.getString("day") + " " + b.getString("notifName") + " " + b.getString("alarmNo"));
    }

    void key(int text, String key) {
        // Fires alarm 17 fresh and expects the baseline C5 label, the given notifName and the
        // given text.
        is(text, "C5 " + key + " 17", post("17"));
    }

    static long log(String s) {
        // Counts lines tagged Solitaire that contain s. Counts add up over the whole test.
        return ShadowLog.getLogsForTag("Solitaire").stream().filter(l -> l.msg.contains(s)).count();
    }

    @Test
    public void dailyBonusAlarmPostsItsNotification() {
        // Last login yesterday, so the label reads C6 instead of the baseline C5.
        game(",lastLogin:" + (doy - 1));
        Notification n = post("2");
        is(R.string.daily_bonus_text, "C6 evening 2", n);
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("local text ", i.getStringExtra("from") + " " + i.getStringExtra("textOrImage") + " " + i.getStringExtra("dayType"));
        // Posting one notification leaves all six channels created.
        assertEquals(6, nm.getNotificationChannels().size());
        assertEquals(Constants.NOTIFICATION_CHANNEL_6_NAME, nm.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_6).getName());
        // The image_notifs experiment switches the same alarm to the image title and layouts.
        exp("{image_notifs:1}");
        n = post("2");
        assertEquals(c.getString(R.string.image_notif_title), "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("image", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("textOrImage"));
        assertEquals(R.layout.notif_image_collapsed, n.contentView.getLayoutId());
        assertEquals(R.layout.notif_image_expanded, n.bigContentView.getLayoutId());
        // Inflates the expanded view to read which drawable backs its image.
        ImageView v = n.bigContentView.apply(c, new FrameLayout(c)).findViewById(R.id.image_right_rays);
        assertEquals(R.drawable.notif_daily_bonus_bg, shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void otherAlarmTypesPostTheirTexts() {
        // With economy and mystery_reward on and the challenge popup seen, types 16, 15 and 11
        // each get their own text, and the powerup type 12 posts nothing.
        exp("{economy:1,mystery_reward:1}");
        game(",isDailyChallengePopupShown:1");
        is(R.string.continue_text, "C5 morning 16", post("16"));
        is(R.string.mystery_reward_text, "C5 mystery_reward 15", post("15"));
        Notification n = post("11");
        is(R.string.calendar_text, "C5 dc 11", n);
        assertEquals("dailyChallenge", shadowOf(n.contentIntent).getSavedIntent().getAction());
        assertEquals(Constants.NOTIFICATION_CHANNEL_2, n.getChannelId());
        assertNull(post("12,powerUpNotifType:'magic_powerup'"));
        // With experiments and the popup flag reset, 15 falls back to the continue text and 11 to
        // the daily bonus text.
        exp("{}");
        game("");
        is(R.string.continue_text, "C5 morning 16", post("15"));
        is(R.string.daily_bonus_text, "C5 evening 2", post("11"));
        // With newUserForSolverKeyBuild set, type 12 posts, and powerUpNotifType chooses between
        // the magic, super and general texts.
        game(",newUserForSolverKeyBuild:1");
        is(R.string.powerup_magic_text, "C5 powerup 12", post("12,powerUpNotifType:'magic_powerup'"));
        is(R.string.powerup_super_text, "C5 powerup 12", post("12,powerUpNotifType:'super_powerup'"));
        is(R.string.powerup_general_text, "C5 powerup 12", post("12,powerUpNotifType:'both_powerups'"));
    }

    @Test
    public void canOvertakeAlarmFollowsTheNewPlayer() {
        // Alarm 17 follows the new player's progress: tutorial unfinished, then skipped, then
        // unlock hints. shuffleNum 3 against dcToUnlock 5, 8 against 10, and 13 against 15 each
        // sit two short and get that unlock's hint, while 2, three short of 5, gets new_user.
        key(R.string.tut_unfinished_text, "tut_unfinished");
        game(",skipTutorial:1");
        key(R.string.tut_skipped_text, "tut_skipped");
        game(",totalGamesWon:1,shuffleNum:2");
        key(R.string.new_user_text, "new_user");
        game(",totalGamesWon:1,shuffleNum:3");
        key(R.string.dc_unlock_text, "dc_unlock");
        game(",totalGamesWon:1,shuffleNum:8,isDcUnlocked:true");
        key(R.string.shuffle_unlock_text, "shuffle_unlock");
        game(",totalGamesWon:1,shuffleNum:13,isDcUnlocked:true,isSuperShuffleUnlocked:true");
        // The expected key ends in a U+FE0F variation selector, matched as written.
        key(R.string.magic_unlock_text, "magic_unlock\ufe0f");
        game(",totalGamesWon:1,shuffleNum:20,isDcUnlocked:true,isSuperShuffleUnlocked:true,isMagicPowerUnlocked:true");
        // With everything unlocked, alarm 17 posts nothing.
        assertNull(post("17"));
        // For newUserForSolverKeyBuild players, 17 posts only while the onboarding or level-up
        // trigger is set.
        game(",newUserForSolverKeyBuild:1,shouldTriggerOnboardingNotif:1");
        key(R.string.new_user_onboarding_text, "onboarding");
        game(",newUserForSolverKeyBuild:1,shouldTriggerLevelUpNotif:1");
        key(R.string.level_up_text, "levelUp");
        game(",newUserForSolverKeyBuild:1");
        assertNull(post("17"));
    }

    @Test
    public void testingNotifPostsAtOnceWithTestDays() {
        // The app is started first, and the result is read from AlarmReceiver.notificationManager
        // instead of nm.
        TestSupport.startApp();
        // With testCurPlayer off, the label is L4, taken from the fourth argument. With it on, the
        // label is C7, taken from the fifth.
        AlarmReceiver.testingNotif(16, "", "", 4, 7);
        is(R.string.continue_lapsed_text, "L4 morning 16", shadowOf(AlarmReceiver.notificationManager).getNotification(10009));
        AlarmReceiver.testCurPlayer = true;
        AlarmReceiver.testingNotif(12, "super_powerup", "", 4, 7);
        is(R.string.powerup_super_text, "C7 powerup 12", shadowOf(AlarmReceiver.notificationManager).getNotification(10009));
    }

    int event(int alarmNo, int rank) throws InterruptedException {
        d.a.a.a.setEvent(true, true, false, 0, rank, 10);
        // notifType is reset so a nonzero value can only come from this call. The loop waits up to
        // 600 × 100 ms = 60 s for it to change, and returns 0 if it never does.
        notifType = 0;
        r.handleEventNotif(alarmNo, "");
        for (int i = 0; i < 600 && notifType == 0; i++) Thread.sleep(100);
        return notifType;
    }

    @Test
    public void eventHandlersPickTheirType() throws InterruptedException {
        post("0");
        notifType = 0;
        // With these setEvent flags neither handler sets a type. With the second and third flags
        // swapped, end gives 19 and expire gives 20.
        d.a.a.a.setEvent(true, false, true, 0, 0, 0);
        r.handleEventEndNotif(0, "");
        r.handleEventExpireNotif(0, "");
        assertEquals(0, notifType);
        d.a.a.a.setEvent(true, true, false, 0, 0, 0);
        r.handleEventEndNotif(0, "");
        assertEquals(19, notifType);
        r.handleEventExpireNotif(0, "");
        assertEquals(20, notifType);
        // handleEventNotif picks 18 for alarm 7 at rank 30, 13 for alarm 0 at rank 3, and 15 at
        // rank 20.
        assertEquals(18, event(7, 30));
        assertEquals(13, event(0, 3));
        assertEquals(15, event(0, 20));
    }

    @Test
    public void alarmsStopAtTheirGates() {
        // Two malformed intents post nothing and log alarm_error twice, but missing_type only
        // once.
        r.onReceive(c, new Intent(c, AlarmReceiver.class));
        r.onReceive(c, new Intent(c, AlarmReceiver.class).putExtra("info", "x"));
        assertNull(shadowOf(nm).getNotification(10009));
        assertEquals(2, log("alarm_error"));
        assertEquals(1, log("missing_type"));
        // An unpaused app and then a 03:00 local hour each block type 2. By then early_or_late has
        // been logged twice.
        AlarmReceiver.setAppPaused(false);
        assertNull(post("2"));
        AlarmReceiver.setAppPaused(true);
        hour(3);
        assertNull(post("2"));
        assertEquals(2, log("early_or_late"));
        hour(12);
        // With history kept, type 2 still posts after type 1, and two type-1 deliveries log alarm
        // [1] only once.
        fire("1", true);
        assertNotNull(fire("2", false));
        fire("1", false);
        assertEquals(1, log("alarm [1]"));
        // A channel created with IMPORTANCE_NONE counts as blocked, so posting stops with
        // channel_blocked.
        nm.createNotificationChannel(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_1, "x", NotificationManager.IMPORTANCE_NONE));
        assertNull(post("2"));
        assertEquals(1, log("channel_blocked"));
    }

    @Test
    public void capsLimitAlarmsPerDay() {
        // With history kept, 15, 11 and 16 each post once and their repeats are refused, and
        // limit_reached is logged once.
        exp("{economy:1,mystery_reward:1}");
        game(",isDailyChallengePopupShown:1");
        assertNotNull(post("15"));
        assertNull(fire("15", false));
        assertNotNull(fire("11", false));
        assertNull(fire("11", false));
        assertNotNull(fire("16", false));
        assertNull(fire("16", false));
        assertEquals(1, log("limit_reached"));
        // Only notifsLimitPrefs is cleared. With three posts already made, overallNotifCap 3
        // refuses the next one and 4 allows it.
        c.getSharedPreferences("notifsLimitPrefs", 0).edit().clear().commit();
        game(",isDailyChallengePopupShown:1,overallNotifCap:3");
        assertNull(fire("16", false));
        game(",overallNotifCap:4");
        assertNotNull(fire("16", false));
    }

    @Test
    public void dayLabelsAndLapsedTexts() {
        // Lapsed players get L plus their day count, and the count picks the variant: at 2 the
        // bonus text is plain and continue is lapsed, at 3 the reverse.
        lapsed(2, "");
        is(R.string.daily_bonus_text, "L2 evening 2", post("2"));
        is(R.string.continue_lapsed_text, "L2 morning 16", post("16"));
        lapsed(3, "");
        is(R.string.daily_bonus_lapsed_text, "L3 evening 2", post("2"));
        is(R.string.continue_text, "L3 morning 16", post("16"));
        // New-build players get nu_ texts by day band: L1 uses l1, L5 uses l2, L6 uses l3, and
        // current players use the c texts.
        lapsed(1, ",newUserForSolverKeyBuild:1");
        is(R.string.nu_daily_bonus_l1_text, "L1 evening 2", post("2"));
        lapsed(5, ",newUserForSolverKeyBuild:1");
        is(R.string.nu_continue_l2_text, "L5 morning 16", post("16"));
        lapsed(6, ",newUserForSolverKeyBuild:1");
        is(R.string.nu_daily_bonus_l3_text, "L6 evening 2", post("2"));
        game(",newUserForSolverKeyBuild:1");
        is(R.string.nu_continue_c_text, "C5 morning 16", post("15"));
        is(R.string.nu_daily_bonus_c_text, "C5 evening 2", post("11"));
        // A pending onboarding notif, or a lapse of 363 days (lastLogin 364 back, wrapped), leaves
        // type 15 with nothing to post.
        game(",newUserForSolverKeyBuild:1,shouldTriggerOnboardingNotif:1");
        assertNull(post("15"));
        lapsed(363, ",newUserForSolverKeyBuild:1");
        assertNull(post("15"));
    }

    @Test
    public void runningEventFiltersOtherNotifications() {
        // With the fourth setEvent argument an hour past now, type 2 is held back and event_on is
        // logged.
        d.a.a.a.setEvent(true, true, false, Util.getCurrentTimestamp() + 3600, 0, 0);
        assertNull(post("2"));
        assertEquals(1, log("event_on"));
        // For new-build players in this state, 16 is refused first, then 2 posts, 16 posts, and a
        // second 2 is refused.
        game(",newUserForSolverKeyBuild:1");
        assertNull(fire("16", false));
        assertNotNull(fire("2", false));
        assertNotNull(fire("16", false));
        assertNull(fire("2", false));
        // A timestamp one second in the past lets type 2 post again.
        d.a.a.a.setEvent(true, true, false, Util.getCurrentTimestamp() - 1, 0, 0);
        assertNotNull(post("2"));
    }
}
