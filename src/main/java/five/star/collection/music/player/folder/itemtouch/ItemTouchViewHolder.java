/*
 * Row hooks called when a drag or swipe picks a row up and when it is released.
 */
package five.star.collection.music.player.folder.itemtouch;

public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
