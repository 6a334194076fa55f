/*
 * Holds the app's package name, a store page address and two preference keys that SplashActivity
 * uses for update reminders.
 */
package five.star.collection.music.player.folder.activities;

public class AppConstants {
    public static final String PACKAGE_NAME = "five.star.collection.music.player.folder";

    public static String STORE_URL= "https://play.google.com/store/apps/developer?id=Example+Studio";

    public static final String KEY_DATE_FIRST_LAUNCH = "date_first_launch";

    public static final String KEY_REMIND_ME_LATER = "is_remind_me_later";
}
