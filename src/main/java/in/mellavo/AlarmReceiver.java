/*
 * Handles scheduled local-notification alarms for the game. onReceive sets up Cocos local storage
 * and the game data singletons, reads the alarm type from the "info" JSON extra, and drops the
 * alarm when the app is in the foreground, outside 7:00 to 23:00 (unless in test mode) or over a
 * per-slot or overall cap. It then remaps the type by whether the player is on a streak ("C" plus
 * streak length) or has lapsed ("L" plus days missed). handleDailyNotif picks the text resource
 * for the final type and day label, and sendNotif applies the daily limit, event and channel
 * gates, builds a text or image notification and posts it under one fixed id, recording it in
 * prefs, the notifs log and tracking. Static flags set from outside (app live and paused, test
 * mode and test days) steer these checks, and the channelId field chosen in sendNotif is read
 * later by the builders. After handling, exitApp ends the process a minute later unless the app
 * has gone live in the meantime.
 */
package in.mellavo;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Friends;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.pspn.Quests;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * Each alarm delivery runs on a receiver instance whose data fields are filled in onReceive, or in
 * testingNotif for manual tests; static fields carry state across deliveries and are shared with
 * the running app.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Delay in milliseconds before exitApp ends the process: 60000 ms is one minute.
     */
    private static final int APP_STOP_INTERVAL = 60000;

    /**
     * Type codes read from the "type" key of the alarm's "info" JSON. The same values travel as
     * alarmNo and as the type passed into sendNotif and the builders, and decide channel, text and
     * image choice.
     */
    private static final int NOTIF_ORDINARY = 0;
    private static final int NOTIF_PUZZLE_PREVIEW = 1;
    private static final int NOTIF_DAILY_BONUS = 2;
    private static final int NOTIF_SPINNER = 4;
    private static final int NOTIF_WORD_HINT = 5;
    private static final int NOTIF_LETTER_HINT = 6;
    private static final int NOTIF_COUNTRY = 7;
    private static final int NOTIF_BOOSTER = 8;
    private static final int NOTIF_DAILY_QUEST = 9;
    private static final int NOTIF_STARTER = 10;
    private static final int NOTIF_DAILY_BONUS_CALENDAR = 11;
    private static final int NOTIF_GENERAL_DAILY_BONUS_CALENDAR = 12;
    private static final int NOTIF_EVENT_PODIUM = 13;
    private static final int NOTIF_EVENT_CLOSE_PODIUM = 14;
    private static final int NOTIF_EVENT_OVERTAKE = 15;
    private static final int NOTIF_EVENT_CONTINUE = 16;
    private static final int NOTIF_EVENT_CAN_OVERTAKE = 17;
    private static final int NOTIF_EVENT_ENDING = 18;
    private static final int NOTIF_EVENT_OVER = 19;
    private static final int NOTIF_EVENT_EXPIRE = 20;
    private static final int NOTIF_SPELLING_BEE = 21;
    private static final int NOTIF_VIP = 22;

    /**
     * Written only through setAppLive and setAppPaused. onReceive and sendNotif skip sending while
     * live and not paused, and exitApp only ends the process when not live.
     */
    private static boolean appLive;
    private static boolean appPaused;

    /**
     * Manual-test controls. testDays of -1 means no test; any other value makes onReceive run in
     * test mode, replacing the streak and lapsed-day figures with testDays and testCurPlayer.
     */
    public static boolean testCurPlayer;
    public static boolean inTestMode;
    public static int testDays = -1;
    public static int consDays = -1;
    /**
     * Set by handleDailyNotif and the event handlers: true for the lapsed-player texts, false
     * otherwise.
     */
    public static boolean isLapserNotif;
    /**
     * Tracking label "text" or "image" for the notification being sent. sendNotif resets it, and
     * getNotif, commonNotif and imageNotif overwrite it when they build, so the value recorded
     * after posting matches the builder actually used.
     */
    public static String textOrImage = "image";
    /**
     * Day label such as "C4" or "L2" for the notification being handled, set in handleDailyNotif
     * and readable through getTrackDayValue.
     */
    public static String trackDayValue = "";
    /**
     * Three parallel slots, filled by putValuesInArrays in ascending order of games needed to
     * unlock: the unlock count, the notification key and whether that power-up is already
     * unlocked. onReceive reads them to choose the new-user unlock key.
     */
    public static int[] unlockValues = new int[3];
    public static String[] notifNames = new String[3];
    public static boolean[] isPowerUnlock = new boolean[3];
    /**
     * Assigned in createNotificationChannel; sendNotif checks channel state through it and posts
     * the notification with it.
     */
    public static NotificationManager notificationManager;
    /**
     * Event notification type chosen by handleEventNotif, handleEventExpireNotif or
     * handleEventEndNotif.
     */
    public static int notifType;
    /**
     * Extras of the most recently built tap intent, kept after sendNotif fills them.
     */
    public static Bundle lastNotifBundle;

    /**
     * Data singletons fetched after each class receives the context. They stay null if
     * initialisation throws before they are assigned.
     */
    private Game game = null;
    private User user = null;
    private Quests quests = null;
    private Flags flags = null;
    private NotifsLog notifsLog = null;
    private Track track = null;
    private Context context = null;
    /**
     * Gates logCrashlyticsException; exceptions are forwarded to Analytics only when this is true.
     */
    private boolean isCrashlyticsInitSuccessful = false;
    /**
     * Day-of-year of the last login, read in onReceive; 0 is treated as consecutive.
     * handleDailyNotif recomputes lapsed days from this field, so onReceive must set it first.
     * testingNotif leaves it at 0, and its test flags then decide the day label.
     */
    private int lastLogin = 0;
    // The channel sendNotif checks, which the notification builders post on.
    private String channelId = Constants.NOTIFICATION_CHANNEL_1;
    private Experiment experiment = null;

/**
 * Filters one alarm down to at most one notification. It initialises storage and data, parses the
 * type, applies the morning/evening slot caps and the overall cap, picks a power-up or tutorial
 * key for NOTIF_EVENT_CAN_OVERTAKE, remaps the type by streak or lapse, enforces quiet hours, then
 * hands the six daily or event types to handleDailyNotif before flushing tracking and scheduling
 * exit.
 */
