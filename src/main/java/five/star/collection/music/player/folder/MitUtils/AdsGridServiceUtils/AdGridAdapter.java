/*
 * Binds a list of AdItem entries to grid cells, each showing a network-loaded icon and a name. A
 * cell is inflated once, stores a holder with its two child views in its tag, and is reused
 * afterwards. Icons load through the shared ImageLoader owned by AppController.
 */
package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;

import five.star.collection.music.player.folder.R;

import java.util.ArrayList;

public class AdGridAdapter extends ArrayAdapter<AdItem> {

    Context context;
    ArrayList<AdItem> items = new ArrayList<AdItem>();
    private int layoutResId;

    public AdGridAdapter(Context context, int layoutResourceId, ArrayList<AdItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;

        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        GridItemHolder holder = null;

        if (row == null) {
            // The context must be an Activity, because the cast here fails for any other Context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new GridItemHolder();
            holder.icon = (NetworkImageView) row.findViewById(R.id.appicon);
            holder.name = (TextView) row.findViewById(R.id.txt_grid_appname);
            // Selecting the name lets a marquee ellipsize, if the layout sets one, scroll without
            // focus.
            holder.name.setSelected(true);

            row.setTag(holder);
        } else {
            holder = (GridItemHolder) row.getTag();
        }

        // Reads from the same list given to the superclass, so position must be a valid index in
        // it.
        AdItem gridItem = items.get(position);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // A reused cell gets the new URL here, so its icon follows the item now at this position.
        holder.icon.setImageUrl(gridItem.getIconUrl(), imageLoader);
        holder.name.setText(gridItem.getName());

        return row;
    }

    private class GridItemHolder {
        NetworkImageView icon;
        TextView name;
    }

}
