/*
 * Collects the names used by the ad service requests: DISPLAY_ADS is appended to the base URL,
 * PACKAGE_NAME and COUNTRY are form field keys, and CONTENT_TYPE_FORM is the request body type.
 */
package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

public class AdsConstants {
    public static final String DISPLAY_ADS = "display_ads";
    public static final String PACKAGE_NAME = "package_name";
    public static final String VERSION_CODE = "version_code";
    public static final String CHECK_VERSION_CODE = "check_version_code";
    public static final String FROM_PACKAGE_NAME = "from_package_name";
    public static final String TO_PACKAGE_NAME = "to_package_name";
    public static final String COUNTRY = "country";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";

}