@Override
public void onReceive(Context context, Intent intent)
{
    Log.i("Solitaire","Alarm receiver triggered");

    try {
        isCrashlyticsInitSuccessful = true;
    }
    catch (Exception e) {
        Log.i("Solitaire", "Alarm log: Exception while trying to init Crashlytics Fabric: " + e.getMessage());
    }

    boolean isInited;
    try {
        // Local storage must be initialised before the data singletons read from it. If this
        // throws, the method returns without scheduling exitApp.
        Cocos2dxLocalStorage.setContext(context);
        isInited = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    }
    catch (Exception e) {
        logCrashlyticsException(e);
        Log.i("Solitaire", "Alarm log: Cocos local storage init failed due to exception: " + e.getMessage());
        return;
    }
    Log.i("Solitaire", "Cocos local storage init:" + isInited);

    // Stored before createNotificationChannel and the helpers below, which all read this.context.
    this.context = context;

    // A failure here is logged and counted as an alarm_init error, but handling carries on with
    // whichever fields were assigned before the exception.
    try {
        User.setContext(context);
        Game.setContext(context);
        Quests.setContext(context);
        Flags.setContext(context);
        Track.setContext(context);
        Util.setContext(context);
        Friends.setContext(context);
        NotifsLog.setContext(context);
        Experiment.setContext(context);
        MixpanelEvents.setContext(context);
        PSUtil.setContext(context);

        game = Game.get();
        flags = Flags.get();
        track = Track.get();
        notifsLog = NotifsLog.get();
        quests = Quests.get();
        user = User.get();
        Friends.get();
        Analytics.init(context);
        experiment = Experiment.get();

    } catch(Exception e) {
        logCrashlyticsException(e);
        Log.i("Solitaire", "Exception when attempting to init in alarm");
        Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
    }

    // Runs on every alarm, so notificationManager is set before sendNotif posts through it.
    createNotificationChannel();

    Bundle bundle = intent.getExtras();

    // An alarm with no extras carries no type, so nothing can be chosen; it is reported and the
    // process is scheduled to exit.
    if (null == bundle) {
        Log.i("Solitaire", "Alarm triggered without bundle.");
        Analytics.alarmErrorEvent("");
        exitApp();
        return;
    }

    Log.i("Solitaire","notifs: power notifs app live -> "+appLive+" app paused -> "+appPaused);
    // With the app in the foreground nothing is sent, and exitApp is not scheduled, so the live
    // process is left running.
    if(appLive && !appPaused) return;

    // "info" must be JSON with an integer "type"; "powerUpNotifType" is optional and defaults to
    // "". A null, malformed or type-less value is tracked as missing_type, the tracking is flushed
    // and the receiver exits.
    String info = bundle.getString("info");
    int alarmType;
    String powerUpNotifType;
    try {
        JSONObject jsonObj = new JSONObject(info);
        alarmType = jsonObj.getInt("type");
        powerUpNotifType = jsonObj.has("powerUpNotifType") ? jsonObj.getString("powerUpNotifType") : "";
    } catch (Exception e) {
        logCrashlyticsException(e);
        Log.i("Solitaire", "Type param missing from bundled info in AlarmReceiver");
        Track.trackCounterNative("local", "not_sent", "", "missing_type", "", "", "", "1", "");
        if(null != track) {
            track.save();
            track.syncTracking();
        }
        Analytics.alarmErrorEvent("");
        exitApp();
        return;
    }

    // Hour of day 0 to 23, used later for the 7:00 to 23:00 sending window.
    Calendar cal = Calendar.getInstance();
    int time = cal.get(Calendar.HOUR_OF_DAY);

    this.lastLogin = game.getLastLogin();
    int consecutiveLogins = game.getConsecutiveLogins();
    int dayOfYear = Util.getDayOfYear();
    int puzCompleted = game.getPuzCompleted();
    int totalPuzzles = game.getTotalPuzzles();
    int isDailyChallengePopupShown = game.getIsDailyChallengePopupShown();
    long lastDailyNotifSent = flags.getLastDailyNotif();
    long lastNonDailyNotifSent = flags.getLastSenderNotif();
    String mysteryLastShownTime = game.getMysteryLastShownTime();

    // Experiment variants are numeric strings; 0 in either of these disables the mystery reward
    // path below.
    int economyVariantNumber = Integer.parseInt(Experiment.getChosenVariant(Constants.EXP_ECONOMY));
    int mysteryRewardTestNum = Integer.parseInt(Experiment.getChosenVariant(Constants.EXP_MYSTERY_REWARD));

    // Consecutive means the last login was today, yesterday, or never recorded (0). Example: today
    // is day 45 and the last login was day 44, so the player is consecutive and the streak is
    // raised by one below.
    boolean isConsecutive = this.lastLogin == 0 || this.lastLogin == dayOfYear || this.lastLogin == (dayOfYear - 1);

    // Day of month, zero-based month and year concatenated without separators; this key format
    // differs from the dd/MM/yyyy strings kept in prefs, and Util's triggered flags are stored
    // under it.
    String curDate = Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + Integer.toString(cal.get(Calendar.MONTH)) +
            Integer.toString(cal.get(Calendar.YEAR));
    // 86400000 ms is 24 hours, so this is the same wall time on the previous day.
    Timestamp yesterdayTimeStamp = new Timestamp(System.currentTimeMillis() - 86400000L);
    Calendar cal1=Calendar.getInstance();
    cal1.setTimeInMillis(yesterdayTimeStamp.getTime());

    String yesterdayDate = Integer.toString(cal1.get(Calendar.DAY_OF_MONTH)) + Integer.toString(cal1.get(Calendar.MONTH)) +
            Integer.toString(cal1.get(Calendar.YEAR));

    // Days missed between the last login and today: a last login on day 100 with today on day 104
    // gives 3. Wrapped at the year boundary, as in handleDailyNotif.
    int lapsedDays = dayOfYear - this.lastLogin - 1;
    // Year-boundary wrap. Example: last login day 360, today day 3 gives 3 - 360 - 1 = -358, plus
    // 365 is 7 missed days (361 to 365, then 1 and 2).
    if (lapsedDays < 0) {
        lapsedDays += 365;
    }

    // Yesterday's login extends the streak by today, so a stored streak of 4 is labelled C5.
    if(this.lastLogin == (dayOfYear - 1)) {
        consecutiveLogins++;
    }

    inTestMode = false;
    // In test mode the streak, lapsed days and consecutive flag all come from the static test
    // fields, so one testDays value drives both the C and L labels.
    if(AlarmReceiver.testDays != -1 ) {
        inTestMode = true;
        isConsecutive = AlarmReceiver.testCurPlayer;
        consecutiveLogins = AlarmReceiver.testDays;
        lapsedDays = AlarmReceiver.testDays;
    }

    // The overtake alarm is limited to one per morning slot and the calendar alarm to one per
    // evening slot. The slot is marked as used here, before later filters run, so an alarm dropped
    // further down still uses up its slot.
    if(alarmType == NOTIF_EVENT_OVERTAKE) {
        if (!Util.canSetMorningNotifTriggered("notification")) {
            return;
        }
        Util.setMorningNotifTriggered("notification");
    }

    if(alarmType == NOTIF_DAILY_BONUS_CALENDAR) {
        if (!Util.canSetEveningNotifTriggered("notification")) {
            return;
        }
        Util.setEveningNotifTriggered("notification");
    }

    // Overall notification cap kept by Util; past it nothing else runs and exitApp is not
    // scheduled.
    if(!Util.canShowOverallNotifCapReached()) return;

    String key = "";
    Log.i("Solitaire", "insights notifs: alarm type "+alarmType+" new user build: "+game.getNewUserForSolverKeyBuild() + " shouldTriggerOnBaording: "+game.getShouldTriggerOnboardingNotif() + " shouldTriggerLevelUpNotif: "+game.getShouldTriggerLevelUpNotif());

    // Only NOTIF_EVENT_CAN_OVERTAKE gets a key; it names the string and image used later in
    // handleDailyNotif and getImageNotif. All other types continue with an empty key.
    if(alarmType == NOTIF_EVENT_CAN_OVERTAKE ) {
        // On the new-user build only the onboarding or level-up flags choose a key, with
        // onboarding taking precedence; with neither set the alarm is dropped.
        if(game.getNewUserForSolverKeyBuild() == 1) {
            if (game.getShouldTriggerOnboardingNotif() == 1) {
                key = "onboarding";
            } else if (game.getShouldTriggerLevelUpNotif() == 1) {
                key = "levelUp";
            } else {
                return;
            }
        } else {
            Log.i("Solitaire", "notifs: this is new user Power unlock values : " + game.getDcToUnlock() + ", " + game.getMagicToUnlock() + ", " + game.getSuperShuffleToUnlock());
            int totalGamesPlayed = game.getShuffleNum();
            int totalGamesWon = game.getTotalGamesWon();
            Log.i("Solitaire", "notifs: this is new user notif, total games played : " + game.getShuffleNum() + "total games won : " + game.getTotalGamesWon() + " Skipped Tutorial : " + game.getSkipTutorial());

            // A player with no wins gets a tutorial message, split on whether the tutorial was
            // skipped.
            if (totalGamesWon < 1) {
                if (game.getSkipTutorial() == 0) {
                    key = "tut_unfinished";
                } else {
                    key = "tut_skipped";
                }
            } else {
                int game_magicToUnlock = game.getMagicToUnlock();
                int game_dcToUnlock = game.getDcToUnlock();
                int game_shuffleToUnlock = game.getSuperShuffleToUnlock();

                // Stays 0 when the variant is missing or not a number, which selects the
                // three-power-up ordering.
                int removingShuffleTestNum = 0;
                try {
                    removingShuffleTestNum = Integer.parseInt(Experiment.getChosenVariant(Constants.EXP_REMOVING_SHUFFLE));
                } catch (Exception e) {
                }

                // Example for variant 0: magic 5, dc 3, shuffle 8 puts dc first (3 is at most 5
                // and 8), then magic (5 is at most 8), then shuffle. On a magic and dc tie, dc
                // goes first because the first branch needs magic to be strictly smaller.
                if(removingShuffleTestNum == 0) {
                    // Order the three power ups by the number of games needed to unlock them
                    if (game_magicToUnlock < game_dcToUnlock && game_magicToUnlock <= game_shuffleToUnlock) {
                        putValuesInArrays(0, game_magicToUnlock, "magic_unlock\ufe0f", game.getIsMagicPowerUnlocked());
                        if (game_dcToUnlock <= game_shuffleToUnlock) {
                            putValuesInArrays(1, game_dcToUnlock, "dc_unlock", game.getIsDcUnlocked());
                            putValuesInArrays(2, game_shuffleToUnlock, "shuffle_unlock", game.getIsSuperShuffleUnlocked());
                        } else {
                            putValuesInArrays(1, game_shuffleToUnlock, "shuffle_unlock", game.getIsSuperShuffleUnlocked());
                            putValuesInArrays(2, game_dcToUnlock, "dc_unlock", game.getIsDcUnlocked());
                        }
                    } else if (game_dcToUnlock <= game_magicToUnlock && game_dcToUnlock <= game_shuffleToUnlock) {
                        putValuesInArrays(0, game_dcToUnlock, "dc_unlock", game.getIsDcUnlocked());
                        if (game_magicToUnlock <= game_shuffleToUnlock) {
                            putValuesInArrays(1, game_magicToUnlock, "magic_unlock\ufe0f", game.getIsMagicPowerUnlocked());
                            putValuesInArrays(2, game_shuffleToUnlock, "shuffle_unlock", game.getIsSuperShuffleUnlocked());
                        } else {
                            putValuesInArrays(1, game_shuffleToUnlock, "shuffle_unlock", game.getIsSuperShuffleUnlocked());
                            putValuesInArrays(2, game_magicToUnlock, "magic_unlock\ufe0f", game.getIsMagicPowerUnlocked());
                        }
                    } else {
                        putValuesInArrays(0, game_shuffleToUnlock, "shuffle_unlock", game.getIsSuperShuffleUnlocked());
                        if (game_magicToUnlock < game_dcToUnlock) {
                            putValuesInArrays(1, game_magicToUnlock, "magic_unlock\ufe0f", game.getIsMagicPowerUnlocked());
                            putValuesInArrays(2, game_dcToUnlock, "dc_unlock", game.getIsDcUnlocked());
                        } else {
                            putValuesInArrays(1, game_dcToUnlock, "dc_unlock", game.getIsDcUnlocked());
                            putValuesInArrays(2, game_magicToUnlock, "magic_unlock\ufe0f", game.getIsMagicPowerUnlocked());
                        }
                    }

                    Log.i("Solitaire", "notifs: this is new user notif, total games played : " + game.getShuffleNum() + "total games won : " + game.getTotalGamesWon()
                        + ", 1st unlock value : " + unlockValues[0] + ", 1st notif name : " + notifNames[0] + ", 2nd unlock value : " + unlockValues[1] + ", 2nd notif name : " + notifNames[1]
                        + ", 3rd unlock value : " + unlockValues[2] + ", 3rd notif name : " + notifNames[2] + " 1st power Unlocked "+isPowerUnlock[0] + " 2nd power Unlocked "
                        +isPowerUnlock[1] + " 3rd power Unlocked "+isPowerUnlock[2]);

                    // The first unlock message starts two games before its unlock count. Example:
                    // unlockValues[0] is 5, so 2 games played gives new_user, while 3 games gives
                    // notifNames[0] if that power-up is still locked.
                    if(totalGamesPlayed < unlockValues[0]-2){
                        key = "new_user";
                    }
                    else {
                        // Each later slot is considered only once every earlier slot is unlocked
                        // and the player is within two games of it. When all slots are unlocked,
                        // or the next is still out of reach, the alarm is dropped.
                        if(totalGamesPlayed >= unlockValues[0]-2 && !isPowerUnlock[0]){
                            key = notifNames[0];
                        }
                        else if(isPowerUnlock[0] && totalGamesPlayed >= unlockValues[1]-2 && !isPowerUnlock[1]){
                            key = notifNames[1];
                        }
                        else if(isPowerUnlock[0] && isPowerUnlock[1] && totalGamesPlayed >= unlockValues[2]-2 && !isPowerUnlock[2]){
                            key = notifNames[2];
                        }
                        else {
                            return;
                        }
                    }
                } else {
                    // With the shuffle power-up removed, only slots 0 and 1 are filled and read;
                    // on a tie dc goes first.
                    if (game_magicToUnlock < game_dcToUnlock) {
                        putValuesInArrays(0, game_magicToUnlock, "magic_unlock\ufe0f", game.getIsMagicPowerUnlocked());
                        putValuesInArrays(1, game_dcToUnlock, "dc_unlock", game.getIsDcUnlocked());
                    } else if (game_dcToUnlock <= game_magicToUnlock) {
                        putValuesInArrays(0, game_dcToUnlock, "dc_unlock", game.getIsDcUnlocked());
                        putValuesInArrays(1, game_magicToUnlock, "magic_unlock\ufe0f", game.getIsMagicPowerUnlocked());
                    }

                    if(totalGamesPlayed < unlockValues[0]-2){
                        key = "new_user";
                    }
                    else {
                        if(totalGamesPlayed >= unlockValues[0]-2 && !isPowerUnlock[0]){
                            key = notifNames[0];
                        }
                        else if(isPowerUnlock[0] && totalGamesPlayed >= unlockValues[1]-2 && !isPowerUnlock[1]){
                            key = notifNames[1];
                        }
                        else {
                            return;
                        }
                    }
                }
            }
            Log.i("Solitaire", "notifs: this is new user notif " + key);
        }

    } else {
        key = "";
    }

    Log.i("Solitaire","insights: notifs: "+game.getNewUserForSolverKeyBuild()+" "+(alarmType == NOTIF_EVENT_OVERTAKE || alarmType == NOTIF_DAILY_BONUS_CALENDAR));

    String day;
    // The new-user build uses only the streak or lapse label and a fixed remap: calendar becomes
    // daily bonus and overtake becomes continue. It sends nothing while onboarding is pending or
    // after more than 8 missed days.
    if (game.getNewUserForSolverKeyBuild() == 1 && (alarmType == NOTIF_EVENT_OVERTAKE || alarmType == NOTIF_DAILY_BONUS_CALENDAR)) {

        if (game.getShouldTriggerOnboardingNotif()==1) {
            return;
        }

        if (isConsecutive) {
            day = "C" + consecutiveLogins;
        } else {
            day = "L" + lapsedDays;
            if (lapsedDays > 8)
                return;
        }

        if (alarmType == NOTIF_DAILY_BONUS_CALENDAR) {
            alarmType = NOTIF_DAILY_BONUS;
        } else {
            alarmType = NOTIF_EVENT_CONTINUE;
        }
    } else {

        // The mystery reward counts as available when it has not been shown today, neither the
        // economy nor the mystery-reward variant is 0, and the current DAU day has reached the
        // first surfacing day.
        boolean isMysteryRewardEnabled = !(mysteryLastShownTime.equals(Util.getTodaysDate())) && economyVariantNumber != 0
                && mysteryRewardTestNum != 0 && game.getCurrentDauDay() >= game.getDbFirstSurfacingDay();
        boolean isDailyChallengeEnabled = false;

        // The daily challenge counts as open once its popup has been shown and today's progress is
        // not 2.
        if (isDailyChallengePopupShown != 0 && game.getDcProgress(Util.getTodaysDate()) != 2) {
            isDailyChallengeEnabled = true;
        }

        Log.i("Solitaire","get current DAU day " +game.getCurrentDauDay());

        if (isConsecutive) {
            day = "C" + consecutiveLogins;
            Log.i("Solitaire", "Notifs: mystery reward popup " + alarmType + " " + mysteryLastShownTime);
            // On a streak, an overtake alarm without a mystery reward becomes continue, and a
            // calendar alarm without an open challenge becomes a daily bonus.
            if(!isMysteryRewardEnabled && alarmType == NOTIF_EVENT_OVERTAKE){
                alarmType = NOTIF_EVENT_CONTINUE;
            }
            Log.i("Solitaire", "Notifs: notif type dc "+alarmType+" "+isDailyChallengePopupShown +" " +game.getDcProgress(Util.getTodaysDate()));
            if(!isDailyChallengeEnabled && alarmType == NOTIF_DAILY_BONUS_CALENDAR){
                alarmType = NOTIF_DAILY_BONUS;
            }
        } else {
            day = "L" + lapsedDays;

            // Lapsed players alternate by parity. Example: 4 missed days turns overtake into
            // continue and drops the calendar alarm unless the challenge is open. Example: 3
            // missed days turns calendar into daily bonus, keeps overtake if the mystery reward is
            // available, and otherwise sends the calendar alarm only if the challenge is open.
            if ( (lapsedDays % 2) == 0) {
                if (alarmType == NOTIF_EVENT_OVERTAKE) {
                    alarmType = NOTIF_EVENT_CONTINUE;
                }
                if (alarmType == NOTIF_DAILY_BONUS_CALENDAR && !isDailyChallengeEnabled) {
                    return;
                }
            } else {
                Log.i("Solitaire", "notifs: triggering " + alarmType + " "+ isMysteryRewardEnabled + " " + isDailyChallengeEnabled);
                if (alarmType == NOTIF_DAILY_BONUS_CALENDAR ) {
                    alarmType = NOTIF_DAILY_BONUS;
                }
                if ( alarmType == NOTIF_EVENT_OVERTAKE && !isMysteryRewardEnabled) {
                    if(!isDailyChallengeEnabled) {
                        return;
                    } else {
                        alarmType = NOTIF_DAILY_BONUS_CALENDAR;
                    }
                }
            }
        }

        if (alarmType == NOTIF_PUZZLE_PREVIEW) {
            // Skip if it was already triggered yesterday or today
            if (Util.getNotifTriggeredOrClicked("notification", yesterdayDate, context) ||
                Util.getNotifTriggeredOrClicked("notification", curDate, context))
            {
                return;
            }
        }
        // Marks today as triggered for a daily bonus, the same flag the puzzle-preview check reads
        // for today and yesterday.
        if (alarmType == NOTIF_DAILY_BONUS && !Util.getNotifTriggeredOrClicked("notification", curDate, context)) {
            Util.setNotifTriggeredOrClicked("notification", true, curDate, context);
        }
    }

    Log.i("Solitaire", "insights: notifs: type "+alarmType + " "+day);
    Log.i("Solitaire", "Notifs: trackDay "+day);

    // Only logged; the send decision below tests the hour directly.
    boolean isEarlyOrLate = false;
    if((time >= 23 || time < 7 ) && !inTestMode){
        isEarlyOrLate = true;
    }

    Log.d("Solitaire", "this is notif trigger 1 "+isEarlyOrLate + " "+(puzCompleted>=totalPuzzles && !inTestMode) +" "+inTestMode);

    // Notifications are only sent between 7:00 and 23:00 unless testing
    if(!(time < 23 && time >= 7) && !inTestMode)
    {
        // Counted with the day label and both last-sent timestamps, so quiet-hour drops can be
        // told apart from cap drops.
        Track.trackCounterNative("local", "not_sent", day, "early_or_late", ""+alarmType, lastDailyNotifSent+"", lastNonDailyNotifSent+"", "0", "");
        Analytics.notifNotSentEventFor(day, ""+alarmType, "early_or_late");
        return;
    }
    Log.i("Solitaire", "Notifs: notif type " +alarmType + " "+powerUpNotifType);
    // Power-up calendar alarms are sent only on the new-user build and only while Util's power-up
    // counter allows. The counter is raised before sending, so a later drop still counts.
    if(alarmType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR) {
        if(game.getNewUserForSolverKeyBuild() == 0)
        {
            return;
        }
        Log.i("Solitaire", "Notifs: notif type conditions " + alarmType + " " + Util.canPowerUpNotifTrigger("notification")+ " "+game.getCountMagicRemaining() + " "+game.getCountShuffleRemaining());
        if (!Util.canPowerUpNotifTrigger("notification") ) {
            Log.i("Solitaire", "this is power up notif trigger r");
            return;
        }
        Log.i("Solitaire", "this is power up notif trigger t");
        Util.incrementPowerUpNotif("notification");
    }

    Analytics.alarmEvent(""+alarmType);
    Log.d("Solitaire", "this is notif trigger 2 "+alarmType);

    // The extras are rewritten so that "info" holds only the final remapped type.
    JSONObject jsonObj = new JSONObject();
    try {
        jsonObj.put("type", alarmType);
    } catch(Exception e) {
        Analytics.logException(e);
    }
    bundle.putString("info", jsonObj.toString());
    intent.putExtras(bundle);

    // Only these six types reach a notification; any other type falls through to the tracking
    // flush and exit without posting anything.
    if (alarmType == NOTIF_DAILY_BONUS || alarmType == NOTIF_DAILY_BONUS_CALENDAR || alarmType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR
            || alarmType == NOTIF_EVENT_OVERTAKE || alarmType == NOTIF_EVENT_CONTINUE || alarmType == NOTIF_EVENT_CAN_OVERTAKE) {
        handleDailyNotif(alarmType, powerUpNotifType, key);
    }
    // Tracking is saved and synced before exit is scheduled, so counters from this alarm survive
    // the process ending.
    if(null != track) {
        track.save();
        track.syncTracking();
    }
    exitApp();
}

    /**
     * Keeps the "calanderPrefs" flag that sendNotif reads. The flag resets on a new dd/MM/yyyy
     * date, and is forced to true when the calendar notification should show, the next claim time
     * is still ahead and the next reward day is past 1. Today's date is written back each time.
     */
    private void checkDailyBonusClaimedOrSent() {
        SharedPreferences notifPrefs = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
        boolean isCalanderNotifSent = notifPrefs.getBoolean("calander_sent", false);
        String dateSent = notifPrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String todaysDate = dateFormat.format(calendar.getTime());

        if (dateSent != null && !dateSent.equals(todaysDate)) {
            isCalanderNotifSent = false;
        }

        long curTime = Util.getCurrentTimestamp();
        if (game.shouldShowDailyBonusCalendarNotif() && curTime - game.getNextdailyClaimTime() < 0L
                && game.getNextDailyRewardDay() > 1) {
            isCalanderNotifSent = true;
        }

        notifPrefs.edit().putString("date_sent", todaysDate).putBoolean("calander_sent", isCalanderNotifSent).apply();
    }

    /**
     * Per-day counter in "notifsLimitPrefs". A stored date other than today restarts the count at
     * 0 before adding one, so the first send of a day stores 1.
     */
    private void incDailyNotifSent() {
        int notifsSentOnDay;
        String dateSent;

        SharedPreferences notifPrefs = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        notifsSentOnDay = notifPrefs.getInt("times_sent", -1);
        dateSent = notifPrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = calendar.getTime();
        String todaysDate = dateFormat.format(date);

        if (dateSent != null && !dateSent.equals(todaysDate)) {
            notifsSentOnDay = 0;
        }
        notifsSentOnDay++;
        notifPrefs.edit().putString("date_sent", todaysDate).putInt("times_sent", notifsSentOnDay).apply();

    }

    /**
     * True once 3 or more sends are recorded for today's date. Example: times_sent 3 dated today
     * gives true; times_sent 5 dated yesterday gives false, because the count belongs to another
     * day.
     */
    private boolean isDailyNotifLimitReached() {
        int notifsSentOnDay;
        String dateSent;

        SharedPreferences notifPrefs = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        notifsSentOnDay = notifPrefs.getInt("times_sent", -1);
        dateSent = notifPrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = calendar.getTime();
        String todaysDate = dateFormat.format(date);

        if(notifsSentOnDay >= 3 && dateSent != null && dateSent.equals(todaysDate)) {
            return true;
        }
        return false;
    }

    /**
     * Writes the "eventNotif" flag through Util: true when notifType is one of the eight event
     * codes listed, false for anything else. sendNotif calls it with the type of each notification
     * it posts.
     */
    public static void setNotifTriggered(int notifType,Context context) {

        boolean supportedType = false;

        int[] supportedTypes = new int[]{NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE,
                NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING, NOTIF_EVENT_EXPIRE, NOTIF_EVENT_OVER};

        for(int type : supportedTypes) {
            if(notifType == type) {
                supportedType = true;
                break;
            }
        }

        if(supportedType) {
            Util.setNotifTriggeredOrClicked("notification", true, "eventNotif", context);
        } else {
            Util.setNotifTriggeredOrClicked("notification", false, "eventNotif", context);
        }
    }

    /**
     * Returns the day label last set by handleDailyNotif or setTrackDayValue.
     */
    public static String getTrackDayValue() {
        return trackDayValue;
    }

