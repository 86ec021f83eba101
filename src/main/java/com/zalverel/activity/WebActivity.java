/*
 * Hosts a WebFragment for a URL and navigation type given in intent extras, under a toolbar whose
 * title and optional back/forward menu depend on other extras. onCreate reads the extras, sets up
 * the toolbar and adds the fragment only when the container is empty. When PianoClient is enabled,
 * it listens for a local "updated-oauth-state" broadcast and closes on it. With EXTRA_SHOW_HISTORY
 * set, onCreateOptionsMenu inflates the history menu and keeps it in historyMenu, and
 * changeHistoryMenu later tints and enables the items from the web view's history; both read
 * fragment.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ml.Montparnasse.R;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.WebFragment;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;

public class WebActivity extends BaseFragmentActivity
{
    private WebFragment fragment;
    private boolean isShowHistory;
    private Menu historyMenu;

    /**
     * Intent extra keys that callers use when starting this activity.
     */
    public static String EXTRA_TYPE = "EXTRA_TYPE";
    public static String EXTRA_TITLE = "EXTRA_TITLE";
    public static String EXTRA_URL = "EXTRA_URL";
    public static String EXTRA_SHOW_HISTORY = "EXTRA_SHOW_HISTORY";
    public static String EXTRA_HIDE_HEADER = "EXTRA_HIDE_HEADER";

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition( R.anim.left_to_right, android.R.anim.fade_out );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_type_link );

        // A missing title becomes "", and a missing type falls back to LINK.
        String title = getIntent().hasExtra( EXTRA_TITLE ) ? getIntent().getStringExtra( EXTRA_TITLE ) : "";
        String type = getIntent().hasExtra( EXTRA_TYPE ) ?
            getIntent().getStringExtra( EXTRA_TYPE ) :
            NavigationType.LINK.toString();

        String url = getIntent().getStringExtra( EXTRA_URL );
        // The back/forward menu is off unless the caller asks for it.
        isShowHistory = getIntent().getBooleanExtra( EXTRA_SHOW_HISTORY, false );
        setupActionBar( title );
        ToolbarUtils.changeStatusBarColor(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // After recreation the fragment manager has restored the earlier fragment.
        fragment = ( WebFragment ) getSupportFragmentManager().findFragmentById( R.id.fragment_container );
        // After recreation the restored fragment is reused; adding a new one would stack a second
        // fragment in the container.
        if ( fragment == null )
        {
            fragment = new WebFragment.Builder()
                .setUrl( url )
                .setType( NavigationType.fromString( type ) )
                .build();

            transaction.add( R.id.fragment_container, fragment );
            transaction.commit();
        }
        // The receiver is registered only when PianoClient is enabled; onDestroy unregisters it.
        if ( PianoClient.isEnabled() ) LocalBroadcastManager.getInstance( this ).registerReceiver( updatingOAuthState, new IntentFilter( "updated-oauth-state" ) );
    }

    private BroadcastReceiver updatingOAuthState = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Closes with the same exit animation as the back button.
            finish();
            overridePendingTransition( R.anim.left_to_right, android.R.anim.fade_out );
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( updatingOAuthState );
    }

    /**
     * Reads historyMenu, so with isShowHistory set it may run only after onCreateOptionsMenu has
     * stored the menu.
     */
    public void changeHistoryMenu()
    {
        if ( isShowHistory )
        {
            MenuItem back = historyMenu.findItem( R.id.action_back );
            MenuItem forward = historyMenu.findItem( R.id.action_forward );
            Drawable drawable_back = back.getIcon();
            // Gray icons go on a dark-text action bar, white icons otherwise.
            if ( SettingsUtils.isActionBarTextDark() )
            {
                DrawableCompat.setTint( drawable_back, Color.GRAY );
            }
            else
            {
                DrawableCompat.setTint( drawable_back, Color.WHITE );
            }
            // Full alpha 255 when back navigation is possible, otherwise 64, about a quarter
            // opacity, to show the item as disabled.
            drawable_back.setAlpha( fragment.getWebView().canGoBack() ? 255 : 64 );

            back.setEnabled( fragment.getWebView().canGoBack() );
            Drawable drawable_forward = forward.getIcon();

            if ( SettingsUtils.isActionBarTextDark() )
            {
                DrawableCompat.setTint( drawable_forward, Color.GRAY );
            }
            else
            {
                DrawableCompat.setTint( drawable_forward, Color.WHITE );
            }
            drawable_forward.setAlpha( fragment.getWebView().canGoForward() ? 255 : 64 );

            forward.setEnabled( fragment.getWebView().canGoForward() );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Every item, known or not, is reported as handled, so the superclass never sees a
        // selection.
        switch ( item.getItemId() )
        {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.action_back:
            // The null checks guard against a fragment whose web view does not exist.
            if ( fragment.getWebView() != null ) fragment.getWebView().goBack();
            break;
        case R.id.action_forward:
            if ( fragment.getWebView() != null ) fragment.getWebView().goForward();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Without the history extra no menu is inflated, though true is still returned.
        if ( isShowHistory )
        {
            historyMenu = menu;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate( R.menu.menu_browser, menu );

            MenuItem back = menu.findItem( R.id.action_back );
            MenuItem forward = menu.findItem( R.id.action_forward );
            Drawable drawable_back = back.getIcon();
            if ( SettingsUtils.isActionBarTextDark() )
            {
                DrawableCompat.setTint( drawable_back, Color.GRAY );
            }
            else
            {
                DrawableCompat.setTint( drawable_back, Color.WHITE );
            }
            // Sets the initial tint, alpha and enabled state by the same rules as
            // changeHistoryMenu.
            drawable_back.setAlpha( fragment.getWebView().canGoBack() ? 255 : 64 );

            back.setEnabled( fragment.getWebView().canGoBack() );
            Drawable drawable_forward = forward.getIcon();

            if ( SettingsUtils.isActionBarTextDark() )
            {
                DrawableCompat.setTint( drawable_forward, Color.GRAY );
            }
            else
            {
                DrawableCompat.setTint( drawable_forward, Color.WHITE );
            }
            drawable_forward.setAlpha( fragment.getWebView().canGoForward() ? 255 : 64 );
            forward.setEnabled( fragment.getWebView().canGoForward() );
        }
        return true;
    }

    private void setupActionBar( String title )
    {
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        ActionBar actionBar = getSupportActionBar();
        // Guards against a missing action bar before changing its display options.
        if ( null != actionBar )
        {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setDisplayShowTitleEnabled( false );
        }
        ToolbarUtils.setBackgroundColor( this, toolbar );

        // The title appears only when the show_page_titles resource is true; a missing extra gives
        // "", which is still set.
        if ( getResources().getBoolean( R.bool.show_page_titles ) && title != null )
        {
            ToolbarUtils.setTitle( toolbar, title );
        }
    }
}
