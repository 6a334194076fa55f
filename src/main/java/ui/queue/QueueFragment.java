/*
 * Shows the playback queue as a reorderable list and routes taps and header buttons to the host
 * activity through QueueListener. onViewCreated requests a banner ad when online, logs an
 * analytics event, themes the header and save button, and builds a QueueAdapter over
 * HomeActivity's queue list. Drags start from a row's handle through onStartDrag and are carried
 * out by an ItemTouchHelper, which also handles swipes. refreshItem and refreshAll let the host
 * redraw rows after playback changes.
 */
package ui.queue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.ActivityHelper;
import five.star.collection.music.player.folder.activities.EventBundles;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.itemtouch.SwipeDragCallback;
import five.star.collection.music.player.folder.listeners.RecyclerItemClickListener;

/**
 * Acts as the adapter's DragStartListener and passes handle presses on to the ItemTouchHelper.
 */
public class QueueFragment extends Fragment implements QueueAdapter.DragStartListener{

    QueueAdapter adapter;

    RecyclerView queueRecycler;
    LinearLayoutManager manager;
    ItemTouchHelper touchHelper;
    /**
     * Set in onAttach. It is null when the host does not implement QueueListener, and the click
     * handlers call through it.
     */
    QueueListener listener;
    RelativeLayout actionContainer;
    ImageView backButton;
    TextView clearText;
    FloatingActionButton saveQueueButton;
    public RelativeLayout adsLayout;
    AdView adView;

    ActivityHelper activityHelper;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * onQueueItemClick receives the tapped row position, which equals the queue index because the
     * adapter wraps the queue list itself.
     */
    public interface QueueListener{
        void onQueueItemClick(int index);
        void clearQueue();
        void saveQueue();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // A failed cast prints the trace and leaves listener null.
            listener = (QueueListener) context;

        }
        catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_queue, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Each resume puts the current queue entry at the top of the list. manager is set because
        // onViewCreated runs before onResume.
        manager.scrollToPositionWithOffset(HomeActivity.queueIndex, 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        adsLayout=(RelativeLayout)view.findViewById(R.id.layout_adsview);
        adView=(AdView)view.findViewById(R.id.banner_adView);
        // An ad is requested only when a network is up, and its listener callbacks are empty.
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
        // Logs a SELECT_CONTENT event for this screen. Failures are printed and ignored so view
        // setup continues.
        try {
            Bundle itemBundle= EventBundles.createItemBundle("10", "QUEUE", "QUEUE_ACTIVITY");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, itemBundle);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } catch (Exception e){
            e.printStackTrace();
        }

        backButton = (ImageView) view.findViewById(R.id.queue_back_btn);
        actionContainer = (RelativeLayout) view.findViewById(R.id.queue_action_container);
        clearText = (TextView) view.findViewById(R.id.queue_clear_text);
        queueRecycler = (RecyclerView) view.findViewById(R.id.queueRecycler);
        saveQueueButton = (FloatingActionButton) view.findViewById(R.id.save_queue);

        actionContainer.setBackgroundColor(HomeActivity.themeColor);
        saveQueueButton.setBackgroundTintList(ColorStateList.valueOf(HomeActivity.themeColor));

        backButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        // Clearing is left to the host. The fragment does not notify the adapter itself;
        // refreshAll is available for that.
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clearQueue();
            }
        });

        // The adapter wraps HomeActivity.queue's own list, so reorders and swipe removals edit the
        // live queue.
        adapter = new QueueAdapter(HomeActivity.queue.getItems(), getContext(), this);
        manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        queueRecycler.setLayoutManager(manager);
        queueRecycler.setItemAnimator(new DefaultItemAnimator());
        queueRecycler.setAdapter(adapter);

        queueRecycler.addOnItemTouchListener(new RecyclerItemClickListener(queueRecycler) {
            @Override
            public boolean onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                listener.onQueueItemClick(position);
                return true;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            // A long press is consumed and does nothing.
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
                return true;
            }
        });

        saveQueueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.saveQueue();
            }
        });

        // The callback is built on the adapter, which implements ItemTouchAdapter's move and
        // dismiss methods.
        SwipeDragCallback swipeCallback = new SwipeDragCallback(adapter);
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(queueRecycler);

        Button buttonMeasureHeight = new Button(getContext());
        buttonMeasureHeight.setBackgroundColor(HomeActivity.themeColor);
        buttonMeasureHeight.setTextColor(Color.WHITE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        //will be called when the handle for a drag is clicked. From this point the touchHelper handles the info
        touchHelper.startDrag(viewHolder);
    }

    /**
     * The null check allows calls before onViewCreated has built the adapter. Only one row is
     * rebound, for example to update its playing indicator.
     */
    public void refreshItem(int position){
        if(adapter != null){
            adapter.notifyItemChanged(position);
        }
    }
    /**
     * Returns true only for an active network that is connected or connecting, and false when none
     * is active. It needs the fragment attached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Rebinds every row for changes that span more than one item. Like refreshItem, it does
     * nothing before the adapter exists.
     */
    public void refreshAll(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
