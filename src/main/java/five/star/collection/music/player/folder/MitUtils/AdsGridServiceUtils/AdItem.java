/*
 * Holds one ad's name, package name and icon URL, each starting as an empty string. It also keeps
 * a static, process-wide ad list that setAds and getAds swap and return.
 */
package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdItem {
    public static ArrayList<AdItem> ads = new ArrayList<AdItem>();
    String name = "";
    String packageName = "";
    String iconUrl = "";

    public static void setAds(ArrayList<AdItem> ads) {
        // Replaces the reference only, so later changes to the caller's list show through getAds.
        AdItem.ads = ads;
    }

    public static ArrayList<AdItem> getAds() {
        return ads;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


}
