/*
 * Full-screen screen that shows grid ads from AdsLoader and opens the store page of a tapped
 * entry. onCreate creates the AdsLoader, which makes this activity its listener and may start a
 * request. onAdsLoaded then shows the grid and its text layout and fills the grid with a new
 * AdGridAdapter. A no-internet layout appears when offline, and the back button and privacy link
 * call finish and StoreUtils.
 */
package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import five.star.collection.music.player.folder.MitUtils.StoreUtils;
import five.star.collection.music.player.folder.MitUtils.UnderlineTextView;
import five.star.collection.music.player.folder.R;

public class TrendingAppActivity extends AppCompatActivity implements AdsLoader.AdsLoadListener {
    private GridView gridView;
    private Activity activity;
    RelativeLayout adsLayout;
    AdsLoader adsLoader;
    UnderlineTextView privacyText;

    @Override
    public void onAdsLoaded() {
        // gridAds is never null after AdsLoader's constructor. This runs on each listener call,
        // including the one for banner ads, and builds a new adapter each time.
        if (adsLoader.gridAds != null) {
            gridView.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.VISIBLE);
            // The adapter shares the loader's gridAds list, so positions in the grid match indices
            // in that list.
            AdGridAdapter adapter = new AdGridAdapter(activity, R.layout.ads_griditem, adsLoader.gridAds);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    // pos indexes the same gridAds list the adapter shows.
                    String packageName = adsLoader.gridAds.get(pos).getPackageName();
                    StoreUtils.openStorePage(activity, packageName);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_trendind_app);
        activity = this;

        // Created before the views are found. Its response arrives later on the main thread, after
        // onCreate has set gridView and adsLayout.
        adsLoader = new AdsLoader(activity);

        //Set Arrow and No Net Layout
        ImageView back_button = (ImageView) findViewById(R.id.btn_Adsback);
        RelativeLayout no_net_layout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        adsLayout = (RelativeLayout) findViewById(R.id.layout_adstext);
        gridView = (GridView) findViewById(R.id.ads_gridview);

        // Connectivity is checked once here. The layout does not update when the network changes.
        if (ConnectivityReceiver.isConnected())
            no_net_layout.setVisibility(View.GONE);
        else
            no_net_layout.setVisibility(View.VISIBLE);

        //back button
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        privacyText = (UnderlineTextView) findViewById(R.id.privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreUtils.openPrivacyPolicy(activity);
            }
        });

    }
}
