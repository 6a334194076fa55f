/*
 * Callbacks an adapter implements so that drag moves and swipe dismissals reach its data.
 */
package five.star.collection.music.player.folder.itemtouch;

public interface ItemTouchAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
