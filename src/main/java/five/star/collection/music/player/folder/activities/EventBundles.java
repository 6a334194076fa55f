/*
 * Packs an item's id, name and content type into a new Bundle under three fixed keys; null
 * arguments are stored unchanged.
 */
package five.star.collection.music.player.folder.activities;

import android.os.Bundle;

public class EventBundles {

    public static Bundle createItemBundle(String itemId, String itemName, String contentType) {

        Bundle bundle = new Bundle();

        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);
        bundle.putString("content_type", contentType);

        return bundle;
    }
}
