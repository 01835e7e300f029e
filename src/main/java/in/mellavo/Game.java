/*
 * Keeps one process-wide player-state object that mirrors a JSON record in Cocos2dx local storage
 * under the key "solitaire.json". Callers must call setContext before get; get creates the
 * instance on first use and re-runs load on every call, so the fields load reads reflect the
 * latest stored record. A static first-launch flag is set when the stored item is absent, reported
 * through Track by init and onPause, and cleared by onPause. The remaining methods are accessors
 * over the loaded fields, plus a day count since install and a per-key progress lookup.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Track;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Game {
    /**
     * Set to true only by load when the storage item is null, and set back to false by onPause.
     * init and onPause read it, so they report a first launch only after get has run load.
     */
    public static boolean isFirstLaunch = false;
    /**
     * Only tested for null: get throws until setContext has stored a non-null context.
     */
    private static Context context = null;
    /**
     * The single instance, created by the first successful get and reused by every later call.
     */
    private static Game game = null;

    private int cash = 0;
    private int lastLogin = 0;
    private int consecutiveLogins = 0;
    private boolean showAds = false;
    private String curCountry = "";
    private String nextCountry = "";
    private String curLevel = "";
    private int puzCompleted = 0;
    private int puzzleCount = 0;
    private boolean isPayer = false;
    private int subscriptionStatus = 0;
    private String ansWord = "";
    private int localLastSync = 0;
    private int appOpenVersion = 0;
    private int persistentNotifsVariant = 0;
    private int spinnerExpCheck = 0;
    private String hintWord = "";
    private int hintLetterIndex = 0;

    /**
     * The three booster or starter pack fields below keep -1 unless assigned, and
     * checkAndReturnValues returns them by key.
     */
    private int boosterOrStarterPackEndHour = -1;

    private int boosterOrStarterPackEndMinute = -1;

    private int boosterOrStarterPackDaysLeft = -1;
    private boolean shouldShowBoosterOrStarterNotif = false;

    private int isStarterOrBoosterActive = 0;

    /**
     * Both start at -1 and are returned by getNextdailyClaimTime and getNextDailyRewardDay.
     */
    private int nextDailyClaimTimestamp = -1,  nextDailyRewardDay = -1;

    private boolean shouldShowDailyBonusCalendarNotif = false;

    private int numSpinsAvailable = -1;

    private int newPurchaseFLow = 1;
    private int eventsVariant = 0;

    private int dbcVariant = 0;
    private boolean shouldShowSpellingBeeNotif = false;
    private long spellingBeePuzzleToPlay = 0;
    /**
     * Maps a key passed to getDcProgress to an object whose integer "p" is the progress. load
     * replaces it by parsing the string stored under "dcProgress".
     */
    private JSONObject dcProgress = new JSONObject();
    private JSONObject forceUpdateString = new JSONObject();
    private int countMagicRemaining = 0;
    private int countShuffleRemaining = 0;
    private boolean isSubscriber = false;
    private int isDailyChallengePopupShown = 0;
    private long installTimeStamp = 0;
    /**
     * These three defaults survive a load whenever the stored key is missing or null.
     */
    private int notifsThreshold = 3;
    private int notifsCap = 4;
    private int notifsCooldown = 4;
    private long timeStampForMagic = 0;
    private long timeStampForShuffle = 0;
    private int overallNotifCap = 3;
    private int lastPackagePurchase = 250;
    private String mysteryLastShownTime = "0";
    private int shouldPowerUpsRefill = 0;
    private int dbFirstSurfacingDay = 0;
    private int skipTutorial = 0;
    private int totalGamesPlayed = 0;
    private int superShuffleToUnlock = 0;
    private int dcToUnlock = 0;
    private int magicToUnlock = 0;
    private boolean isSuperShuffleUnlocked = false;
    private boolean isMagicPowerUnlocked = false;
    private boolean isDcUnlocked = false;
    private int totalGamesWon = 0;
    private int shuffleNum = 0;
    private int isAdsActive = 0;
    private int adsFreeExperiencePackage1Hours = 24;
    private int adsFreeExperiencePackage2Hours = 72;
    private int numberOfInterstitialAdsWatched = 0;
    private int playerCurrentDAUDay = 0;
    private int PFAFRDFFlutterSide = 0;
    private int purchaseByPackage = 0;
    private int newUserForSolverKeyBuild = 0;
    private int shouldTriggerOnboardingNotif = 0;
    private int shouldTriggerLevelUpNotif = 0;

    /**
     * Static, so it is shared by all callers, and it is returned by getLastNotifTimestamp.
     */
    private static String lastNotifTimestamp = "";

    //singleton
    private Game() {
    }

    /**
     * The exception is thrown before any instance exists, so calling order matters: setContext
     * first.
     */
    public static Game get() throws Exception {
        if (context == null)
            throw new Exception(
                    "Game context must be initialized before asking for game object.");
        if (game == null)
            game = new Game();
        // load runs on every get, not only the first. Its false result is ignored, so a failed or
        // partial load still returns the instance with whatever values it already holds.
        game.load();
        return game;
    }

    public static String getLastNotifTimestamp() {
        return lastNotifTimestamp;
    }

    /**
     * Sends the first_launch event with the current timestamp and OS version only while
     * isFirstLaunch is true. If init runs before any get, the flag has not been set yet and
     * nothing is sent.
     */
    public static void init() {
        if (Game.isFirstLaunch) {
            Track.trackCounterImmediate("first_launch", "start", "", "", "" + Util.getCurrentTimestamp(),
                    Util.getOsVersion(), "", "", "");
        }
    }

    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * Returns false when there is no stored data, it is not valid JSON, or a field can't be read,
     * and true otherwise. Only a null item sets isFirstLaunch; unparseable data leaves the flag as
     * it was.
     */
    private boolean load() {

        JSONObject origjson;
        try {
            // The whole state is one string item. A null item means nothing was ever saved, which
            // is the only case that marks a first launch.
            String data = Cocos2dxLocalStorage.getItem("solitaire.json");
            if (data == null) {
                Game.isFirstLaunch = true;
                return false;
            }
            // Text that is not a JSON object lands in the catch below and is logged as missing
            // data without touching isFirstLaunch.
            origjson = new JSONObject(data);
        } catch (Exception e) {
            Log.i("Solitaire", "No data for game yet.");
            return false;
        }
        // Any missing key or wrongly typed value below throws, and the catch stops loading
        // there. Fields read after that point keep their defaults or whatever an earlier load left
        // in them, and the method returns false.
        try {
            // These two reads have no isNull guard: if either key is absent, getString throws, and
            // no other field is loaded on this call.
            dcProgress = new JSONObject(origjson.getString("dcProgress"));
            forceUpdateString = new JSONObject(origjson.getString("forceUpdateString"));

            // isNull is true both for an absent key and for a JSON null, so in either case the
            // field keeps its current value rather than resetting.
            if(!origjson.isNull("lastLogin"))
                lastLogin = origjson.getInt("lastLogin");

            if(!origjson.isNull("consecutiveLogins"))
                consecutiveLogins = origjson.getInt("consecutiveLogins");

            if(!origjson.isNull("countMagicRemaining"))
                countMagicRemaining = origjson.getInt("countMagicRemaining");

            if(!origjson.isNull("countShuffleRemaining"))
                countShuffleRemaining = origjson.getInt("countShuffleRemaining");

            if(!origjson.isNull("isSubscriber"))
                isSubscriber = origjson.getBoolean("isSubscriber");

            if(!origjson.isNull("isDailyChallengePopupShown"))
                isDailyChallengePopupShown = origjson.getInt("isDailyChallengePopupShown");

            // The install time is read as a long; getCurrentDauDay treats it as seconds.
            if(!origjson.isNull("installTimeStamp"))
                installTimeStamp = origjson.getLong("installTimeStamp");

            if(!origjson.isNull("notifsThreshold"))
                notifsThreshold = origjson.getInt("notifsThreshold");

            if(!origjson.isNull("notifsCap"))
                notifsCap = origjson.getInt("notifsCap");

            if(!origjson.isNull("notifsCooldown"))
                notifsCooldown = origjson.getInt("notifsCooldown");

            if(!origjson.isNull("timeStampForMagic"))
                timeStampForMagic = origjson.getLong("timeStampForMagic");

            if(!origjson.isNull("timeStampForShuffle"))
                timeStampForShuffle = origjson.getLong("timeStampForShuffle");

            if(!origjson.isNull("overallNotifCap"))
                overallNotifCap = origjson.getInt("overallNotifCap");

            if(!origjson.isNull("lastPackagePurchase"))
                lastPackagePurchase = origjson.getInt("lastPackagePurchase");

            if(!origjson.isNull("mysteryLastShownTime"))
                mysteryLastShownTime = origjson.getString("mysteryLastShownTime");

            if(!origjson.isNull("shouldPowerUpsRefill"))
                shouldPowerUpsRefill = origjson.getInt("shouldPowerUpsRefill");

            if(!origjson.isNull("dbFirstSurfacingDay"))
                dbFirstSurfacingDay = origjson.getInt("dbFirstSurfacingDay");

            if(!origjson.isNull("skipTutorial"))
                skipTutorial = origjson.getInt("skipTutorial");

            if(!origjson.isNull("totalGamesPlayed"))
                totalGamesPlayed = origjson.getInt("totalGamesPlayed");

            if(!origjson.isNull("superShuffleToUnlock"))
                superShuffleToUnlock = origjson.getInt("superShuffleToUnlock");

            if(!origjson.isNull("dcToUnlock"))
                dcToUnlock = origjson.getInt("dcToUnlock");

            if(!origjson.isNull("magicToUnlock"))
                magicToUnlock = origjson.getInt("magicToUnlock");

            // Logs whether the key is null, then logs the stored value before assigning it.
            Log.i("Solitaire", "super shuffle unlock? java side 1 " + origjson.isNull("isSuperShuffleUnlocked"));
            if(!origjson.isNull("isSuperShuffleUnlocked")){
                Log.i("Solitaire", "super shuffle unlock? java side 2 " + origjson.getBoolean("isSuperShuffleUnlocked"));
                isSuperShuffleUnlocked = origjson.getBoolean("isSuperShuffleUnlocked");
            }

            if(!origjson.isNull("isMagicPowerUnlocked"))
                isMagicPowerUnlocked = origjson.getBoolean("isMagicPowerUnlocked");

            // Same logging pattern as the super shuffle flag, for the DC unlock flag.
            Log.i("Solitaire", "DC unlock? java side 1 " + origjson.isNull("isDcUnlocked"));
            if(!origjson.isNull("isDcUnlocked")){
                Log.i("Solitaire", "DC unlock? java side 2 " + origjson.getBoolean("isDcUnlocked"));
                isDcUnlocked = origjson.getBoolean("isDcUnlocked");
            }

            if(!origjson.isNull("totalGamesWon"))
                totalGamesWon = origjson.getInt("totalGamesWon");

            if(!origjson.isNull("shuffleNum"))
                shuffleNum = origjson.getInt("shuffleNum");

            if(!origjson.isNull("isAdsActive"))
                isAdsActive = origjson.getInt("isAdsActive");

            if(!origjson.isNull("adsFreeExperiencePackage1Hours"))
                adsFreeExperiencePackage1Hours = origjson.getInt("adsFreeExperiencePackage1Hours");

            if(!origjson.isNull("adsFreeExperiencePackage2Hours"))
                adsFreeExperiencePackage2Hours = origjson.getInt("adsFreeExperiencePackage2Hours");

            if(!origjson.isNull("numberOfInterstitialAdsWatched"))
                numberOfInterstitialAdsWatched = origjson.getInt("numberOfInterstitialAdsWatched");

            if(!origjson.isNull("playerCurrentDAUDay"))
                playerCurrentDAUDay = origjson.getInt("playerCurrentDAUDay");

            if(!origjson.isNull("PFAFRDFFlutterSide"))
                PFAFRDFFlutterSide = origjson.getInt("PFAFRDFFlutterSide");

            if(!origjson.isNull("purchaseByPackage"))
                purchaseByPackage = origjson.getInt("purchaseByPackage");

            if(!origjson.isNull("newUserForSolverKeyBuild"))
                newUserForSolverKeyBuild = origjson.getInt("newUserForSolverKeyBuild");

            if(!origjson.isNull("shouldTriggerOnboardingNotif"))
                shouldTriggerOnboardingNotif = origjson.getInt("shouldTriggerOnboardingNotif");

            if(!origjson.isNull("shouldTriggerLevelUpNotif"))
                shouldTriggerLevelUpNotif = origjson.getInt("shouldTriggerLevelUpNotif");

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Sends the minimize event only while isFirstLaunch is set, then clears the flag. Later pauses
     * send nothing, and so does a later init, until a load again finds no stored item.
     */
    public static void onPause() {
        if (Game.isFirstLaunch) {
            Track.trackCounterImmediate("minimize", "start", "", "", ""+Util.getCurrentTimestamp(),
                    Util.getOsVersion(), "", "", "");
        }
        Game.isFirstLaunch = false;
    }

    public static void setContext(Context context) {
        Game.context = context;
    }

    /**
     * Maps a key to one of the booster or starter pack fields. Any other key returns 0. Example:
     * "days_left" returns -1 while that field is unset, while "unknown" returns 0.
     */
    public int checkAndReturnValues(String invokingValue){
        int interimRetVal = 0;
        switch (invokingValue){
            case "end_hour": interimRetVal = boosterOrStarterPackEndHour; break;
            case "end_minute": interimRetVal = boosterOrStarterPackEndMinute; break;
            case "days_left": interimRetVal = boosterOrStarterPackDaysLeft; break;
            case "pack_active": interimRetVal = isStarterOrBoosterActive; break;
        }
        return interimRetVal;
    }

    public int getAdsFreeExperiencePackage1Hours(){
        return this.adsFreeExperiencePackage1Hours;
    }

    public int getAdsFreeExperiencePackage2Hours(){
        return this.adsFreeExperiencePackage2Hours;
    }

    public String getAnsWord() {
        return this.ansWord;
    }

    public int getAppOpenVersion() {
        return appOpenVersion;
    }

    public int getCash() {
        return this.cash;
    }

    public int getConsecutiveLogins() {
        return consecutiveLogins;
    }

    public int getCountMagicRemaining(){
        return this.countMagicRemaining;
    }

    public int getCountShuffleRemaining(){
        return this.countShuffleRemaining;
    }

    public String getCurCountry() {
        return this.curCountry;
    }

    /**
     * Returns the whole-day gap between the install day and today. It reads the install time
     * through the static instance, which is the same object get returns.
     */
    public long getCurrentDauDay(){
        long firstLaunchTimestamp = game.getInstallTimeStamp();
        // The stored value is multiplied by 1000, so it is taken as seconds. A value of 0 gives
        // the epoch in the device's local time zone.
        Date installD = new Date(firstLaunchTimestamp*1000);
        // Date months are 0-based and years are counted from 1900
        String installDateString = installD.getDate() + "-" + (installD.getMonth() + 1) + "-" + (installD.getYear() + 1900);
        // The result of Util.getTodaysDate must parse with the dd-MM-yyyy pattern. If it does not,
        // the catch leaves diff at 0.
        String todaysDate = Util.getTodaysDate();
        // Parsing a d-M-yyyy string back also accepts single-digit day and month, so both values
        // become local midnights that can be subtracted.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        long diff = 0;
        try {
            Date d1 = sdf.parse(installDateString);
            Date d2 = sdf.parse(todaysDate);
            // Rounded, so a daylight-saving hour between the midnights doesn't drop a day. If either
            // parse fails, diff stays 0.
            diff = Math.round(Math.abs(d1.getTime() - d2.getTime())/(24 * 60 * 60 * 1000.0));
        }catch (Exception ex){
        }
        return diff;
    }

    public int getDBCVariant() { return this.dbcVariant; }

    public int getDbFirstSurfacingDay() {
        return this.dbFirstSurfacingDay;
    }

    /**
     * Returns 0 when the key is absent. Example: with dcProgress {"k":{"p":3}}, getDcProgress("k")
     * returns 3 and getDcProgress("x") returns 0.
     */
    public int getDcProgress(String date) {
        int progress = 0;
        if (this.dcProgress.has(date)) {
            try {
                progress = (this.dcProgress.getJSONObject(date)).getInt("p");
            } catch (Exception ex) {
                Log.i("Solitaire", "No progress for date " + date);
            }
        }
        return progress;
    }

    public int getDcToUnlock(){
        return this.dcToUnlock;
    }

    public int getEventsVariant() {
        return eventsVariant;
    }

    /**
     * Returns the field itself, so changes made by the caller stay visible until the next load
     * replaces the object.
     */
    public JSONObject getForceUpdateString(){
        return this.forceUpdateString;
    }

    public long getInstallTimeStamp(){
        return this.installTimeStamp;
    }

    public int getIsAdsActive(){
        return this.isAdsActive;
    }

    public int getIsDailyChallengePopupShown(){
        return this.isDailyChallengePopupShown;
    }

    public boolean getIsDcUnlocked(){
        return this.isDcUnlocked;
    }

    /**
     * Reads the static flag through an instance, so it reflects the most recent load or onPause.
     */
    public boolean getIsFirstLaunch() {
        return Game.isFirstLaunch;
    }

    public boolean getIsMagicPowerUnlocked(){
        return this.isMagicPowerUnlocked;
    }

    public boolean getIsPayer() {
        return this.isPayer;
    }

    public int getIsStarterOrBoosterActive() {
        return isStarterOrBoosterActive;
    }

    /**
     * Logs the flag, then turns the boolean into the string "1" when true and "0" when false.
     */
    public String getIsSubscriber(){

        Log.i("Solitaire", "mopub log: is subscriber case check " + isSubscriber);
        String interimResponse = "0";
        if(isSubscriber){
            interimResponse = "1";
        }

        return interimResponse;
    }

    public boolean getIsSuperShuffleUnlocked(){
        return this.isSuperShuffleUnlocked;
    }

    public int getLastLogin() {
        return this.lastLogin;
    }

    public int getLastPackagePurchase(){
        return this.lastPackagePurchase;
    }

    public int getMagicToUnlock(){
        return this.magicToUnlock;
    }

    public String getMysteryLastShownTime(){
        return this.mysteryLastShownTime;
    }

    public int getNewUserForSolverKeyBuild(){
        return this.newUserForSolverKeyBuild;
    }

    public String getNextCountry() {
        return this.nextCountry;
    }

    public int getNextDailyRewardDay() {
        return this.nextDailyRewardDay;
    }

    public int getNextdailyClaimTime() {
        return this.nextDailyClaimTimestamp;
    }

    /**
     * Returns 0 on every call, without reading any field.
     */
    public int getNotifRevampExp() {
        return 0;
    }

    public int getNotifsCap(){
        return this.notifsCap;
    }

    public int getNotifsCooldown(){
        return this.notifsCooldown;
    }

    public int getNotifsThreshold(){
        return this.notifsThreshold;
    }

    public int getNumSpinsAvailable() {
        return numSpinsAvailable;
    }

    public int getNumberOfInterstitialAdsWatched(){
        return this.numberOfInterstitialAdsWatched;
    }

    /**
     * The int cap is widened to long.
     */
    public long getOverallNotifsCap(){
        return this.overallNotifCap;
    }

    public int getPFAFRDFFlutterSide(){
        return this.PFAFRDFFlutterSide;
    }
    public int getPersistentNotifsVariant() {
        return persistentNotifsVariant;
    }

    public int getPlayerCurrentDAUDay(){
        return this.playerCurrentDAUDay;
    }

    public int getPurchaseByPackage(){
        return this.purchaseByPackage;
    }

    public int getPuzCompleted() {
        return this.puzCompleted;
    }

    /**
     * Logs the value on each call before returning it.
     */
    public int getShouldPowerUpsRefill(){
        Log.i("Solitaire", "getShouldPowerUpsRefill xxx " + shouldPowerUpsRefill);
        return this.shouldPowerUpsRefill;
    }

    public boolean getShouldShowDailyBSpellingBeeNotif() {
        return shouldShowSpellingBeeNotif;
    }

    public int getShouldTriggerLevelUpNotif(){
        return this.shouldTriggerLevelUpNotif;
    }

    public int getShouldTriggerOnboardingNotif(){
        return this.shouldTriggerOnboardingNotif;
    }

    public int getShuffleNum(){
        return this.shuffleNum;
    }

    public int getSkipTutorial() {
        return this.skipTutorial;
    }

    public long getSpellingBeePuzzleToPlay() {
        return spellingBeePuzzleToPlay;
    }

    public int getSpinnerExpCheck() {
        return spinnerExpCheck;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public int getSuperShuffleToUnlock(){
        return this.superShuffleToUnlock;
    }

    public long getTimeStampForMagic(){
        return this.timeStampForMagic;
    }

    public long getTimeStampForShuffle(){
        return this.timeStampForShuffle;
    }

    public int getTotalGamesPlayed(){
        return this.totalGamesPlayed;
    }

    public int getTotalGamesWon(){
        return this.totalGamesWon;
    }

    /**
     * Returns puzzleCount, which load does not read, so it keeps its initializer of 0 unless the
     * field is set elsewhere.
     */
    public int getTotalPuzzles() {
        return puzzleCount;
    }

    /**
     * Returns an int flag that starts at 1, not a boolean.
     */
    public int isNewPurchaseFlowEnabled() {
        return newPurchaseFLow;
    }

    public boolean shouldShowBoosterOrStarterNotif(){
        return shouldShowBoosterOrStarterNotif;
    }

    /**
     * Starts false; load does not read it.
     */
    public boolean shouldShowDailyBonusCalendarNotif() {
        return shouldShowDailyBonusCalendarNotif;
    }
}
