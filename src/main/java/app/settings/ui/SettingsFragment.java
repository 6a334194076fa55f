/*
 * Shows the settings screen: a banner ad, three links (other apps, privacy policy, rating) and a
 * theme-colour picker sheet. After onAttach stores the host HomeActivity, onViewCreated looks up
 * the views, loads the ad when a network is up, logs an analytics event and fills the colour grid
 * from ColorPalette. Tapping a grid cell calls applyThemeColor. That method saves the colour,
 * pushes it into static and instance state on HomeActivity and recolours this screen, the nav
 * icons and the status bar. The static HomeActivity.themeColor is the shared current colour, read
 * when the view is built and written on each pick.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.theme.ColorPalette;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.ActivityHelper;
import five.star.collection.music.player.folder.activities.AppConstants;
import five.star.collection.music.player.folder.activities.EventBundles;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.activities.PrefsUtils;
import five.star.collection.music.player.folder.utils.DimensionUtils;

import java.util.ArrayList;

/**
 * Is the click target for the back, close, theme-card and three link views. onClick switches on
 * view id to tell them apart.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the context, so the host must be a HomeActivity or attaching
     * throws ClassCastException.
     */
    HomeActivity homeActivity;
    ThemeListener themeListener;
    public RelativeLayout adsLayout;
    AdView adView;
    /**
     * Created in onViewCreated and read in onClick, so clicks rely on the view having been created
     * first.
     */
    ActivityHelper connectionChecker;

    GridView colorGrid;
    RelativeLayout themeCard;
    RelativeLayout actionContainer;
    LinearLayout colorPickerSheet;
    Animation fadeInAnimation, fadeOutAnimation;

    ImageView backButton, closeButton, themeColorImage;
    View bottomMarginLayout;
    RelativeLayout privacyPolicyLayout, rateUsLayout, moreAppsLayout;

    private FirebaseAnalytics analytics;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Only onThemeUpdated is called in this class, from applyThemeColor once the new colour has
     * been applied.
     */
    public interface ThemeListener {
        void onColorChosen(int color);

        void onThemeUpdated();
    }

    // Lowers each channel by 25, not below 0
    public int darkenColor(int color) {
        // Color.rgb gives an opaque colour, so any alpha in the input is dropped; for example (30,
        // 10, 200) becomes (5, 0, 175).
        return Color.rgb(Math.max(Color.red(color) - 25, 0), Math.max(Color.green(color) - 25, 0), Math.max(Color.blue(color) - 25, 0));
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check treats
        // as offline.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        homeActivity = (HomeActivity) context;

        try {
            // A host that does not implement ThemeListener only prints the stack trace, and
            // themeListener keeps its previous value.
            themeListener = (ThemeListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    //-----------click listener-----

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_moreapps_st:
                if (connectionChecker.canOpenLink()) {
                    try {
                        // Any failure to start the store link, including no app to handle it, is
                        // caught and printed so the tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.STORE_URL));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.layout_privacypolicy_st:
                if (connectionChecker.canOpenLink()) {
                    String url = getString(R.string.privacy_url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                break;

            // Tries the store-app URI first. If no installed app handles the market scheme,
            // startActivity throws ActivityNotFoundException and the https page is opened instead.
            case R.id.layout_rateus_st:
                if (connectionChecker.canOpenLink()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=five.star.collection.music.player.folder"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/collection/details?id=five.star.collection.music.player.folder"));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.settings_back_btn:
                // The sheet is hidden after the back press so it is not left open if this
                // fragment's view is shown again.
                getActivity().onBackPressed();
                colorPickerSheet.setVisibility(View.GONE);
                break;
            case R.id.btn_close_cp:
                colorPickerSheet.setVisibility(View.GONE);
                break;
            case R.id.theme_card:
                // Toggles the picker: GONE becomes VISIBLE, and any other state, including
                // INVISIBLE, becomes GONE.
                if(colorPickerSheet.getVisibility()==View.GONE) {
                    colorPickerSheet.setVisibility(View.VISIBLE);
                }
                else{
                    colorPickerSheet.setVisibility(View.GONE);
                }
                break;

        }
    }


    // --------view creation------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adsLayout = (RelativeLayout) view.findViewById(R.id.layout_adsview);
        adView = (AdView) view.findViewById(R.id.banner_adView);
        // The ad request is built only when a network is up, while the listener below is attached
        // either way.
        if(isNetworkAvailable()){
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);}


        // Every callback is empty, so ad load, failure, open and close events cause no change to
        // this screen.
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

        // Uses the shared colour as it stands when the view is built, so a colour saved by an
        // earlier pick shows at once.
        adsLayout.setBackgroundColor(HomeActivity.themeColor);
        connectionChecker = new ActivityHelper(getActivity());

        // ------init firebase analytics------
        analytics = FirebaseAnalytics.getInstance(getActivity());
        try {
            // Logs a SELECT_CONTENT event for this screen. A failure while building or logging it
            // is printed and does not stop the rest of setup.
            Bundle item = EventBundles.createItemBundle("11", "SETTINGS",
                    "SETTINGS_ACTIVITY");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, item);
            analytics.setAnalyticsCollectionEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //-------colorpalettepicker-----
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);

        colorGrid = (GridView) view.findViewById(R.id.gridview_cp);
        colorPickerSheet = (LinearLayout) view.findViewById(R.id.layout_bottomsheet_colorpicker);
        backButton = (ImageView) view.findViewById(R.id.settings_back_btn);
        closeButton = (ImageView) view.findViewById(R.id.btn_close_cp);
        bottomMarginLayout = view.findViewById(R.id.bottom_margin_layout);
        themeCard = (RelativeLayout) view.findViewById(R.id.theme_card);
        themeColorImage = (ImageView) view.findViewById(R.id.theme_color_img);
        actionContainer = (RelativeLayout)view.findViewById(R.id.settings_action_container);



        // ----click listener------
        privacyPolicyLayout = (RelativeLayout) view.findViewById(R.id.layout_privacypolicy_st);
        moreAppsLayout = (RelativeLayout) view.findViewById(R.id.layout_moreapps_st);
        rateUsLayout = (RelativeLayout) view.findViewById(R.id.layout_rateus_st);

        // Listeners are set only after the findViewById lookups above, because onClick dispatches
        // on these views' ids.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        themeCard.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        moreAppsLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);






        // With an empty palette no adapter is set, and the grid shows nothing.
        if (ColorPalette.getColors().size() != 0) {
            ColorGridAdapter adapter = new ColorGridAdapter(getActivity(), ColorPalette.getColors());

            colorGrid.setAdapter(adapter);
        }


        // The bottom spacer is 0 px when HomeActivity.queueStopped is set, otherwise 65 dp
        // converted to pixels for this device.
        if(HomeActivity.queueStopped) {
            bottomMarginLayout.getLayoutParams().height = 0;
        }else{
            bottomMarginLayout.getLayoutParams().height = DimensionUtils.dpToPx(65, getContext());
        }

        themeColorImage.setBackgroundColor(HomeActivity.themeColor);

        actionContainer.setBackgroundColor(HomeActivity.themeColor);
    }


    //---------colorpalettepicker-----
    public class ColorGridAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        /**
         * Each entry must be a string Color.parseColor accepts, such as "#RRGGBB", because getView
         * parses it with no catch.
         */
        private ArrayList<String> colors;

        public ColorGridAdapter(Context context, ArrayList<String> colors) {
            this.colors = colors;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list holds plain strings.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled convertView is reused, so the image, filter and listener below are set on
            // every call to drop the previous cell's values.
            if (view == null)
                view = layoutInflater.inflate(R.layout.row_grid_color, null);

            ImageView img_color = (ImageView) view.findViewById(R.id.img_colorselection_row);
            img_color.setImageResource(R.drawable.img_color);

            // MULTIPLY tints the base drawable by the palette colour, so light parts of img_color
            // take the chosen hue.
            img_color.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colors.get(position)), PorterDuff.Mode.MULTIPLY));
            img_color.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // position is final and captured, so each cell
                                                 // applies the colour it was bound with at that
                                                 // moment.
                                                 applyThemeColor(colors.get(position));
                                             }
                                         }
            );

            return view;
        }
    }

    /**
     * Runs the steps in order inside one try. A failure such as a malformed colour string stops
     * the remaining steps, and those already done stay applied.
     */
    private void applyThemeColor(String color) {
        try {
            int themeColor = Color.parseColor(color);

            // Save preference
            PrefsUtils.setIntPref(PrefsUtils.KEY_THEME_COLOR, themeColor, getActivity());

            // theme color post from Settings
            HomeActivity.themeColorObserver.onThemeColorChanged(themeColor);

            homeActivity.headerLayout.setBackgroundColor(themeColor);

            // Updates the shared colour before this screen is recoloured, so the three lines below
            // read the new value.
            HomeActivity.themeColor = themeColor;

           adsLayout.setBackgroundColor(HomeActivity.themeColor);
            themeColorImage.setBackgroundColor(HomeActivity.themeColor);
            actionContainer.setBackgroundColor(HomeActivity.themeColor);

            HomeActivity.themeBackgroundView.setBackgroundColor(HomeActivity.themeColor);
            // SRC_ATOP tints each nav icon's drawable in place with the new colour.
            homeActivity.navIcon1.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            homeActivity.navIcon2.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            homeActivity.navIcon3.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            homeActivity.navIcon4.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

            // theme updates post
            themeListener.onThemeUpdated();

            // setStatusBarColor exists from API 21. FLAG_TRANSLUCENT_STATUS must be cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for the colour to show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = ((Activity) getContext()).getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Only the local copy is darkened, so the status bar is darker than the stored
                // colour. For example #3F51B5 (63, 81, 181) becomes (38, 56, 156).
                themeColor = darkenColor(themeColor);
                window.setStatusBarColor(themeColor);
            }

          // Closing the picker comes last, so it stays open when an earlier step throws.
          colorPickerSheet.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
