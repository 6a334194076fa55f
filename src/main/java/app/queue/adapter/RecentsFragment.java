/*
 * Shows the shared recents list in a RecyclerView and turns taps on it into changes to the static
 * queue state held by HomeActivity. onAttach binds the host as RecentsListener. onViewCreated
 * wires the views, a banner ad, an analytics event and the list, and onResume scrolls back to the
 * top and pops the play-all button in. A tap either jumps to a matching queue entry or inserts the
 * entry into the queue and makes it current. The play-all button replaces the queue with every
 * recent entry and starts a random one, and a long press opens an options sheet for the entry.
 */
package app.queue.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.images.ArtworkLoader;
import app.model.Album;
import app.model.LocalTrack;
import app.model.PlaylistEntry;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.ActivityHelper;
import five.star.collection.music.player.folder.activities.EventBundles;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.dialogs.SongOptionsSheet;
import five.star.collection.music.player.folder.itemtouch.SwipeDragCallback;
import five.star.collection.music.player.folder.listeners.RecyclerItemClickListener;
import five.star.collection.music.player.folder.utils.DimensionUtils;

import java.util.Random;

public class RecentsFragment extends Fragment implements RecentsAdapter.DragStartListener, RecentsAdapter.DataChangeListener {

    RecyclerView recentsRecycler;
    LinearLayoutManager layoutManager;
    ItemTouchHelper touchHelper;
    RelativeLayout actionContainer;
    ImageView backButton;
    View bottomMargin;
    LinearLayout noRecentsContent;
    ImageView addToQueueButton;
    FloatingActionButton playAllButton;
    /**
     * Set in onAttach by casting the host. It stays null when the host does not implement
     * RecentsListener, and every tap handler below calls through it.
     */
    RecentsListener listener;
    ArtworkLoader imageLoader;
    public RecentsAdapter adapter;
    public RelativeLayout adsLayout;
    AdView adView;

    ActivityHelper activityHelper;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Callbacks the host activity provides. playQueueItem plays an existing queue index,
     * onItemQueued reports that an entry was made current (true for a track, false for an album),
     * and onAddAllToQueue handles the header add button.
     */
    public interface RecentsListener{
        void playQueueItem(int queueIndex);
        void onItemQueued(boolean isTrack);
        void onAddAllToQueue();
    }


