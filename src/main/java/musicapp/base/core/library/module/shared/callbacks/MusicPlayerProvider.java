/*
 * Gives callers the MusicPlayer bar without depending on the type of its host.
 */
package musicapp.base.core.library.module.shared.callbacks;

import five.star.collection.music.player.folder.ui.player.MusicPlayer;

public interface MusicPlayerProvider {

    MusicPlayer getMusicPlayer();
}
