/*
 * Binds each Playlist in the given list to a playlist_custom_row item, filling in its name, up to
 * three entry titles and a "more" marker. Each entry is either a track or an album, and isTrack()
 * decides which object supplies its title and artwork path. The image1 tint with
 * HomeActivity.themeColor is applied on every bind, not once per holder.
 */
package app.playlist.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.images.ArtworkLoader;
import app.model.Playlist;
import app.model.PlaylistEntry;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.HomeActivity;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    List<Playlist> playlists;
    Context context;
    ArtworkLoader imageLoader;

    public PlaylistAdapter(List<Playlist> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
        imageLoader = new ArtworkLoader(context);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        // Applied again on each bind, so every shown row uses the themeColor in effect at bind
        // time.
        holder.firstImage.getDrawable().setColorFilter(HomeActivity.themeColor, PorterDuff.Mode.SRC_ATOP);

        Playlist playlist = playlists.get(position);
        List<PlaylistEntry> playlistEntryList = playlist.getEntries();
        holder.playlistNameView.setText(playlist.getName());
        // A playlist with three or more entries shows only the first three; for example, four
        // entries fill name1 to name3 and make the "more" marker visible, and the fourth entry is
        // not read.
        if(playlistEntryList.size()>=3){
            String[] strings = new String[3];
            for(int i=0;i<3;i++){
                // isTrack() chooses which track object supplies the title and the artwork path.
                // The other accessor is never read for that entry.
                if(playlistEntryList.get(i).isTrack()){
                    strings[i] = playlistEntryList.get(i).getTrack().getTitle();
                    imageLoader.load(playlistEntryList.get(i).getTrack().getPath(),holder.thumbnail);
                }else{
                    strings[i] = playlistEntryList.get(i).getAlbum().getTitle();
                    // Album entries put the album's title and path into the same name slot and the
                    // single thumbnail.
                    imageLoader.load(playlistEntryList.get(i).getAlbum().getPath(),holder.thumbnail);
                }
                holder.nameViews[i].setText(strings[i]);

            }
            holder.moreNameView.setVisibility(View.VISIBLE);
        }else {
            // With fewer than three entries, the name views past the last entry are emptied and the
            // "more" marker is hidden, so a recycled row keeps nothing of its last playlist.
            String[] strings = new String[playlistEntryList.size()];
            for (int i = 0; i < playlistEntryList.size(); i++) {
                if(playlistEntryList.get(i).isTrack()){
                    strings[i] = playlistEntryList.get(i).getTrack().getTitle();
                    imageLoader.load(playlistEntryList.get(i).getTrack().getPath(),holder.thumbnail);
                }else{
                    strings[i] = playlistEntryList.get(i).getAlbum().getTitle();
                    imageLoader.load(playlistEntryList.get(i).getAlbum().getPath(),holder.thumbnail);
                }
                holder.nameViews[i].setText(strings[i]);


            }
            // For two entries this clears only name3; for an empty playlist it clears all three
            // and loads no artwork.
            for (int i = playlistEntryList.size(); i < 3; i++) holder.nameViews[i].setText("");
            holder.moreNameView.setVisibility(View.GONE);
        }
    }


    @Override
    public PlaylistAdapter.PlaylistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_custom_row, viewGroup, false);
        return new PlaylistViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder{
        TextView playlistNameView,moreNameView;
        ImageView thumbnail;
        ImageView firstImage;
        /**
         * Three slots, mapped to name1, name2 and name3 in the constructor.
         */
        TextView[] nameViews = new TextView[3];
        public PlaylistViewHolder(View itemView) {
            super(itemView);
            // Only looked up here; the tint is applied in onBindViewHolder.
            firstImage = (ImageView)itemView.findViewById(R.id.image1);
            thumbnail = (ImageView)itemView.findViewById(R.id.image3);

            playlistNameView = (TextView) itemView.findViewById(R.id.playlist_name);
            nameViews[0] = (TextView) itemView.findViewById(R.id.name1);
            nameViews[1] = (TextView) itemView.findViewById(R.id.name2);
            nameViews[2] = (TextView) itemView.findViewById(R.id.name3);
            moreNameView = (TextView) itemView.findViewById(R.id.name5);
        }


    }
}
