/*
 * Shows a subscription screen whose texts, colors and logo come from SubscriptionSettings, and
 * handles purchases through a BillingManager. onCreate builds mBillingManager with this activity
 * as its listener and styles the views; onResume restarts the service connection and queries
 * purchases. Results reach onPurchasesUpdated, which stores order ids, picks a purchase id when
 * none is set, refreshes the button and closes the screen once a matching purchase exists. The
 * restore button builds a second BillingManager with its own listener, which also sets the
 * subscription status and returns RESULT_OK. updateSubscribeButton writes to mButtonTitle and
 * mButtonDescription, so it can run only after setupScreenAppearance has assigned them.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.ml.Montparnasse.R;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

import java.util.List;

public class SubscriptionActivity extends BaseFragmentActivity implements BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener
{
    /**
     * Created in onCreate and destroyed in onDestroy; the lifecycle methods check it for null
     * before use.
     */
    private BillingManager  mBillingManager;
    private SubscriptionSettings subscriptionSettings;
    /**
     * Assigned in setupScreenAppearance and rewritten by every updateSubscribeButton call.
     */
    private TextView mButtonTitle;
    private TextView mButtonDescription;
    /**
     * Corner radius in dp, turned into pixels by Utils.dpToPx; both the subscribe button and the
     * restore button use it.
     */
    private final int BORDER_RADIUS_IN_DP = 10;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_subscription );
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        getSupportActionBar().setTitle( "" );
        getSupportActionBar().setSubtitle( "" );
        subscriptionSettings = SubscriptionSettings.instance();

        // The activity is passed in every argument, since it implements both listener interfaces
        // this screen handles.
        mBillingManager = new BillingManager( this, this, this );
        // Must follow the subscriptionSettings assignment, because setupScreenAppearance reads
        // every text and color from it.
        setupScreenAppearance();
        ToolbarUtils.changeStatusBarColor( this );

    }

    @Override
    protected void onDestroy()
    {
        // Released before super.onDestroy so the billing connection does not outlive the activity.
        if ( mBillingManager != null ) mBillingManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if ( mBillingManager != null )
        {
            // Each resume restarts the service connection with a Runnable that queries purchases,
            // so the purchase list is read again whenever the screen returns to the foreground; no
            // second callback is given.
            mBillingManager.startServiceConnection( new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            mBillingManager.queryPurchases();
                                                        }
                                                    }, null
            );
            mBillingManager.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Forwards the pause to the billing manager, the counterpart of the onResume call above.
        if ( mBillingManager != null ) mBillingManager.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The slide-and-fade exit animation is used for every exit through back, including the
        // toolbar close icon.
        overridePendingTransition( R.anim.left_to_right, android.R.anim.fade_out );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();
        // The home item is the close icon set in setupScreenAppearance; it goes through
        // onBackPressed to get the same exit animation.
        if ( id == android.R.id.home )
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onPurchasesUpdated( List< Purchase > purchases )
    {
        // Saves order data from the purchases; updateSubscribeButton later checks that stored list
        // to decide whether to offer the trial.
        new MySharedPreferences( this ).setPreferencesSubscriptionOrderIdsFromPurchases( purchases );
        // Adopts the first purchase's SKU only when no purchase id is set yet; for example, an
        // empty id with purchases [A, B] becomes A's SKU. The size check keeps get(0) away from an
        // empty list.
        if ( AuthorizeFunctions.getPurchaseId().isEmpty() && purchases.size() > 0 )
        {
            AuthorizeFunctions.setPurchaseId( purchases.get( 0 ).getSku() );
        }

        // Starts from the stored status, and any purchase whose SKU equals the purchase id makes
        // it true; with an empty list the stored status alone decides.
        boolean isSubscribe = AuthorizeFunctions.isSubscribed();

        for ( Purchase p : purchases )
        {
            if ( p.getSku().equals( AuthorizeFunctions.getPurchaseId() ) )
            {
                isSubscribe = true;
            }
        }
        // Runs before a possible finish because the stored order ids may have just changed which
        // button text applies.
        updateSubscribeButton();
        if ( isSubscribe )
        {
            // On success the screen closes with a toast but sets no result, unlike the restore
            // path.
            Toast.makeText( getApplicationContext(), R.string.successfully_subscribed_msg, Toast.LENGTH_LONG ).show();
            finish();
        }
    }

    @Override
    public void onServiceConnected()
    {
        // Queries purchases whenever the billing service reports a connection; the results arrive
        // in onPurchasesUpdated.
        mBillingManager.queryPurchases();
    }


    private void setupScreenAppearance()
    {
        String logo = subscriptionSettings.getLogoUrl();
        String title = subscriptionSettings.getTitle();
        String description = subscriptionSettings.getDescription();
        String smallDescription = subscriptionSettings.getSmallDescription();
        String backgroundColor = subscriptionSettings.getBackgroundColor();
        String buttonTextColor = subscriptionSettings.getButtonTextColor();
        String closeButtonColor = subscriptionSettings.getCloseButtonColor();
        String titleColor = subscriptionSettings.getCallToActionColor();
        String buttonColor = subscriptionSettings.getButtonBackgroundColor();
        String subheadingTextColor = subscriptionSettings.getSmallDescriptionColor();

        final View content = findViewById( android.R.id.content );
        // Each color string goes through Utils.safeParseColor with Color.BLACK as the second
        // argument.
        content.setBackgroundColor( Utils.safeParseColor( backgroundColor, Color.BLACK ) );

        final TextView textView = findViewById( R.id.title );
        TextView textViewDescription = findViewById( R.id.description );
        textView.setText( title );
        textViewDescription.setText( description );
        textView.setTextColor( Utils.safeParseColor( titleColor, Color.BLACK ) );
        // The description takes the call-to-action color, the same as the title.
        textViewDescription.setTextColor( Utils.safeParseColor( titleColor, Color.BLACK ) );

        final ImageView imageView = findViewById( R.id.logo );
        // Glide loads the logo URL into the image view asynchronously.
        Glide.with( getBaseContext() ).load( logo ).into( imageView );
        // Size the logo to fill the space between some_view and the title once laid out
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // The listener removes itself on the first callback, so the height is set
                        // once; otherwise every layout pass, including the one the new layout
                        // params trigger, would run it again.
                        content.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                        int[] location = new int[2];
                        findViewById( R.id.some_view ).getLocationOnScreen( location );
                        int y1 = location[ 1 ];
                        textView.getLocationOnScreen( location );
                        int y2 = location[ 1 ];

                        // Height is the title's screen Y minus some_view's screen Y; for example,
                        // some_view at 200 px and the title at 800 px give a 600 px logo.
                        // LinearLayout.LayoutParams requires the logo's parent to be a
                        // LinearLayout.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, y2 - y1 );
                        imageView.setLayoutParams( params );
                    }
                } );

        Drawable drawable = ContextCompat.getDrawable( this, R.drawable.ic_close_white_24dp );
        // mutate keeps the tint from reaching other drawables loaded from the same resource;
        // MULTIPLY on the white icon gives roughly the configured color.
        drawable.mutate().setColorFilter( Utils.safeParseColor( closeButtonColor, Color.BLACK ), PorterDuff.Mode.MULTIPLY );
        // Replaces the up arrow with the tinted close icon; taps reach onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator( drawable );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        LinearLayout subscribeButtonContainer = findViewById( R.id.button );
        mButtonTitle = subscribeButtonContainer.findViewById( R.id.button_title );
        mButtonDescription = subscribeButtonContainer.findViewById( R.id.button_description );
        // Runs right after the two text views are found, which it needs.
        updateSubscribeButton();
        GradientDrawable shape = new GradientDrawable();
        shape.setShape( GradientDrawable.RECTANGLE );
        // Builds the rounded background in code so the button color can come from the settings.
        shape.setCornerRadius( Utils.dpToPx( getBaseContext(), BORDER_RADIUS_IN_DP ) );
        shape.setColor( Utils.safeParseColor( buttonColor, Color.BLACK ) );
        subscribeButtonContainer.setBackground( shape );
        mButtonTitle.setTextColor( Utils.safeParseColor( buttonTextColor, Color.BLACK ) );
        mButtonDescription.setTextColor( Utils.safeParseColor( buttonTextColor, Color.BLACK ) );
        subscribeButtonContainer.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                // Starts a subscription purchase for the current purchase id; this activity is
                // mBillingManager's listener, so the outcome arrives in onPurchasesUpdated.
                mBillingManager.initiatePurchaseFlow( AuthorizeFunctions.getPurchaseId(), BillingClient.SkuType.SUBS );
            }
        } );

        TextView small = findViewById( R.id.small_description );
        small.setTextColor( Utils.safeParseColor( subheadingTextColor, Color.BLACK ) );
        small.setText( smallDescription );

        Button restore = findViewById( R.id.restore );
        // Restore uses the screen background as its fill with a white 1 dp border, so only its
        // outline shows.
        restore.setBackground( customDrawable(Utils.safeParseColor( backgroundColor, Color.BLACK ), Color.WHITE ) );
        restore.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    EventsTracker.getTracker().trackSubscribeClickAction("restore_purchase");
                    // Each tap builds a separate BillingManager with its own listener and null as
                    // the last argument; no method is called on it here, and the restore result
                    // arrives in the listener below.
                    BillingManager billingManager = new BillingManager( SubscriptionActivity.this, new BillingManager.BillingUpdatesListener(){
                        @Override
                        public void onPurchasesUpdated( List< Purchase > purchases )
                        {
                            new MySharedPreferences( SubscriptionActivity.this ).setPreferencesSubscriptionOrderIdsFromPurchases( purchases );
                            // Same match rule as onPurchasesUpdated, but without first adopting a
                            // purchase id.
                            boolean isSubscribe = AuthorizeFunctions.isSubscribed();
                            for ( Purchase p : purchases )
                            {
                                if ( p.getSku().equals( AuthorizeFunctions.getPurchaseId() ) )
                                    isSubscribe = true;
                            }
                            updateSubscribeButton();
                            if ( isSubscribe )
                            {
                                // On success, calls updatingLoadedPages, records the subscription,
                                // sets the purchase id to the first purchase's SKU and returns
                                // RESULT_OK with status "OK".
                                CommonFunctions.updatingLoadedPages();
                                AuthorizeFunctions.setSubscriptionStatus( true );
                                AuthorizeFunctions.setPurchaseId( purchases.get( 0 ).getSku() );
                                Toast.makeText( getApplicationContext(), R.string.successfully_subscribed_msg, Toast.LENGTH_LONG ).show();
                                Intent intent = new Intent();
                                intent.putExtra("status", "OK");
                                setResult( Activity.RESULT_OK, intent );
                                finish();
                            }
                            else
                            {
                                // A failed restore clears the stored subscription status and shows
                                // a failure toast.
                                AuthorizeFunctions.setSubscriptionStatus( false );
                                Toast.makeText( getApplicationContext(), R.string.subscription_restore_failed_msg, Toast.LENGTH_LONG ).show();
                            }
                        }

                        @Override
                        public void onBillingClientSetupFinished()
                        {

                        }
                    }, null
                    );

                }
            });
    }

    /**
     * Required by BillingUpdatesListener; setup completion needs no handling here.
     */
    @Override
    public void onBillingClientSetupFinished() {

    }

    private void updateSubscribeButton() {
        // Builds a fresh MySharedPreferences on each call, so the check sees the latest order ids
        // saved in onPurchasesUpdated.
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        String trialButtonTitle = subscriptionSettings.getTrialButtonTitle();
        String trialButtonDescription = subscriptionSettings.getTrialButtonDescription();
        String buttonTitle = subscriptionSettings.getButtonTitle();
        String buttonDescription = subscriptionSettings.getButtonDescription();
        // Offer the trial only if one is configured and this product was never ordered
        boolean showTrial = !trialButtonTitle.isEmpty() &&
                !mySharedPreferences.getPreferencesSubscriptionOrderIds().contains(AuthorizeFunctions.getPurchaseId());
        // For example, a trial title "Try free" and an empty order-id list show the trial title
        // and description; once the purchase id is stored, the regular texts show. An empty trial
        // title always gives the regular texts.
        String title = showTrial ? trialButtonTitle : buttonTitle;
        String description = showTrial ? trialButtonDescription : buttonDescription;
        mButtonTitle.setText(title);
        mButtonDescription.setText(description);
    }

    /**
     * Filled with fillColor, with a 1 dp border stroke in borderColor.
     */
    private GradientDrawable customDrawable(int fillColor, int borderColor)
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape( GradientDrawable.RECTANGLE );
        // Uses the same corner radius as the subscribe button so the two buttons match.
        shape.setCornerRadius( Utils.dpToPx( getBaseContext(), BORDER_RADIUS_IN_DP ) );
        shape.setColor( fillColor );
        // The stroke width of 1 dp is turned into pixels before use.
        shape.setStroke( Utils.dpToPx( getBaseContext(), 1 ), borderColor );
        return shape;
    }


}
