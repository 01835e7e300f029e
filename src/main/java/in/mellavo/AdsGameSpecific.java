/*
 * Gives the shared banner code the frame the banner is added to, its position and its AdMob unit
 * id, all read from the activity PSUtil currently holds.
 */
package in.mellavo;

import android.view.ViewGroup;

import in.mellavo.common.PSUtil;

/**
 * Where and which AdMob banner this game shows.
 */
public class AdsGameSpecific {

    /**
     * The current activity's content frame; the banner's layout is added to it.
     */
    public static ViewGroup getFrameLayout() {
        return (ViewGroup) PSUtil.getCurrentActivity().findViewById(android.R.id.content);
    }

    /**
     * Always false, so the banner is placed at the bottom.
     */
    public static boolean getIsBannerAtTop() {
        return false;
    }

    public static String getAdmobBannerId() {
        return PSUtil.getCurrentActivity().getString(R.string.admob_banner_unit_id);
    }
}