    /**
     * Returns false when no network is active, otherwise whether the active one is connected or
     * connecting. It is used only to decide whether to request an ad, and it needs the fragment
     * attached because getActivity() is dereferenced.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The loader is created from the attaching context before the cast, so it exists even if
        // the cast fails. On ClassCastException the trace is printed and listener stays null.
        try {
            imageLoader = new ArtworkLoader(context);
            listener = (RecentsListener) context;

        }
        catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recents, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // layoutManager is created in onViewCreated, which the fragment lifecycle runs before
        // onResume, so it is set here. Each resume returns the list to its first row.
        layoutManager.scrollToPositionWithOffset(0, 0);

        Handler handler = new Handler();
        // After 500 ms the play-all button scales to full size over 300 ms with an overshoot, so
        // it bounces into view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAllButton.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .setInterpolator(new OvershootInterpolator());
            }
        }, 500);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        adsLayout=(RelativeLayout)view.findViewById(R.id.layout_adsview);
        adView=(AdView)view.findViewById(R.id.banner_adView);
        // An ad is requested only when a network is up. The listener is attached either way, and
        // every one of its callbacks does nothing.
        if (this.isNetworkAvailable()){
            AdRequest adRequest=new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        adView.setAdListener(new AdListener(){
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
        adsLayout.setBackgroundColor(HomeActivity.themeColor);
        activityHelper=new ActivityHelper(getActivity());
        firebaseAnalytics=FirebaseAnalytics.getInstance(this.getActivity());
        // Logs a SELECT_CONTENT event for this screen. Any exception from building the bundle or
        // logging is printed and ignored so view setup continues.
        try {
            Bundle itemBundle= EventBundles.createItemBundle("5", "RECENTS", "RECENTS_ACTIVITY");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, itemBundle);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } catch (Exception e){
            e.printStackTrace();
        }



        backButton = (ImageView) view.findViewById(R.id.recents_back_btn);
        addToQueueButton = (ImageView) view.findViewById(R.id.add_recents_to_queue_icon);
        actionContainer = (RelativeLayout) view.findViewById(R.id.recents_action_container);
        bottomMargin = view.findViewById(R.id.bottom_margin_layout);
        recentsRecycler = (RecyclerView) view.findViewById(R.id.view_recent_recycler);
        playAllButton = (FloatingActionButton) view.findViewById(R.id.play_all_fab_recent);
        noRecentsContent = (LinearLayout) view.findViewById(R.id.no_recents_content);

        actionContainer.setBackgroundColor(HomeActivity.themeColor);

        backButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        addToQueueButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)
            {
                listener.onAddAllToQueue();
            }
        });

        // The bottom spacer is collapsed while the queue is stopped and is 65 dp tall otherwise,
        // converted to pixels for the screen density.
        if(HomeActivity.queueStopped){
            bottomMargin.getLayoutParams().height = 0;
        } else {
            bottomMargin.getLayoutParams().height = DimensionUtils.dpToPx(65, getContext());
        }

        // The adapter gets the same list object that the tap handlers index into, so adapter
        // positions and HomeActivity.recents positions must stay aligned.
        adapter = new RecentsAdapter(HomeActivity.recents.getItems(), this, getContext());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recentsRecycler.setLayoutManager(layoutManager);
        recentsRecycler.setItemAnimator(new DefaultItemAnimator());
        recentsRecycler.setAdapter(adapter);

        recentsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(recentsRecycler) {
            @Override
            public boolean onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                PlaylistEntry selectedItem = HomeActivity.recents.getItems().get(position);

                //first we check that the track isn't in the queue and get the queue index if it is
                boolean entryIsNew = true;
                int entryIndexInQueue = 0;
                // Tracks match by file path and albums by title, and a track never matches an
                // album. The first match wins. For example, if queue entry 2 has the tapped
                // track's path, entryIndexInQueue is 2 and playback jumps there instead of adding
                // a duplicate.
                for(int i = 0; i < HomeActivity.queue.getItems().size(); i++){
                    PlaylistEntry queueEntry = HomeActivity.queue.getItems().get(i);
                    if(queueEntry.isTrack() && selectedItem.isTrack() &&
                            queueEntry.getTrack().getPath().equals(selectedItem.getTrack().getPath())){
                        entryIsNew = false;
                        entryIndexInQueue = i;
                        break;
                    } else if(!queueEntry.isTrack() && !selectedItem.isTrack() &&
                            queueEntry.getAlbum().getTitle().equals(selectedItem.getAlbum().getTitle())){
                        entryIsNew = false;
                        entryIndexInQueue = i;
                        break;
                    }
                }

                if(!entryIsNew){
                    //we know this is the index in the queue that corresponds to this track
                    listener.playQueueItem(entryIndexInQueue);
                } else if(selectedItem.isTrack()) {
                    LocalTrack recentTrack = selectedItem.getTrack();
                    // A new track is placed by one of four cases. An empty queue gets it at index
                    // 0. If the current entry is last, the track is appended and becomes current.
                    // If the queue is stopped, it is appended and queueIndex jumps to the end.
                    // Otherwise it goes right after the current entry: with size 5 and queueIndex
                    // 2, queueIndex becomes 3, the track is inserted at 3, and old entries 3 and 4
                    // shift to 4 and 5.
                    if(HomeActivity.queue.getItems().size() == 0){

                        HomeActivity.queueIndex = 0;
                        HomeActivity.queue.getItems().add(new PlaylistEntry(true, recentTrack, null));
                    } else if(HomeActivity.queueIndex == HomeActivity.queue.getItems().size()-1){
                        HomeActivity.queueIndex+= 1;
                        HomeActivity.queue.getItems().add(new PlaylistEntry(true, recentTrack, null));
                    } else if(HomeActivity.queueStopped){
                        HomeActivity.queueStopped = false;
                        // The size is read before the add, so it is the index the appended entry
                        // receives.
                        HomeActivity.queueIndex = HomeActivity.queue.getItems().size();
                        HomeActivity.queue.getItems().add(new PlaylistEntry(true, recentTrack, null));
                    } else{
                        HomeActivity.queueIndex+= 1;
                        HomeActivity.queue.getItems().add(HomeActivity.queueIndex, new PlaylistEntry(true, recentTrack, null));
                    }

                    // State is updated before onItemQueued, so when the host reacts it sees the
                    // new current track, unpaused and not stopped.
                    HomeActivity.currentTrack = recentTrack;
                    HomeActivity.currentIsTrack = true;
                    HomeActivity.isPaused = false;
                    HomeActivity.queueStopped = false;
                    listener.onItemQueued(true);
                } else{
                    Album recentAlbum = selectedItem.getAlbum();

                    // Albums follow the same four insertion cases as tracks, wrapped in a
                    // PlaylistEntry with no track.
                    if(HomeActivity.queue.getItems().size() == 0){
                        HomeActivity.queueIndex = 0;
                        HomeActivity.queue.getItems().add(new PlaylistEntry(false, null, recentAlbum));
                    } else if(HomeActivity.queueIndex == HomeActivity.queue.getItems().size()-1){
                        HomeActivity.queueIndex+= 1;
                        HomeActivity.queue.getItems().add(new PlaylistEntry(false, null, recentAlbum));
                    } else if(HomeActivity.queueStopped){
                        HomeActivity.queueStopped = false;
                        HomeActivity.queueIndex = HomeActivity.queue.getItems().size();
                        HomeActivity.queue.getItems().add(new PlaylistEntry(false, null, recentAlbum));
                    }  else{
                        HomeActivity.queueIndex+= 1;
                        HomeActivity.queue.getItems().add(HomeActivity.queueIndex, new PlaylistEntry(false, null, recentAlbum));
                    }

                    HomeActivity.currentAlbum = recentAlbum;
                    HomeActivity.currentIsTrack = false;
                    HomeActivity.isPaused = false;
                    HomeActivity.queueStopped = false;
                    listener.onItemQueued(false);
                }
                return true;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
                // Position -1 means the press was not over a bound row. Nothing opens, but the
                // long press is still consumed.
                if(position != -1){
                    PlaylistEntry longClickData = HomeActivity.recents.getItems().get(position);
                    SongOptionsSheet longClickDialog = new SongOptionsSheet();
                    longClickDialog.setPosition(position);
                    longClickDialog.setEntry(longClickData);
                    longClickDialog.setSource("Recents");
                    longClickDialog.show(getActivity().getSupportFragmentManager(), "general_bottom_sheet_dialog");
                }

                return true;
            }
        });

        // With no recents, the empty-state content is shown and play-all is hidden. INVISIBLE
        // keeps both views in the layout.
        if(HomeActivity.recents != null && HomeActivity.recents.getItems().size() > 0){
            noRecentsContent.setVisibility(View.INVISIBLE);
            playAllButton.setVisibility(View.VISIBLE);
        } else{
            noRecentsContent.setVisibility(View.VISIBLE);
            playAllButton.setVisibility(View.INVISIBLE);
        }

        playAllButton.setBackgroundTintList(ColorStateList.valueOf(HomeActivity.themeColor));
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is checked at click time, because with an empty queue Random.nextInt(0)
                // would throw.
                if(HomeActivity.recents.getItems().size()>0){
                    // The queue is emptied and refilled, in order, with the same entry objects
                    // from recents, then a random index from 0 to size-1 is played. For example, 4
                    // recents give queue indices 0 to 3, and nextInt(4) picks one of them.
                    HomeActivity.queue.getItems().clear();

                    for(int i = 0; i < HomeActivity.recents.getItems().size(); i++){
                        HomeActivity.queue.getItems().add(HomeActivity.recents.getItems().get(i));
                    }

                    Random rand = new Random();
                    listener.playQueueItem(rand.nextInt(HomeActivity.queue.getItems().size()));
                }
            }
        });

        // The callback is built on the adapter, so swipe and drag gestures on the list reach
        // RecentsAdapter.
        SwipeDragCallback swipeCallback = new SwipeDragCallback(adapter);
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(recentsRecycler);
    }


    /**
     * The adapter's data-change and drag-start callbacks do nothing in this fragment.
     */
    @Override
    public void refresh(){ }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) { }

}
