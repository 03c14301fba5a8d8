/*
 * Shows the about screen, which closes when its menu view is clicked, and fills two banner areas
 * of the about layout: a Millennial Media view goes into the frame with id adFrameLayout, and an
 * AdMob view goes into the layout with id AdmainLayout and then requests an ad. setupViews and
 * both findViewById lookups must run after setContentView, because views can only be found once
 * the layout is inflated.
 */
package com.welvalia.SeDiffAsian1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class AboutActivity extends Activity implements View.OnClickListener { 
    /** Called when the activity is first created. */ 
	private MMAdView adMMView;
	private AdView adView;
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.about); 
        setupViews(); 
        
        // setup the ads.
        Hashtable<String, String> metaValues = new Hashtable<String, String>();        
        metaValues.put("age", "45");
        metaValues.put("zip", "90210");
        metaValues.put("income", "50000");
        metaValues.put("keywords", "images,photography");
        metaValues.put("height", "53");
        metaValues.put("width", "320");
        // The same table goes to the constructor here and again through setMetaValues on the next
        // line.
        adMMView = new MMAdView(this, "YOUR_MMEDIA_APID", "MMBannerAdTop", 30, metaValues);
        adMMView.setMetaValues(metaValues);
        adMMView.setId(1897808289);        
        FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.adFrameLayout);
        // The banner takes the full width of the frame and only the height its content needs.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        adFrameLayout.addView(adMMView, lp);
        adMMView.setListener(new AdListener());
        
        //==adMob==
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // Lookup the RelativeLayout with the id AdmainLayout
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.AdmainLayout);
        // Add the adView to it
        layout.addView(adView);
        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());
    } 
     
    public void setupViews() { 
        findViewById(R.id.about_menu).setOnClickListener(this); 
    } 
     
    /**
     * Only about_menu is registered with this listener, so any other id falls through the switch
     * and nothing happens.
     */
    public void onClick(View v) { 
        switch (v.getId()) { 
        case R.id.about_menu: 
            finish(); 
            break; 
        } 
    } 
}
