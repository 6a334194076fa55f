/*
 * Shows the folders from HomeActivity.folderLibrary in a RecyclerView, with a themed header, a
 * back button, a banner ad and an empty-state message. onAttach prepares an artwork loader and
 * takes the host context as the FolderClickListener. onViewCreated finds the views, requests an ad
 * only when a network is up, logs an analytics event, sizes the bottom spacer and wires up the
 * adapter. A tap on a row passes its position to the host through onFolderClick, and onResume
 * scrolls the list back to the top.
 */
package app.folder.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.images.ArtworkLoader;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.ActivityHelper;
import five.star.collection.music.player.folder.activities.EventBundles;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.listeners.RecyclerItemClickListener;
import five.star.collection.music.player.folder.utils.DimensionUtils;

public class FolderFragment extends Fragment {
    RecyclerView recyclerView;
    FolderAdapter adapter;
    LinearLayoutManager layoutManager;

    RelativeLayout actionContainer;
    FolderClickListener listener;
    View bottomMarginLayout;
    ImageView backButton;

    TextView titleView;

    TextView noFoundView;
    ArtworkLoader imageLoader;
    ActivityHelper activityHelper;

    private FirebaseAnalytics mFirebaseAnalytics;


    AdView adView;
    public RelativeLayout adContainer;


    /**
     * Returns true only when an active network exists and is connected or connecting; a null from
     * getActiveNetworkInfo gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            imageLoader = new ArtworkLoader(context);
            imageLoader.type = "folder";
            // The loader is created before the cast, so it is set even when the host does not
            // implement FolderClickListener; in that case the exception is caught below and
            // listener stays unset.
            listener = (FolderClickListener) context;
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // layoutManager is created in onViewCreated, which runs before onResume, so each return to
        // this fragment starts the list at the first folder with no offset.
        layoutManager.scrollToPositionWithOffset(0,0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        adContainer = (RelativeLayout) view.findViewById(R.id.layout_adsview);

        adView = (AdView) view.findViewById(R.id.banner_adView); // Displayed ad bannerView
        // Without a network, no ad request is made; the listener below is attached either way, and
        // its callbacks do nothing.
        if (isNetworkAvailable()){
            AdRequest adRequest = new AdRequest.Builder().build();  // for ad request
            adView.loadAd(adRequest);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        adContainer.setBackgroundColor(HomeActivity.themeColor);

        activityHelper = new ActivityHelper(getActivity());

        backButton = (ImageView) view.findViewById(R.id.all_folder_back_btn);
        noFoundView = (TextView) view.findViewById(R.id.txt_nofound_folder_fragment);

        actionContainer = (RelativeLayout) view.findViewById(R.id.all_folder_action_container);
        titleView = (TextView) view.findViewById(R.id.all_folder_fragment_title);
        bottomMarginLayout = view.findViewById(R.id.bottom_margin_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.all_folders_recycler);

        actionContainer.setBackgroundColor(HomeActivity.themeColor);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        try {
            // Logged on every view creation; any exception while building or sending the event is
            // printed and does not stop the setup that follows.
            Bundle bundle = EventBundles.createItemBundle("3","FOLDERS","FOLDERS_ACTIVITY");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The bottom spacer collapses to zero height when the queue is stopped and otherwise takes
        // 65 dp, converted to pixels for the current context.
        if(HomeActivity.queueStopped){
            bottomMarginLayout.getLayoutParams().height = 0;
        }else{
            bottomMarginLayout.getLayoutParams().height = DimensionUtils.dpToPx(65,getContext());
        }
        // The adapter keeps this list reference; the check below calls getFolders() again to
        // choose between the list and noFoundView.
        adapter = new FolderAdapter(HomeActivity.folderLibrary.getFolders(),getContext());

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // With zero folders the recycler is hidden and the not-found text is shown; any other
        // count reverses both.
        if(HomeActivity.folderLibrary.getFolders().size()==0){
            recyclerView.setVisibility(View.GONE);
            noFoundView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            noFoundView.setVisibility(View.GONE);
        }
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onItemClick(RecyclerView parent, View view, int position, long id) {
                // The clicked row's position is forwarded unchanged to the host; the touch is
                // reported as consumed.
                listener.onFolderClick(position);
                return true;
            }

            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
                // Long presses are consumed and do nothing.
                return true;
            }
        });


    }
    /**
     * Implemented by the hosting context, which onAttach casts to this type; pos is the clicked
     * row's position.
     */
    public interface FolderClickListener{
        public void onFolderClick(int pos);
    }

}
