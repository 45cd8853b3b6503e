/*
 * Loads the picture named by the launching intent's URI, rescales it against the screen size and
 * shows it in a CropImageView for the user to crop. onCreate must call setContentView and
 * initViews before resizeBitmap, because initViews finds the views and fills screenWidth and
 * screenHeight through loadScreenSize. The static sourceBitmap is the shared state: it holds the
 * loaded image, then the scaled one, then the cropped one. Pressing Done stores the crop there,
 * starts AdjustEffectsActivityCenter and finishes this screen. An ad is requested unless the
 * "isAdsDisabled" preference is true.
 */
package com.dorvinia.pipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvinia.crop.CropImageView;

import java.io.IOException;

import app.pip.util.BitmapHelper;

public class CropActivity  extends Activity implements OnClickListener {

	CropImageView cropView;
	/**
	 * Static, so its value outlives this activity and is the same for every instance of it.
	 */
	static Bitmap sourceBitmap;
	Button doneButton,backButton;
	/**
	 * bitmapWidth and bitmapHeight hold the target size worked out in resizeBitmap, and
	 * aspectRatio is width over height.
	 */
	float bitmapWidth,bitmapHeight,screenWidth,screenHeight,aspectRatio;
	LayoutParams cropLayoutParams;
	AdView adView;
	SharedPreferences preferences;
	/**
	 * findViewById only works after setContentView has run.
	 */
	private void initViews() {
		cropLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cropLayoutParams.addRule( RelativeLayout.CENTER_IN_PARENT);
		loadScreenSize();
		cropView = (CropImageView) findViewById(R.id.cropimage);
		doneButton = (Button) findViewById(R.id.done_crop);		
		cropView.setOnClickListener(this);
		doneButton.setOnClickListener(this);		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no active network, which counts as
	    // offline.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	private void cropAndContinue(){				
		
		// The cropped image replaces the static bitmap before the next activity starts, and finish
		// removes this screen from the back stack.
		sourceBitmap = Bitmap.createBitmap(cropView.getCroppedImage());
		
		startActivity(new Intent(CropActivity.this,AdjustEffectsActivityCenter.class));			
		
		finish();
	}
	
	// Scales the loaded bitmap to the screen width (or screen height) keeping its aspect ratio.
	private void resizeBitmap() {
	   	bitmapWidth = sourceBitmap.getWidth();
    	bitmapHeight = sourceBitmap.getHeight(); 	
    	aspectRatio = bitmapWidth / bitmapHeight;
    	float aspectRatio1 = bitmapHeight / bitmapWidth;
    	
    	// Example: a 720x1280 bitmap on a 1080x1920 screen becomes 1080 wide and 1080*1280/720 =
    	// 1920 high.
    	if(bitmapWidth < screenWidth){
    		Log.e("11 wd="+bitmapWidth , "he="+bitmapHeight); 
    		bitmapWidth= screenWidth;
    		bitmapHeight= bitmapWidth *aspectRatio1;
        	
    	}else if(bitmapHeight < screenHeight) {
    		
    		// Reached only when the width is at least the screen width. Example: 1200x900 on
    		// 1080x1920 becomes 1920 high and 1920*1200/900 = 2560 wide.
    		bitmapHeight = screenHeight;
    		bitmapWidth= bitmapHeight * aspectRatio;    
    		Log.e("2 wd="+bitmapWidth , "he="+bitmapHeight);
    	}
    	else if((bitmapWidth == screenWidth) && (bitmapHeight == screenHeight)) {
    		
    		// An exact screen-size bitmap keeps its size.
    		Log.e("33 wd="+bitmapWidth , "he="+bitmapHeight);
    		bitmapWidth = screenWidth;
    		bitmapHeight = screenHeight; 
    		
    	}
    	
    	else{
    		// Both sides are at least the screen size here, so the width is fitted. For example,
    		// 2160x3840 becomes 1080x1920.
    		Log.e("44 wd="+bitmapWidth , "he="+bitmapHeight); 
    		bitmapWidth= screenWidth;
    		bitmapHeight= bitmapWidth *aspectRatio1;    		
    	}
    	
        
		// The int casts truncate fractional sizes.
		Bitmap	scaledBitmap = Bitmap.createBitmap((int)bitmapWidth,(int)bitmapHeight, Config.ARGB_8888);

        // Scaling about the origin (0,0) stretches the original so it fills the new bitmap from
        // its top-left corner.
        float scaleX = bitmapWidth / sourceBitmap.getWidth();
        float scaleY = bitmapHeight / sourceBitmap.getHeight();

        Matrix scaleMatrix = new Matrix();

        scaleMatrix.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(sourceBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		 sourceBitmap=scaledBitmap;
    
	}
	public void loadScreenSize(){
		 DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);	        
         screenWidth = metrics.widthPixels;
         screenHeight= metrics.heightPixels;

	}
	/**
	 * Only defers to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Clicks on the crop view itself are ignored.
			case R.id.cropimage:
				break;
			case R.id.done_crop:
				cropAndContinue();
				break;
			case R.id.back:
				finish();
				break;
			default:
				
				
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_crop);
			preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());	
			adView=(AdView)findViewById(R.id.adView);
			// When ads are disabled, nothing is done here, and onResume hides the view.
			if(preferences.getBoolean("isAdsDisabled", false)==false)
			{	

					AdRequest adRequest = new AdRequest.Builder()
					.build();

			adView.loadAd(adRequest);
			// The ad is still requested, but its view is hidden while offline.
			if(isNetworkAvailable()==false){
				adView.setVisibility(View.GONE);	
			}

			}
			
			DisplayMetrics metrics = new DisplayMetrics();

			    getWindowManager().getDefaultDisplay()
			            .getMetrics(metrics);
			    // This is passed to BitmapHelper.loadBitmap together with the URI.
			    int deviceWidth = metrics.widthPixels;
			initViews();
		
			try {				
				Uri uri = getIntent().getData();				
				sourceBitmap = BitmapHelper.loadBitmap(uri, this, deviceWidth);
				// a file that is not a picture decodes to null
				if (sourceBitmap == null) throw new IOException("not a picture: " + uri);
				
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				// The return keeps resizeBitmap from running on a null bitmap.
				finish();
				return;
			}
			resizeBitmap();
        	cropView.setImageBitmap(sourceBitmap);			    
        	cropView.setLayoutParams(cropLayoutParams);	        	

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on every resume, so turning ads off while away hides the ad on return.
		if(preferences.getBoolean("isAdsDisabled", false))
		{	
			adView.setVisibility(View.GONE);			
		}
	}
	
}
