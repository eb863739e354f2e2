/*
 * Hosts a portrait, full-screen WebView that runs a local HTML page, and exposes a Manipulador to
 * that page's scripts as "androidInterface". onCreate builds the exit dialog, starts the Flurry
 * session, requests an interstitial and a banner ad, and wires the WebView. onStop ends the Flurry
 * session. The back key opens the exit dialog through Manipulador.exit(), and its Yes button
 * releases the audio and finishes the activity.
 */
package com.AldeLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class AldeLix extends Activity implements AdListener{
	
	
	private InterstitialAd interstitial;
	private AdView adView;
	public WebView webview;
	
	/**
	 * Package-visible so Manipulador can reach them: exit() reads builder, and the public webview
	 * receives its JavaScript callbacks.
	 */
	Manipulador androidInterface;
	AlertDialog.Builder builder;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		AppRater.app_launched(this);
		builder = new AlertDialog.Builder(this);
		

        // Built once and reused by every exit() call. With setCancelable(false), back or an
        // outside tap cannot dismiss it, so the user must choose Yes or No.
        builder.setMessage("You want to exit?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       
       					androidInterface.liberaRecursos();
                       
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
		
	    super.onCreate(savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   
	    // Must run before setContentView below, or Android throws because content has already been
	    // added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    							WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    super.onStart();
	   
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    setContentView(R.layout.main);
	    
	    
	    
	    
	    

        // Full-screen ad
        interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest();
        interstitial.loadAd(adRequest);
        // Once the interstitial loads, onReceiveAd is called on this activity and shows it.
        interstitial.setAdListener(this);
	    
	    
	    
	    
	    
	    webview = findViewById(R.id.webview);	    
	    
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.setBackgroundColor(Color.BLACK);
	    webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
	    
	    
	  
        // The bridge is registered before loadUrl so the page's scripts can call androidInterface
        // from their first run.
        androidInterface = new Manipulador (this);
        webview.addJavascriptInterface(androidInterface, "androidInterface");
        webview.loadUrl("file:///android_asset/trivialmu.htm");
        
       
        
        

  	    //metemos la publicidad.
  	    adView = this.findViewById(R.id.ad);        
  	    adView.loadAd(new AdRequest());
  	    
        
        
	}//onCreate
	
		
	/**
	 * Pairs with onStartSession in onCreate and closes the Flurry session each time the activity
	 * stops.
	 */
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public boolean onKeyDown (int keyCode,KeyEvent msg) {

       boolean returnValue = true;
       // Only the first back event counts (repeat count 0), so holding the key does not stack
       // dialogs. Back is not passed to super, so it opens the dialog instead of finishing
       // directly. Other keys get default handling.
       if ((keyCode == KeyEvent.KEYCODE_BACK) && msg.getRepeatCount() == 0)  {
            returnValue = false;
            androidInterface.exit();
       
       } else  {

           returnValue = super.onKeyDown (keyCode, msg);
       }

       return returnValue;
   }

	public void onDismissScreen(Ad arg0) {
		
	}

	public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
		
	}

	public void onLeaveApplication(Ad arg0) {
		
	}

	public void onPresentScreen(Ad arg0) {
		
	}

	public void onReceiveAd(Ad ad) {
		 // Only the interstitial from onCreate is shown; any other Ad passed here is ignored.
		 if (ad == interstitial) {
		        interstitial.show();
		    }
		
	}

	
}
