/*
 * Binds each Folder in the given list to a row of the playlist_custom_row layout inside a
 * RecyclerView. onCreateViewHolder inflates a row and FolderViewHolder looks up its views once,
 * tinting the image1 drawable with HomeActivity.themeColor at that point. onBindViewHolder then
 * fills in the folder name, up to three track titles and the "more" marker from the folder's
 * tracks. The list is kept by reference, so the row count follows its current size.
 */
package app.folder.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.images.ArtworkLoader;
import app.model.Folder;
import app.model.LocalTrack;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.HomeActivity;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    List<Folder> folders;
    Context context;
    ArtworkLoader imageLoader;

    public FolderAdapter(List<Folder> folders, Context context) {
        this.folders = folders;
        this.context = context;
        // One loader per adapter, built from the constructor's context; every bind hands it track
        // paths with the row's thumbnail as the target.
        imageLoader = new ArtworkLoader(context);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        Folder folder = folders.get(position);
        List<LocalTrack> tracks = folder.getTracks();
        holder.playlistNameView.setText(folder.getName());
        // Rows show at most three titles: a folder with five tracks fills name1 to name3 from
        // tracks 0 to 2 and shows the "more" marker, and tracks 3 and 4 are not read.
        if(tracks.size()>=3){
            String[] strings = new String[3];
            for(int i=0;i<3;i++){

                strings[i] = tracks.get(i).getTitle();
                // All three loads target the same thumbnail view, one for each listed track path.
                imageLoader.load(tracks.get(i).getPath(),holder.thumbnail);
                holder.nameViews[i].setText(strings[i]);

            }
            holder.moreNameView.setVisibility(View.VISIBLE);
        }else {
            // With fewer than three tracks, the name views past the last track are emptied and the
            // "more" marker is hidden, so a recycled row keeps nothing of its last folder.
            String[] strings = new String[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                strings[i] = tracks.get(i).getTitle();
                imageLoader.load(tracks.get(i).getPath(),holder.thumbnail);
                holder.nameViews[i].setText(strings[i]);


            }
            // For one track, i runs from 1 to 2 and clears name2 and name3; for an empty folder it
            // clears all three, and no artwork load is made.
            for (int i = tracks.size(); i < 3; i++) holder.nameViews[i].setText("");
            holder.moreNameView.setVisibility(View.GONE);
        }
    }


    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_custom_row, viewGroup, false);
        return new FolderViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder{
        TextView playlistNameView,moreNameView;
        ImageView thumbnail;
        TextView[] nameViews = new TextView[3];
        public FolderViewHolder(View itemView) {
            super(itemView);

           ImageView imageView = (ImageView)itemView.findViewById(R.id.image1);
            // The tint is set once when the holder is created, so a reused row keeps the
            // themeColor that held at creation, not at bind time.
            imageView.getDrawable().setColorFilter(HomeActivity.themeColor, PorterDuff.Mode.SRC_ATOP);
            thumbnail = (ImageView)itemView.findViewById(R.id.image3);

            playlistNameView = (TextView) itemView.findViewById(R.id.playlist_name);
            nameViews[0] = (TextView) itemView.findViewById(R.id.name1);
            nameViews[1] = (TextView) itemView.findViewById(R.id.name2);
            nameViews[2] = (TextView) itemView.findViewById(R.id.name3);
            moreNameView = (TextView) itemView.findViewById(R.id.name5);
        }


    }
}