/**
 * The timer re-reads appLive when it fires, so a process the user has opened during the minute is
 * not ended.
 */
private void exitApp() {
    Log.i("Solitaire","exit application :: appLive: "+appLive);
    if(!appLive) {
        (new Timer()).schedule(new TimerTask() {
            @Override
            public void run()
            {
                try {
                    if(!appLive)
                        System.exit(0);
                } catch (Exception e) {
                    logCrashlyticsException(e);
                }
            }
        }, APP_STOP_INTERVAL);
    }
}
public static void setAppLive(boolean b) {
    appLive = b;
}

public static void setTrackDayValue(String b) {
    trackDayValue = b;
}

    public static void setAppPaused(boolean b) {
        appPaused = b;
    }

    public void handleEarlyEveningNotification(int alarmNo, String powerUpNotifType, boolean z, int dailyRewardLogin) {
    }

    public void handleLateEveningNotification(int alarmNo, String powerUpNotifType, boolean z, int dailyRewardLogin) {
    }

    public void handleDailyQuestNotif(int alarmNo, String powerUpNotifType, boolean z) {
    }

    /**
     * Timestamps from Util and flags are compared in seconds; 43200 s is 12 hours since the last
     * daily notification. A recent send is tracked with the current streak and the given limit
     * before returning true.
     */
    private boolean wasSentRecently(int notifLimit) {
        int curStreak = game.getConsecutiveLogins();
        long notifTime = flags.getLastDailyNotif();
        long lastNonSent = flags.getLastSenderNotif();
        if ((Util.getCurrentTimestamp() - notifTime) < 43200L) {
            Track.trackCounterNative("local", "not_sent", curStreak+"", "sent_recently", ""+notifLimit, notifTime+"", lastNonSent+"", "0", "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the final alarm type and key into a notification. It recomputes the streak or lapse
     * label, repeats the quiet-hour check for direct callers such as testingNotif, picks the title
     * and text resources for the new-user or general path, then passes everything to sendNotif
     * with alarmAfter false.
     */
    public void handleDailyNotif(int alarmNo, String powerUpNotifType, String key)
    {
        String notifName = key;
        Log.i("Solitaire", "insights: notifs: alarmNo"+alarmNo);
        Log.i("Solitaire", "handling Daily Notification: "+alarmNo);

        int consecutiveLogins = game.getConsecutiveLogins();
        game.getPersistentNotifsVariant();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        sdf.format(cal.getTime());
        int dayOfYear = Util.getDayOfYear();
        long lastDailyNotifTs = flags.getLastDailyNotif();
        long lastSenderNotifTs = flags.getLastSenderNotif();
        Util.getCurrentTimestamp();
        Log.i("Solitaire", "handling Daily Notification: here t"+alarmNo);
        canDrawOverlayViews(context);

        // Adds lapsedDays of 0 as consecutive to cover the year boundary. Example: last login day
        // 365 and today day 1 gives 1 - 365 - 1 + 365 = 0, so the player counts as consecutive,
        // though the streak is not raised because 365 is not dayOfYear - 1.
        int lapsedDays = dayOfYear - this.lastLogin - 1;
        if (lapsedDays < 0) {
            lapsedDays += 365;
        }
        boolean isConsecutive = this.lastLogin == 0 || this.lastLogin == dayOfYear || this.lastLogin == (dayOfYear - 1) || lapsedDays == 0;

        if (this.lastLogin == (dayOfYear - 1)) {
            consecutiveLogins++;
        }
        Log.i("Solitaire", "handling Daily Notification: here y"+alarmNo);

        // Test mode takes the streak from consDays, where onReceive used testDays for both
        // figures.
        if (inTestMode) {
            lapsedDays = testDays;
            consecutiveLogins = consDays;
            isConsecutive = testCurPlayer;
        }

        String day;
        if (isConsecutive) {
            day = "C" + consecutiveLogins;
        } else {
            day = "L" + lapsedDays;
        }
        // Set before the quiet-hour check, so a dropped notification still leaves its day label
        // here.
        trackDayValue = day;
        Analytics.alarmEventFor(day, "" + alarmNo);

        // Notifications are only sent between 7:00 and 23:00 unless testing
        if (!inTestMode) {
            // Same 7:00 to 23:00 window as onReceive.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (hour >= 23 || hour < 7) {
                Track.trackCounterNative("local", "not_sent", day, "early_or_late", "" + alarmNo, "" + lastDailyNotifTs,
                        "" + lastSenderNotifTs, "0", "");
                Analytics.notifNotSentEventFor(day, "" + alarmNo, "early_or_late");
                return;
            }
        }

        Log.i("Solitaire", "handling Daily Notification: here w " + alarmNo);
        String title = context.getResources().getString(R.string.notif_title);
        context.getResources().getString(R.string.daily_extra_text_1);
        context.getResources().getString(R.string.daily_extra_text_2);
        int nextDailyRewardDay = game.getNextDailyRewardDay();
        Log.i("Solitaire", "this is power up notif trigger q");

        int keyRes;
        if (alarmNo == NOTIF_EVENT_CAN_OVERTAKE) {
            // Maps each key chosen in onReceive to its string; an unrecognised key falls back to
            // the continue text. Other types get the fixed name "daily_notif" and the continue
            // text.
            switch (key) {
                case "tut_unfinished":
                    keyRes = R.string.tut_unfinished_text;
                    break;
                case "tut_skipped":
                    keyRes = R.string.tut_skipped_text;
                    break;
                case "new_user":
                    keyRes = R.string.new_user_text;
                    break;
                case "magic_unlock\ufe0f":
                    keyRes = R.string.magic_unlock_text;
                    break;
                case "dc_unlock":
                    keyRes = R.string.dc_unlock_text;
                    break;
                case "shuffle_unlock":
                    keyRes = R.string.shuffle_unlock_text;
                    break;
                case "onboarding":
                    keyRes = R.string.new_user_onboarding_text;
                    break;
                case "levelUp":
                    keyRes = R.string.level_up_text;
                    break;
                default:
                    keyRes = R.string.continue_text;
                    break;
            }
        } else {
            notifName = "daily_notif";
            keyRes = R.string.continue_text;
        }

        Log.i("Solitaire", "insights: notifs: notif set " + game.getNewUserForSolverKeyBuild());
        int imageKeyRes;
        String notifText;
        int type;
        int dayTypeValue;
        // New-user build for daily bonus and continue. Lapsed texts rotate by lapsedDays % 3: 4
        // days gives 1 (l1), 5 gives 2 (l2), 6 gives 0 (l3). Here type is the alarm type itself,
        // which sendNotif uses for its daily-type checks.
        if(game.getNewUserForSolverKeyBuild() == 1 && (alarmNo == NOTIF_DAILY_BONUS || alarmNo == NOTIF_EVENT_CONTINUE) ) {
            if (isConsecutive) {
                if (alarmNo == NOTIF_EVENT_CONTINUE) {
                    imageKeyRes = R.string.nu_continue_c_text;
                } else {
                    imageKeyRes = R.string.nu_daily_bonus_c_text;
                }
                isLapserNotif = false;
                dayTypeValue = -1;
            } else {
                if (lapsedDays < 0) {
                    lapsedDays += 365;
                    day = "L" + lapsedDays;
                    trackDayValue = day;
                }
                int lapsedMod = lapsedDays % 3;
                if (lapsedMod == 1) {
                    if (alarmNo == NOTIF_EVENT_CONTINUE) {
                        imageKeyRes = R.string.nu_continue_l1_text;
                    } else {
                        imageKeyRes = R.string.nu_daily_bonus_l1_text;
                    }
                } else if (lapsedMod == 2) {
                    if (alarmNo == NOTIF_EVENT_CONTINUE) {
                        imageKeyRes = R.string.nu_continue_l2_text;
                    } else {
                        imageKeyRes = R.string.nu_daily_bonus_l2_text;
                    }
                } else {
                    if (alarmNo == NOTIF_EVENT_CONTINUE) {
                        imageKeyRes = R.string.nu_continue_l3_text;
                    } else {
                        imageKeyRes = R.string.nu_daily_bonus_l3_text;
                    }
                }

                isLapserNotif = true;
                dayTypeValue = 0;
            }
            Log.i("Solitaire", "Lapsed Days:" + lapsedDays);
            notifText = context.getResources().getString(imageKeyRes);
            type = alarmNo;
        } else {

            // General path: power-up calendar alarms pick the general, magic or super text from
            // powerUpNotifType. Other alarms start from keyRes, then overtake, continue, daily
            // bonus and calendar each replace it with their own text.
            imageKeyRes = R.string.powerup_general_text;
            if (alarmNo == NOTIF_GENERAL_DAILY_BONUS_CALENDAR) {
                if (powerUpNotifType.compareTo("both_powerups") != 0) {
                    if (powerUpNotifType.compareTo("magic_powerup") == 0) {
                        imageKeyRes = R.string.powerup_magic_text;
                    } else if (powerUpNotifType.compareTo("super_powerup") == 0) {
                        imageKeyRes = R.string.powerup_super_text;
                    }
                }
            } else {
                imageKeyRes = keyRes;
            }

            if (alarmNo == NOTIF_EVENT_OVERTAKE) {
                imageKeyRes = R.string.mystery_reward_text;
            } else if (alarmNo == NOTIF_EVENT_CONTINUE) {
                imageKeyRes = R.string.continue_text;
            } else if (alarmNo == NOTIF_DAILY_BONUS) {
                imageKeyRes = R.string.daily_bonus_text;
            } else if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR) {
                imageKeyRes = R.string.calendar_text;
            }

            Log.i("Solitaire", "handling Daily Notification: here e "+alarmNo);
            // On this path type is 0 for both consecutive and lapsed players, so sendNotif's
            // checks on type treat the notification as ordinary.
            if (isConsecutive) {
                notifText = context.getResources().getString(imageKeyRes);
                type = 0;
                isLapserNotif = false;
                dayTypeValue = -1;
            } else {
                type = 0;

                if (lapsedDays < 0) {
                    lapsedDays += 365;
                    day = "L" + lapsedDays;
                    trackDayValue = day;
                }

                // Lapsed text rotation. Even days use the lapsed calendar or lapsed continue text.
                // Odd days split by lapsedDays % 4: 5 gives 1 (calendar lapsed 1, mystery text)
                // and 7 gives 3 (calendar lapsed 3, lapsed mystery text). A daily bonus on any odd
                // day uses its lapsed text.
                if (lapsedDays % 2 == 0) {
                    if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR) {
                        imageKeyRes = R.string.calendar_lapsed_2_text;
                    }
                    if (alarmNo == NOTIF_EVENT_CONTINUE) {
                        imageKeyRes = R.string.continue_lapsed_text;
                    }
                } else {
                    int lapsedMod = lapsedDays % 4;
                    if (lapsedMod == 1) {
                        if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR) {
                            imageKeyRes = R.string.calendar_lapsed_1_text;
                        }
                        if (alarmNo == NOTIF_EVENT_OVERTAKE) {
                            imageKeyRes = R.string.mystery_reward_text;
                        }
                    } else if (lapsedMod == 3) {
                        if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR) {
                            imageKeyRes = R.string.calendar_lapsed_3_text;
                        }
                        if (alarmNo == NOTIF_EVENT_OVERTAKE) {
                            imageKeyRes = R.string.mystery_reward_lapsed_text;
                        }
                    }
                    if (alarmNo == NOTIF_DAILY_BONUS) {
                        imageKeyRes = R.string.daily_bonus_lapsed_text;
                    }
                }

                Log.i("Solitaire", "Lapsed Days:" + lapsedDays);
                notifText = context.getResources().getString(imageKeyRes);
                isLapserNotif = true;
                dayTypeValue = 0;
            }
        }
        Log.i("Solitaire", "insights: notifs: notif to pick " + notifText);
        Log.i("Solitaire", "handling Daily Notification: here r " + alarmNo);
        // The chosen text is passed as both qP and desc.
        sendNotif(day, notifName, alarmNo, title, imageKeyRes, notifText, notifText, type, false, nextDailyRewardDay, dayTypeValue);
    }


    /**
     * Applies the remaining gates in order: app in foreground, daily limit, spelling-bee
     * once-a-day rule, the running-event filter, and the wait for today's calendar notification.
     * It then picks name and channel, checks that the channel is enabled, builds a text or image
     * notification, posts it and records it. Returns false on any drop and true after posting.
     */
    private boolean sendNotif(String day, String notifName, int alarmNo, String title, int imageKeyRes, String qP, String desc, int type,
                          boolean alarmAfter, int dailyRewardLogin, int dayTypeValue)
    {
        Log.i("Sqflite", "handling Daily Notification: here o "+alarmNo);
        Log.d("Solitaire", "this is notif trigger 3 "+day+" "+notifName+" "+qP);

        // "calanderPrefs" holds whether today's calendar or daily notification has gone out; the
        // flag is reset and saved here when the stored date is not today.
        SharedPreferences notifPrefs = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
        boolean isCalanderNotifSent = notifPrefs.getBoolean("calander_sent", false);
        String dateSent = notifPrefs.getString("date_sent", "01/01/2000");

        // Spelling-bee prefs: a cycling counter used in the notification name and the date it last
        // went out.
        SharedPreferences spellingBeePrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        int sbNotifSentCounter = spellingBeePrefs.getInt("notif_sent",0);
        String notifShownDate = spellingBeePrefs.getString("date_sent","01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = calendar.getTime();
        String todaysDate = dateFormat.format(date);

        if (dateSent != null && !dateSent.equals(todaysDate)) {
            isCalanderNotifSent = false;
        }

        notifPrefs.edit().putString("date_sent", todaysDate).putBoolean("calander_sent", isCalanderNotifSent).apply();

        Log.i("Sqflite", "handling Daily Notification: here p "+alarmNo);

        // Outside test mode nothing is posted while the app is in the foreground; the drop is
        // tracked as app_open.
        if (!inTestMode && appLive && !appPaused) {
            Track.trackCounterNative("local", "not_sent", day, notifName, "app_open", textOrImage, "", "1", "");
            return false;
        }

        Log.i("Sqflite", "handling Daily Notification: here a " + alarmNo + " " + type);
        // With handleDailyNotif as the caller, type is 0, NOTIF_DAILY_BONUS or
        // NOTIF_EVENT_CONTINUE, so the daily flag is set only for the new-user daily bonus and the
        // calendar flag stays false.
        int[] daily_notifs_list = new int[]{NOTIF_DAILY_BONUS, NOTIF_SPINNER};
        boolean is_daily_notif_type = false;
        for(int t : daily_notifs_list) {
            if(type == t) {
                is_daily_notif_type = true;
                break;
            }
        }

        Log.i("Sqflite", "handling Daily Notification: here b " + alarmNo);
        boolean is_general_db_notif = false;
        if(type == NOTIF_DAILY_BONUS_CALENDAR ) {
            is_general_db_notif = true;
        }

        // Expire and over types bypass both the daily limit and the running-event filter.
        boolean is_morning_or_evening = false;
        if(type == NOTIF_EVENT_EXPIRE || type == NOTIF_EVENT_OVER){
            is_morning_or_evening = true;
        }

        // Test mode ignores the 3-per-day limit.
        if(!inTestMode && isDailyNotifLimitReached() && !is_morning_or_evening) {
            Track.trackCounterNative("local", "not_sent", day, notifName, "limit_reached", textOrImage, "", "1", "");
            return false;
        }

        int newSbNotifSentCounter = sbNotifSentCounter;
        // A spelling-bee notification goes out at most once per day. Its counter cycles 0 to 3: a
        // stored 3 becomes (3 + 1) % 4 = 0, and it is saved only after posting.
        if (type == NOTIF_SPELLING_BEE) {
            if (notifShownDate != null && notifShownDate.equals(todaysDate)) {
                return false;
            }
            newSbNotifSentCounter = (sbNotifSentCounter + 1) % 4;
        }
        Log.i("Sqflite", "handling Daily Notification: here c " + alarmNo);

        boolean is_event_type = false;
        // The filter applies only when d.a.a.a.g() and d.a.a.a.f() both return true and
        // eventEndTimeMs is nonzero and still ahead of the current time in milliseconds.
        if (d.a.a.a.g() && d.a.a.a.f()) {

            long eventEndTimeMs = d.a.a.a.b() * 1000L;
            if (eventEndTimeMs != 0L && Util.getCurrentTimestampMs() < eventEndTimeMs) {
                int[] event_lists_notif_types = new int[]{NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE, NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING};

                for (int t : event_lists_notif_types) {
                    if (type == t) {
                        is_event_type = true;
                        break;
                    }
                }

                boolean is_db_or_spelling_bee_type = false;
                // True when the DBC variant is 0 or the next daily reward day is 1.
                if (game.getDBCVariant() == 0 || game.getNextDailyRewardDay() == 1) {
                    is_db_or_spelling_bee_type = true;
                }

                // While an event is running only event, daily bonus and general calendar notifs go out
                if (!is_morning_or_evening && !is_event_type && (!is_daily_notif_type || !is_db_or_spelling_bee_type || isCalanderNotifSent) && !is_general_db_notif) {
                    Track.trackCounterNative("local", "not_sent", day, notifName, "event_on", textOrImage, "", "1", "");
                    Log.d("Solitaire", "Event Notification:  notif limit: event running, not sending any other notifs");
                    return false;
                } else {
                    Log.d("Solitaire", "Event Notification: " + " proceeding as the condition is met " + is_morning_or_evening + " " + is_event_type + " " + is_daily_notif_type + " " + is_general_db_notif + " " + isCalanderNotifSent + " " + is_db_or_spelling_bee_type);
                }
            }
        }
        Log.i("Sqflite", "handling Daily Notification: here g " + alarmNo);
        // An event notification is held back until today's calendar or daily notification has gone
        // out. is_event_type is set only inside the event filter above, so outside that window
        // this check never blocks.
        if (is_event_type && !isCalanderNotifSent) {
            Log.d("Solitaire", "Event Notification: cancelling event notif on waiting for dbc notif");
            Track.trackCounterNative("local", "not_sent", day, notifName, "event_others", textOrImage, "", "1", "");
            return false;
        }

        // Posting a daily or calendar type marks today's calendar notification as sent, which
        // releases event notifications for the rest of the day.
        if (is_daily_notif_type || is_general_db_notif) {
            isCalanderNotifSent = true;
        }

        notifPrefs.edit().putString("date_sent", todaysDate).putBoolean("calander_sent", isCalanderNotifSent).apply();
        Intent intent = new Intent(context, AppActivity.class);
        // Single-top reuses an AppActivity already at the top of the stack instead of starting a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("from", "local");

        Log.i("Sqflite", "handling Daily Notification: here h " + alarmNo);

        // Provisional label; the builder chosen below sets the final value.
        textOrImage = "image";

        if (type == NOTIF_ORDINARY)
            textOrImage = "text";

        if (type == NOTIF_BOOSTER || type == NOTIF_STARTER)
            textOrImage = "text";

        // For calendar types dayType carries the reward login day, so it shows up in the "dayType"
        // extra and tracking.
        if (type == NOTIF_DAILY_BONUS_CALENDAR) {
            dayTypeValue = dailyRewardLogin;
        }

        String myNotifName;
        // The spelling-bee name ends in the stored counter plus one, so a stored 2 produces a name
        // ending in "3".
        if(type == NOTIF_SPELLING_BEE){
            sbNotifSentCounter++;
            myNotifName = notifName.concat(String.valueOf(sbNotifSentCounter));
        } else {
            myNotifName = notifName;
        }

        // Every alarm other than NOTIF_EVENT_CAN_OVERTAKE is first named "morning" on channel 1.
        // The listed types then override the name and channel: daily bonus becomes "evening" on
        // channel 1, calendar "dc" on channel 2, and so on, while can-overtake keeps its unlock or
        // tutorial key.
        channelId = Constants.NOTIFICATION_CHANNEL_1;
        if (alarmNo != NOTIF_EVENT_CAN_OVERTAKE) {
            myNotifName = "morning";
        }
        if (alarmNo == NOTIF_DAILY_BONUS) {
            myNotifName = "evening";
        } else if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR) {
            channelId = Constants.NOTIFICATION_CHANNEL_2;
            myNotifName = "dc";
        } else if (alarmNo == NOTIF_GENERAL_DAILY_BONUS_CALENDAR) {
            channelId = Constants.NOTIFICATION_CHANNEL_3;
            myNotifName = "powerup";
        } else if (alarmNo == NOTIF_EVENT_OVERTAKE) {
            channelId = Constants.NOTIFICATION_CHANNEL_4;
            myNotifName = "mystery_reward";
        } else if (alarmNo == NOTIF_EVENT_PODIUM) {
            channelId = Constants.NOTIFICATION_CHANNEL_5;
            myNotifName = "personalization";
        } else if (alarmNo == NOTIF_EVENT_CLOSE_PODIUM) {
            channelId = Constants.NOTIFICATION_CHANNEL_6;
            myNotifName = "quests";
        }
        Log.i("Sqflite", "handling Daily Notification: here l " + alarmNo);

        int dcImageVariant = 0;
        // From Android 8, a notification is dropped and tracked when notifications are off for the
        // app or the chosen channel's importance is NONE; otherwise the channel is counted as
        // active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            if (!notificationManager.areNotificationsEnabled()) {
                Track.trackCounterNative("local", Constants.GAME_BLOCKED, day,
                        "" + notificationManager.getNotificationChannel(channelId).getName(), "", "text", "", "", "");
                return false;
            }
            if (notificationManager.getNotificationChannel(channelId).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, day,
                        "" + notificationManager.getNotificationChannel(channelId).getName(), "", "text", "", "", "");
                return false;
            }
            Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, day,
                    "" + notificationManager.getNotificationChannel(channelId).getName(), "", "", "", "", "");
        }

        int imageNotifsVariant;
        // dcImageVariant is assigned only after both variants parse, so any parse failure leaves
        // both at 0 and selects text notifications.
        try {
            int calendarVariant = Integer.parseInt(Experiment.getChosenVariant(Constants.EXP_DAILY_CALENDAR_NEW));
            imageNotifsVariant = Integer.parseInt(Experiment.getChosenVariant(Constants.EXP_IMAGE_NOTIFS));
            dcImageVariant = calendarVariant;
        } catch (Exception e) {
            imageNotifsVariant = 0;
        }

        // && binds tighter than ||, so this reads: a calendar alarm with a nonzero calendar
        // variant, or any other alarm with a nonzero image variant.
        if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR && dcImageVariant != 0 || alarmNo != NOTIF_DAILY_BONUS_CALENDAR && imageNotifsVariant != 0) {
            textOrImage = "image";
        }

        String dayType;
        // Only positive values are sent, so the -1 and 0 used for streak and lapsed players both
        // become "".
        if (dayTypeValue > 0) {
            dayType = "" + dayTypeValue;
        } else {
            dayType = "";
        }

        // These extras ride on the tap intent to AppActivity, with the "local" source added
        // earlier.
        bundle.putString("day", day);
        bundle.putString("notifName", myNotifName);
        bundle.putString("alarmNo", "" + alarmNo);
        bundle.putString("textOrImage", textOrImage);
        bundle.putString("dayType", dayType);
        intent.putExtras(bundle);
        // Calendar notifications carry the "dailyChallenge" action on their tap intent.
        if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR) {
            intent.setAction("dailyChallenge");
        }

        lastNotifBundle = bundle;
        Log.i("Sqflite", "handling Daily Notification: here f "+alarmNo);
        Log.i("Solitaire", "Click tracking - on send:" + day + ":" + myNotifName + ":" + alarmNo + ":" + textOrImage+ ":" + type + ":" + dayType);

        // Using the seconds timestamp as request code gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
        // Two sends within the same second would share a code.
        int random = (int) Util.getCurrentTimestamp();

        //Create the intent thats shows the notification
        PendingIntent pIntent = PendingIntent.getActivity(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Util.setNotifsRecievedCount(Util.getNotifsRecievedCount() + 1);

        setNotifTriggered(type, context);
        Log.i("Sqflite", "handling Daily Notification: here q " + alarmNo);
        Notification notif ;
        Log.i("Solitaire", "insights: notifs: trigger " + desc + " " + qP);

        // Calendar alarms use the challenge image only when the calendar variant is nonzero. Other
        // alarms use image layouts only off the new-user build with a nonzero image variant;
        // everything else gets the text builder.
        if (alarmNo == NOTIF_DAILY_BONUS_CALENDAR) {
            if (dcImageVariant != 0) {
                Log.i("Sqflite", "handling Daily Notification: here c " + alarmNo);
                notif = getDailyChallengeImageNotif(pIntent, type, imageKeyRes);
            } else {
                notif = getNotif(pIntent, title, qP, desc, type, dailyRewardLogin);
            }
        } else if (game.getNewUserForSolverKeyBuild() != 1 && imageNotifsVariant != 0) {
            notif = getImageNotif(pIntent, type, imageKeyRes, alarmNo);
        } else {
            notif = getNotif(pIntent, title, qP, desc, type, dailyRewardLogin);
        }

        Log.i("Sqflite", "handling Daily Notification: here z " + notif);
        // The fixed id 10009 means each new notification replaces any earlier one from this code
        // that is still showing.
        notificationManager.notify(10009, notif);
        incDailyNotifSent();
        Log.i("Sqflite", "handling Daily Notification: here m "+notif);

        // The spelling-bee date and counter are saved only once the notification is posted, so
        // dropped attempts do not use up the day.
        if(type == NOTIF_SPELLING_BEE){
            spellingBeePrefs.edit().putString("date_sent", todaysDate).putInt("notif_sent", newSbNotifSentCounter).apply();
        }

        // Entries have the form day-name-timestamp and are joined with ":", for example
        // C3-morning-<seconds> appended after a ":" when the log is not empty.
        String notifLogStr;
        if (NotifsLog.getNotifsLogStr().length() == 0) {
            notifLogStr = day + "-" + myNotifName + "-" + Util.getCurrentTimestamp();
        } else {
            notifLogStr = ":" + day + "-" + myNotifName + "-" + Util.getCurrentTimestamp();
        }

        try {
            notifsLog.save(notifLogStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long curTimeStamp = Util.getCurrentTimestamp();

        // handleDailyNotif passes false, so every send from it stamps the last daily notification
        // time that wasSentRecently reads.
        if(!alarmAfter) {
            try {
                flags.setLastDailyNotif(curTimeStamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(is_event_type) {
            try {
                flags.setLastEventNotif(curTimeStamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Flags are saved once after both timestamps are set, so the daily and event stamps are
        // persisted together.
        flags.save("alarm");

        // Sent and trigger_notif are counted both in native tracking and in Mixpanel, and the
        // overall cap counter that onReceive checks is raised here.
        Track.trackCounterNative("local", "sent", day, myNotifName, ""+alarmNo, textOrImage, dayType, "1", "");
        Track.trackCounterNative("local", "trigger_notif", day, myNotifName, "", textOrImage, dayType, "1", "");
        Util.incrementOverallNotif("notification");
        MixpanelEvents.trackForNotifs("sent", day, myNotifName, game.getInstallTimeStamp(), user.getSyncId());
        MixpanelEvents.trackForNotifs("trigger_notif", day, myNotifName, game.getInstallTimeStamp(), user.getSyncId());
        Analytics.notifSentEventFor(day, "" + alarmNo, myNotifName, textOrImage);
        return true;
    }

    /**
     * Forwards only when the flag is set, so exceptions caught before the flag is set go to the
     * log only.
     */
    private void logCrashlyticsException(Exception e) {
        if(isCrashlyticsInitSuccessful) {
            Analytics.logException(e);
        }
    }

    private void handleAlarmAfter(int alarmNo) {
        Log.i("Solitaire", "Handling alarm after");
    }

    /**
     * All six channels use high importance. Creating a channel that already exists does not change
     * the importance the user has set, so repeating this on every alarm keeps user choices.
     */
    private void createNotificationChannel(){
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Creating a channel is necessary for android sdk version 26 or greater
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            List<NotificationChannel> notificationChannels = new ArrayList<>();

            NotificationChannel notificationChan1 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_1, Constants.NOTIFICATION_CHANNEL_1_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannels.add(notificationChan1);

            NotificationChannel notificationChan2 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_2, Constants.NOTIFICATION_CHANNEL_2_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannels.add(notificationChan2);

            NotificationChannel notificationChan3 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_3, Constants.NOTIFICATION_CHANNEL_3_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannels.add(notificationChan3);

            NotificationChannel notificationChan4 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_4, Constants.NOTIFICATION_CHANNEL_4_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannels.add(notificationChan4);

            NotificationChannel notificationChan5 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_5, Constants.NOTIFICATION_CHANNEL_5_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannels.add(notificationChan5);

            NotificationChannel notificationChan6 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_6, Constants.NOTIFICATION_CHANNEL_6_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannels.add(notificationChan6);

            notificationManager.createNotificationChannels(notificationChannels);
        }
    }

    /**
     * Reports whether the channel with the given id is enabled. From Android 8 an importance of
     * NONE is tracked as blocked, with tag and alarm type, and gives false; earlier versions have
     * no channels and give true.
     */
    private boolean checkIfNotificationChannelIsEnabled(String NOTIFICATION_CHANNEL_ID, String tag, String alarmTypeForTracking) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                // Notification channel is enabled
                return true;
            } else {
                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, tag, alarmTypeForTracking, "" + notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID).getName(), "", "", "1", "");

                // Channel is disabled
                return false;
            }
        } else {
            // Channels don't exist before Oreo
            return true;
        }
    }

    public enum ERRORS {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE
    }

    /**
     * index must be 0 to 2, the length of the three static arrays; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void putValuesInArrays(int index, int unlockTapValue, String type, boolean isUnlocked){
        unlockValues[index] = unlockTapValue;
        notifNames[index] = type;
        isPowerUnlock[index] = isUnlocked;
    }

    //For Online Event fetch
    public void handleEventNotif(final int alarmNo, String powerUpNotifType)
    {
        Log.d("Solitaire", "Event Notification: event alarm received");

        checkDailyBonusClaimedOrSent();

        SharedPreferences eventPrefs = context.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE);
        int limitReachedCount = eventPrefs.getInt("times_sent", -1);
        String dateSent = eventPrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = calendar.getTime();
        String todaysDate = dateFormat.format(date);

        // Both values are in seconds, so the gap below is compared with 10800. alarmNo 7 is exempt
        // from that gap.
        long lastEventNotifSent = flags.getLastEventNotif();
        long curTime = Util.getCurrentTimestamp();

        if (limitReachedCount >= 2 && dateSent != null && dateSent.equals(todaysDate)) {
            // return if this event already got sent with the limit
            Track.trackCounterNative("local", "not_sent", "", "", "event_notif_cap", textOrImage, "", "1", "");
            return;
        }

        if (curTime - lastEventNotifSent < 10800L && alarmNo != 7) {
            // return if last event notif sent is less than 3 hours ago
            Track.trackCounterNative("local", "not_sent", "", "", "event_time_cap", textOrImage, "", "1", "");
            return;
        }

        d.a.a.a.h();

        // Wait for the event data to refresh in the background before picking the notif
        Timer timer = new Timer();
        // Runs on the timer's thread after 50 seconds. Example: rank 15 with threshold 12 gives
        // NOTIF_EVENT_OVERTAKE; rank 8 with threshold 12 falls past the overtake and rank-above-10
        // checks to NOTIF_EVENT_CAN_OVERTAKE. A rank of 0 is tracked as not sent.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int rank = d.a.a.a.c();
                int closePodiumThreshold = d.a.a.a.d();
                if (rank == 0) {
                    Track.trackCounterNative("local", "not_sent", "", "", "event_others", textOrImage, "", "1", "");
                    return;
                }
                Log.d("Solitaire", "Event Notification: the new data on refresh in background is: " + rank + " " + closePodiumThreshold);
                context.getResources().getString(R.string.notif_title);
                // alarmNo 7 takes precedence over every rank check and always gives
                // NOTIF_EVENT_ENDING.
                if (alarmNo == 7) {
                    notifType = NOTIF_EVENT_ENDING;
                    context.getResources().getString(R.string.event_ending_text);
                } else if (rank <= 5) {
                    notifType = NOTIF_EVENT_PODIUM;
                    context.getResources().getString(R.string.event_podium_text);
                } else if (closePodiumThreshold <= 5) {
                    notifType = NOTIF_EVENT_CLOSE_PODIUM;
                    context.getResources().getString(R.string.event_close_podium_text);
                } else if (rank > closePodiumThreshold) {
                    notifType = NOTIF_EVENT_OVERTAKE;
                    context.getResources().getString(R.string.event_overtake_text);
                } else if (rank > 10) {
                    notifType = NOTIF_EVENT_CONTINUE;
                    context.getResources().getString(R.string.event_continue_text);
                } else {
                    notifType = NOTIF_EVENT_CAN_OVERTAKE;
                    context.getResources().getString(R.string.event_can_overtake_text);
                }

                isLapserNotif = false;
            }
        }, 50000L);
    }

    /**
     * Proceeds only when d.a.a.a.g() is true and d.a.a.a.e() is false; either failure is tracked
     * as event_others under event_expire, and otherwise notifType becomes NOTIF_EVENT_EXPIRE.
     */
    public void handleEventExpireNotif(int alarmNo, String powerUpNotifType){
        Log.i("Solitaire", "Handling Event Expire Notification");

        if(!d.a.a.a.g()) {
            Track.trackCounterNative("local", "not_sent", "", "event_expire", "event_others", textOrImage, "", "1", "");
            return;
        } else if(d.a.a.a.e() ) {
            Track.trackCounterNative("local", "not_sent", "", "event_expire", "event_others", textOrImage, "", "1", "");
            return;
        }
        context.getResources().getString(R.string.notif_title);
        context.getResources().getString(R.string.event_expire_text);
        notifType = NOTIF_EVENT_EXPIRE;
        isLapserNotif = false;
    }

    /**
     * Proceeds only when d.a.a.a.g() and d.a.a.a.f() are both true; otherwise the drop is tracked
     * under event_end, and otherwise notifType becomes NOTIF_EVENT_OVER.
     */
    public void handleEventEndNotif(int alarmNo, String powerUpNotifType){
        Log.i("Solitaire", "Handling Event End Notification");

        if(!d.a.a.a.g()) {
            Track.trackCounterNative("local", "not_sent", "", "event_end", "event_others", textOrImage, "", "1", "");
            return;
        } else if(!d.a.a.a.f() ) {
            Track.trackCounterNative("local", "not_sent", "", "event_end", "event_others", textOrImage, "", "1", "");
            return;
        }
        context.getResources().getString(R.string.notif_title);
        context.getResources().getString(R.string.event_over_text);
        notifType = NOTIF_EVENT_OVER;
        isLapserNotif = false;
    }

    /**
     * Before Lollipop this gives true, on Lollipop up to Android 6 false, and from Android 6 it
     * asks Settings.canDrawOverlays, falling back to the app-ops check by reflection if that
     * method is missing.
     */
    public static boolean canDrawOverlayViews(Context mContext)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.canDrawOverlays(mContext);
            } catch (NoSuchMethodError e) {
                return canDrawOverlaysUsingReflection(mContext);
            }
        } else return   false;

    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection for the calling uid and this
     * package; any exception, including a missing method, gives false.
     */
    public static boolean canDrawOverlaysUsingReflection(Context context) {
        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            // 24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            int mode = (int) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(),
                    context.getApplicationContext().getPackageName());
            return (AppOpsManager.MODE_ALLOWED == mode);

        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Text notification through commonNotif, with desc as its body; sets the tracking label to
     * text.
     */
    private Notification getNotif(PendingIntent pIntent, String key, String qP, String desc, int type, int dailyRewardLogin) {
        Notification notif;
        textOrImage = "text";
        notif = commonNotif(pIntent, key, desc, type);
        return notif;
    }

    /**
     * Builds an image notification from two custom layouts. Drawables are picked by alarmNo and
     * then by the text resource chosen in handleDailyNotif; unmatched keys keep the
     * daily-challenge clock set. The expanded view gets the left leaf and the collapsed view the
     * right leaf.
     */
    private Notification getImageNotif(PendingIntent pIntent, int type, int key, int alarmNo) {
        String title = "";
        RemoteViews bigView, contentView;
        Notification notif = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.notif_image_expanded);
        contentView = new RemoteViews(context.getPackageName(), R.layout.notif_image_collapsed);
        title = context.getResources().getString(R.string.image_notif_title);
        Log.i("Solitaire", "notifs: image notif trigger : " + alarmNo+ " "+ key);
        int bg = R.drawable.notif_dc_clock_0;
        int center = R.drawable.notif_dc_dialog_0;
        int left = R.drawable.notif_dc_leaf_left_0;
        int big_bg = 0;
        int right = R.drawable.notif_dc_leaf_right_0;
        if(alarmNo == NOTIF_EVENT_CAN_OVERTAKE) {
            switch (key) {
                case R.string.dc_unlock_text:
                    bg = R.drawable.notif_dc_unlock_bg;
                    center = R.drawable.notif_dc_unlock_centre;
                    left = R.drawable.notif_dc_unlock_leaf_left;
                    right = R.drawable.notif_dc_unlock_leaf_right;
                    break;
                case R.string.magic_unlock_text:
                    bg = R.drawable.notif_magic_unlock_bg;
                    center = R.drawable.notif_magic_unlock_centre;
                    left = R.drawable.notif_magic_unlock_leaf_left;
                    right = R.drawable.notif_magic_unlock_leaf_right;
                    break;
                case R.string.new_user_text:
                    bg = R.drawable.notif_new_user_bg;
                    center = R.drawable.notif_new_user_centre;
                    left = R.drawable.notif_new_user_leaf_left;
                    right = R.drawable.notif_new_user_leaf_right;
                    break;
                case R.string.shuffle_unlock_text:
                    bg = R.drawable.notif_shuffle_unlock_bg;
                    center = R.drawable.notif_shuffle_unlock_centre;
                    left = R.drawable.notif_shuffle_unlock_leaf_left;
                    right = R.drawable.notif_shuffle_unlock_leaf_right;
                    break;
                case R.string.tut_skipped_text:
                    bg = R.drawable.notif_tut_skipped_bg;
                    center = R.drawable.notif_tut_skipped_centre;
                    left = R.drawable.notif_tut_skipped_leaf_left;
                    right = R.drawable.notif_tut_skipped_leaf_right;
                    big_bg = R.drawable.notif_tut_skipped_bg_collapsed;
                    break;
                case R.string.tut_unfinished_text:
                    bg = R.drawable.notif_tut_unfinished_bg;
                    center = R.drawable.notif_tut_unfinished_centre;
                    left = R.drawable.notif_tut_unfinished_leaf_left;
                    right = R.drawable.notif_tut_unfinished_leaf_right;
                    break;
                default:
                    break;
            }
        }
        else if(alarmNo == NOTIF_GENERAL_DAILY_BONUS_CALENDAR) {
            switch (key) {
                case R.string.powerup_general_text:
                    bg = R.drawable.notif_powerup_general_bg;
                    center = R.drawable.notif_powerup_general_centre;
                    left = R.drawable.notif_powerup_general_leaf_left;
                    right = R.drawable.notif_powerup_general_leaf_right;
                    break;
                case R.string.powerup_magic_text:
                    bg = R.drawable.notif_powerup_magic_bg;
                    center = R.drawable.notif_powerup_magic_centre;
                    left = R.drawable.notif_powerup_magic_leaf_left;
                    right = R.drawable.notif_powerup_magic_leaf_right;
                    break;
                case R.string.powerup_super_text:
                    bg = R.drawable.notif_powerup_super_bg;
                    center = R.drawable.notif_powerup_super_centre;
                    left = R.drawable.notif_powerup_super_leaf_left;
                    right = R.drawable.notif_powerup_super_leaf_right;
                    break;
                default:
                    break;
            }
        } else if(alarmNo == NOTIF_EVENT_OVERTAKE) {
            bg = R.drawable.notif_mystery_bg;
            center = R.drawable.notif_mystery_centre;
            left = R.drawable.notif_mystery_leaf_left;
            right = R.drawable.notif_mystery_leaf_right;
            bigView.setImageViewResource(R.id.notif_badge, R.drawable.notif_mystery_badge);
            contentView.setImageViewResource(R.id.notif_badge, R.drawable.notif_mystery_badge);
        } else if(alarmNo == NOTIF_EVENT_CONTINUE) {
            switch (key) {
                case R.string.continue_text:
                    bg = R.drawable.notif_continue_bg;
                    center = R.drawable.notif_continue_centre;
                    left = R.drawable.notif_continue_leaf_left;
                    right = R.drawable.notif_continue_leaf_right;
                    break;
                case R.string.continue_lapsed_text:
                    bg = R.drawable.notif_continue_lapsed_bg;
                    center = R.drawable.notif_continue_lapsed_centre;
                    left = R.drawable.notif_continue_lapsed_leaf_left;
                    right = R.drawable.notif_continue_lapsed_leaf_right;
                    break;
                default:
                    break;
            }
        }
        else if(alarmNo == NOTIF_DAILY_BONUS) {
            switch (key) {
                case R.string.daily_bonus_text:
                    bg = R.drawable.notif_daily_bonus_bg;
                    center = R.drawable.notif_daily_bonus_centre;
                    left = R.drawable.notif_daily_bonus_leaf_left;
                    right = R.drawable.notif_daily_bonus_leaf_right;
                    break;
                case R.string.daily_bonus_lapsed_text:
                    bg = R.drawable.notif_daily_bonus_lapsed_bg;
                    center = R.drawable.notif_daily_bonus_lapsed_centre;
                    left = R.drawable.notif_daily_bonus_lapsed_leaf_left;
                    right = R.drawable.notif_daily_bonus_lapsed_leaf_right;
                    break;
                default:
                    break;
            }
        }

        // Only the skipped-tutorial case sets a separate collapsed background; every other case
        // shows bg in both views.
        if(big_bg == 0) big_bg = bg;
        bigView.setImageViewResource(R.id.image_right_rays , bg);
        bigView.setImageViewResource(R.id.backgroundNotif , center);
        bigView.setImageViewResource(R.id.image_left_leaf , left);

        contentView.setImageViewResource(R.id.image_right_rays , big_bg);
        contentView.setImageViewResource(R.id.backgroundNotif , center);
        contentView.setImageViewResource(R.id.image_right_leaf , right);

        Log.i("Sqflite","handling Daily Notification: here x " + alarmNo);
        notif = imageNotif(pIntent, title, bigView, contentView, type);

        return notif;
    }

    /**
     * Builds the calendar image notification. Its look depends on the weekday and on whether the
     * text is the lapsed 1 or lapsed 3 calendar text, which selects the alt drawables.
     */
    private Notification getDailyChallengeImageNotif(PendingIntent pIntent, int imageNotifType, int key) {

        String title = "";
        RemoteViews bigView, contentView;
        Notification notif = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.notif_image_expanded);
        contentView = new RemoteViews(context.getPackageName(), R.layout.notif_image_collapsed);
        title = context.getResources().getString(R.string.image_notif_title);
        boolean isStaranImage = key == R.string.calendar_lapsed_1_text || key == R.string.calendar_lapsed_3_text;

        Date dateNow = new Date();
        // Date.getDay returns 0 to 6 with 0 for Sunday. Sunday gives dayType 2, odd weekdays 1 and
        // other weekdays 0: Tuesday (2) gives 0, Wednesday (3) gives 1.
        int day = dateNow.getDay();
        int dayType = 0;
        if (day == 0) {
            dayType = 2;
        } else if (day % 2 == 1) {
            dayType = 1;
        }

        int clock;
        int dialog = R.drawable.notif_dc_dialog_2;
        int leaf;
        int bigLeaf;

        // The Sunday branch keeps the default dialog_2 drawable for both normal and alt images.
        if (dayType == 2) {
            if (!isStaranImage) {
                clock = R.drawable.notif_dc_clock_2;
                leaf = R.drawable.notif_dc_leaf_left_2;
                bigLeaf = R.drawable.notif_dc_leaf_right_2;
            } else {
                clock = R.drawable.notif_dc_clock_2_alt;
                leaf = R.drawable.notif_dc_leaf_left_2_alt;
                bigLeaf = R.drawable.notif_dc_leaf_right_2_alt;
            }
        } else if (dayType == 0) {
            if (!isStaranImage) {
                clock = R.drawable.notif_dc_clock_0;
                dialog = R.drawable.notif_dc_dialog_0;
                leaf = R.drawable.notif_dc_leaf_left_0;
                bigLeaf = R.drawable.notif_dc_leaf_right_0;
            } else {
                clock = R.drawable.notif_dc_clock_0_alt;
                dialog = R.drawable.notif_dc_dialog_0_alt;
                leaf = R.drawable.notif_dc_leaf_left_0_alt;
                bigLeaf = R.drawable.notif_dc_leaf_right_0_alt;
            }
        } else {
            if (!isStaranImage) {
                clock = R.drawable.notif_dc_clock_1;
                dialog = R.drawable.notif_dc_dialog_1;
                leaf = R.drawable.notif_dc_leaf_left_1;
                bigLeaf = R.drawable.notif_dc_leaf_right_1;
            } else {
                clock = R.drawable.notif_dc_clock_1_alt;
                dialog = R.drawable.notif_dc_dialog_1_alt;
                leaf = R.drawable.notif_dc_leaf_left_1_alt;
                bigLeaf = R.drawable.notif_dc_leaf_right_1_alt;
            }
        }

        bigView.setImageViewResource(R.id.image_right_rays , clock);
        bigView.setImageViewResource(R.id.backgroundNotif , dialog);
        bigView.setImageViewResource(R.id.image_left_leaf , leaf);

        contentView.setImageViewResource(R.id.image_right_rays , clock);
        contentView.setImageViewResource(R.id.backgroundNotif , dialog);
        contentView.setImageViewResource(R.id.image_right_leaf , bigLeaf);

        Log.i("Sqflite","handling Daily Notification: here v ");
        notif = imageNotif(pIntent, title, bigView, contentView, imageNotifType);

        return notif;
    }

    /**
     * The channel follows alarmNo, which receives the type here, so type 0 from the general path
     * lands on the channel that sendNotif checked.
     */
    private Notification commonNotif(PendingIntent pIntent, String key, String qP, int alarmNo) {
        Notification notif;

        // The builder starts on channel 1; from Android 8 the block below replaces it.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_large_icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_1);
        builder.setContentTitle(key);
        builder.setContentText(qP);
        builder.setContentIntent(pIntent);
        builder.setLargeIcon(bm);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(qP);
        builder.setStyle(bigTextStyle);
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(context, R.color.notif_accent));
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);

        // Booster and starter types go to channel 5 and the eight event types to channel 4; every
        // other type uses the channelId chosen in sendNotif.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (alarmNo == NOTIF_BOOSTER || alarmNo == NOTIF_STARTER) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_5);
            } else if (alarmNo == NOTIF_EVENT_PODIUM || alarmNo == NOTIF_EVENT_CLOSE_PODIUM || alarmNo == NOTIF_EVENT_OVERTAKE || alarmNo == NOTIF_EVENT_CONTINUE || alarmNo == NOTIF_EVENT_CAN_OVERTAKE || alarmNo == NOTIF_EVENT_ENDING || alarmNo == NOTIF_EVENT_OVER || alarmNo == NOTIF_EVENT_EXPIRE) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
            } else {
                builder.setChannelId(channelId);
            }

        }

        notif = builder.build();

        // Marks the send as text for the tracking done after posting.
        textOrImage = "text";
        return notif;
    }

    /**
     * Posted on the channel that sendNotif checked. The expanded view is set on the notification
     * after it is built.
     */
    private Notification imageNotif(PendingIntent pIntent, String key, RemoteViews bigViews, RemoteViews views, int alarmNo) {
        Notification notif = null;
        // Marks the send as image for the tracking done after posting.
        textOrImage = "image";
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_image_large_icon);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(key)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setLargeIcon(bm)
                .setSmallIcon(R.mipmap.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.notif_accent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        // The custom collapsed layout replaces the standard content; the title set above is still
        // passed to the builder.
        if (views != null) {
            builder.setContent(views);
        }
        notif = builder.build();

        if (bigViews != null) {
            notif.bigContentView = bigViews;
        }

        return notif;
    }

    /**
     * Manual test entry: builds a receiver outside any broadcast, takes the context from
     * Cocos2dxActivity and goes straight to handleDailyNotif, skipping onReceive's caps and
     * remapping. inTestMode stays true afterwards until the next onReceive resets it, and
     * testCurPlayer keeps its current value.
     */
    public static void testingNotif(int testNotifType, String powerUpNotifType, String key, int testDays, int consDays){
        Log.i("Solitaire", "handling Daily Notification: testing");
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.context = Cocos2dxActivity.getContext();
        inTestMode = true;
        AlarmReceiver.testDays = testDays;
        AlarmReceiver.consDays = consDays;
        // Channels must exist and notificationManager must be set before sendNotif posts through
        // it.
        receiver.createNotificationChannel();

        try {
            User.setContext(receiver.context);
            Game.setContext(receiver.context);
            Quests.setContext(receiver.context);
            Flags.setContext(receiver.context);
            Track.setContext(receiver.context);
            Util.setContext(receiver.context);
            Friends.setContext(receiver.context);
            NotifsLog.setContext(receiver.context);
            Experiment.setContext(receiver.context);
            MixpanelEvents.setContext(receiver.context);
            PSUtil.setContext(receiver.context);

            receiver.game = Game.get();
            receiver.flags = Flags.get();
            receiver.track = Track.get();
            receiver.notifsLog = NotifsLog.get();
            receiver.quests = Quests.get();
            receiver.user = User.get();
            Friends.get();
            Analytics.init(receiver.context);
            receiver.experiment = Experiment.get();
        } catch(Exception e) {
            Log.i("Solitaire", "Exception when attempting to init in alarm");
            Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
        }
        receiver.handleDailyNotif(testNotifType, powerUpNotifType ,key);
    }
}
