/*
 * Holds string constants only: experiment names, the ids and names of six notification channels,
 * and three names for game and channel states. Nothing here is computed; other code reads the
 * values.
 */
package in.mellavo;

/**
 * Experiment names, notification channels and the channel-state tracking names.
 */
public class Constants {
    /**
     * Experiment names, the same kind of name Experiment.getChosenVariant looks up in the stored
     * variants.
     */
    public static final String EXP_ECONOMY = "economy";
    public static final String EXP_MYSTERY_REWARD = "mystery_reward";
    public static final String EXP_REMOVING_SHUFFLE = "removing_shuffle";
    public static final String EXP_DAILY_CALENDAR_NEW = "daily_calendar_new";
    public static final String EXP_IMAGE_NOTIFS = "image_notifs";

    /**
     * Each channel id pairs with the _NAME constant of the same number: the id is the key and the
     * name is the label shown for it.
     */
    public static final String NOTIFICATION_CHANNEL_1 = "solitaire_channel_1";
    public static final String NOTIFICATION_CHANNEL_2 = "solitaire_channel_2";
    public static final String NOTIFICATION_CHANNEL_3 = "solitaire_channel_3";
    public static final String NOTIFICATION_CHANNEL_4 = "solitaire_channel_4";
    public static final String NOTIFICATION_CHANNEL_5 = "solitaire_channel_5";
    public static final String NOTIFICATION_CHANNEL_6 = "solitaire_channel_6";
    public static final String NOTIFICATION_CHANNEL_1_NAME = "Reminders";
    public static final String NOTIFICATION_CHANNEL_2_NAME = "Daily challenge";
    public static final String NOTIFICATION_CHANNEL_3_NAME = "Power-ups";
    public static final String NOTIFICATION_CHANNEL_4_NAME = "Mystery reward";
    public static final String NOTIFICATION_CHANNEL_5_NAME = "Personalisation";
    public static final String NOTIFICATION_CHANNEL_6_NAME = "Quests";

    /**
     * Names for whether the game's notifications or a single channel are blocked or active, used
     * as tracking names as the class comment says.
     */
    public static final String GAME_BLOCKED = "game_blocked";
    public static final String CHANNEL_BLOCKED = "channel_blocked";
    public static final String CHANNEL_ACTIVE = "channel_active";
}
