/*
 * Shows a finished picture, passed as a file path in the "uri" extra, and offers sharing, rating,
 * a link to more apps and a premium purchase that removes the watermark and ads. Banner and
 * interstitial ads are set up only while the "isAdsDisabled" preference is false. A PremiumHelper
 * is set up in onCreate, receives every activity result and is disposed in onDestroy. When a
 * "Remove_Watermark" broadcast arrives and that preference is true, saveImage rewrites the file
 * from the bitmap the calling activity left in a static field. Its dismiss listener then registers
 * the file with the media store and reloads the preview.
 */
package com.dorvinia.pipcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.MoreAppAd;
import com.inhouse.adslibrary.MoreAppInterstitial;
import com.dorvinia.pipcamera.util.IabHelper;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImageActivity extends Activity implements View.OnClickListener {

	private ImageView previewImage;
	/**
	 * Holds the same "uri" extra as imageUri but is used as a plain file system path for writing
	 * and decoding, so callers must pass a path rather than a content URI.
	 */
	String filePath;
	/**
	 * sourceBitmap is read from a static field of AdjustEffectsActivityCenter or PipActivity,
	 * chosen by the "activity" extra, and stays null for any other caller; savedBitmap holds the
	 * file decoded again after a save.
	 */
	Bitmap savedBitmap,sourceBitmap;
	private Uri imageUri = null;
	RelativeLayout watermarkLayout;
	SharedPreferences preferences;
	AdView bannerAdView;
	InterstitialAd interstitialAd;
	TextView removeWatermarkButton;
	ImageView watermarkIndicator;
	Animation shakeAnimation;
	Typeface typeface;
	MoreAppAd moreAppAdView;
	PremiumHelper premiumHelper;
	// set by a failed write of saveImage
	boolean saveFailed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_image);
		
		preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		bannerAdView=(AdView) findViewById(R.id.adView);
		// interstitialAd is created only on this path, and each later use of it checks the same
		// preference first.
		if(!preferences.getBoolean("isAdsDisabled", false)){
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAdView.loadAd(adRequest);
			// The request is still sent while offline; the banner is only hidden so that it takes
			// no space.
			if(!isNetworkConnected())
			bannerAdView.setVisibility(View.GONE);
			
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			loadInterstitialAd();
		}
		

		moreAppAdView=(MoreAppAd) findViewById(R.id.moreAppAd);
 		// Reuses the app list cached by MoreAppInterstitial when there is one, otherwise fetches
 		// it for this package and developer name.
 		if(MoreAppInterstitial.isAppListCached()){
 			moreAppAdView.showCachedApps(getResources().getString(R.string.dev_name));
 		}
 		else{
 			moreAppAdView.loadApps(getPackageName(), getResources().getString(R.string.dev_name));
 		}					
 		MoreAppAd.headerView.setBackgroundColor(getResources().getColor(R.color.header_color));

		// Registered here and unregistered in onDestroy, so the receiver acts only while this
		// activity exists.
		registerReceiver(removeWatermarkReceiver, new IntentFilter("Remove_Watermark"));
		
		// handleActivityResult, launchPurchase and dispose below all depend on this object and on
		// setupBilling having been called.
		premiumHelper=new PremiumHelper(ShareImageActivity.this);
		premiumHelper.setupBilling();
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// dispose can throw while an asynchronous billing operation is still running; the
			// exception is only logged, so unregistering the receiver still happens.
			premiumHelper.dispose();
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
		unregisterReceiver(removeWatermarkReceiver);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result so that the purchase flow started by launchPurchase can complete.
		premiumHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Hides the banner when the preference became true after onCreate had already loaded and
		// shown it.
		if(preferences.getBoolean("isAdsDisabled", false))
			bannerAdView.setVisibility(View.GONE);
	}

	/**
	 * Returns false both when there is no active network (null NetworkInfo) and when it is not
	 * connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni != null && ni.isConnected());
	}
	
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Initialize all views
	 */
	public void initViews(){

		shakeAnimation=AnimationUtils.loadAnimation(this, R.anim.shake);
		previewImage = (ImageView) findViewById(R.id.image);
		watermarkLayout=(RelativeLayout) findViewById(R.id.lay_watermark);
		removeWatermarkButton=(TextView) findViewById(R.id.remove_watermark);
		// Uri.parse of a plain path such as "/sdcard/a.png" keeps that string as the URI path, so
		// imageUri.getPath() in shareImage gives the same path back.
		imageUri = Uri.parse(getIntent().getStringExtra("uri"));
		filePath=getIntent().getStringExtra("uri");

		// Only the first two comparisons set sourceBitmap; for "SavedHistory" it stays null while
		// the watermark and button panels are hidden.
		if(getIntent().getStringExtra("activity").equals("AdjustEffect")){
			sourceBitmap=AdjustEffectsActivityCenter.capturedBitmap;
		}

		if(getIntent().getStringExtra("activity").equals("PipActivity")){
			sourceBitmap=PipActivity.snapshotBitmap;
		}

		if(getIntent().getStringExtra("activity").equals("SavedHistory")){
			watermarkLayout.setVisibility(View.GONE);
			findViewById(R.id.lay_btn).setVisibility(View.GONE);
		}

		previewImage.setImageURI(imageUri);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_rate).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.remove_watermark).setOnClickListener(this);
		watermarkIndicator=(ImageView) findViewById(R.id.indicate_water);

		// The asset font is applied to the toolbar, the remove-watermark text and the MoreAppAd
		// header and list.
		typeface = Typeface.createFromAsset(getAssets(),"lanenar.ttf");

		((TextView) findViewById(R.id.txt_toolbar)).setTypeface(typeface);
		removeWatermarkButton.setTypeface(typeface);
		MoreAppAd.headerView.setTypeface(typeface);
		MoreAppAd.applyTypeface(typeface,1);

		watermarkIndicator.startAnimation(shakeAnimation);
		// With ads disabled both panels are hidden at once, the same state the broadcast receiver
		// sets.
		if(preferences.getBoolean("isAdsDisabled", false))
		{
			watermarkLayout.setVisibility(View.GONE);
			findViewById(R.id.lay_btn).setVisibility(View.GONE);
		}
	}

	/**
	 * Method to share image
	 */
	private void shareImage() {

		Intent share = new Intent(Intent.ACTION_SEND);
		// The file is rebuilt from the URI path and turned back into a file URI for EXTRA_STREAM;
		// the text joins two string resources around the app name and appends the store listing
		// address.
		File file = new File(imageUri.getPath());
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		String shareMessage="";
		shareMessage +=getResources().getString(R.string.sharetext)+" "+getResources().getString(R.string.app_name)+". "+getResources().getString(R.string.sharetext1);
		shareMessage += "https://play.google.com/store/apps/details?id=com.dorvinia.pipcamera";
		share.putExtra(Intent.EXTRA_TEXT, shareMessage);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

		startActivity(Intent.createChooser(share,getString(R.string.share_via)));
		// After the chooser opens, an ad is shown: the loaded interstitial first, else a ready
		// MoreAppInterstitial, else a new one that loads and then shows.
		if(!preferences.getBoolean("isAdsDisabled", false))
		{
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}else{
				
				if(MoreAppInterstitial.isInterstitialReady()){
					MoreAppInterstitial.showInterstitial(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
				}
				else{
					new MoreAppInterstitial(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name)).loadAndShow();
				}
				
				
			}
		}
	}


	/********************************************************************
	 * Add dialog to purchase premium remove ads/watermark
	 *******************************************************************/
	public void showPremiumDialog() {
		final Dialog dialog = new Dialog(ShareImageActivity.this,
				android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.remove_watermark_inapp_dialog);

		// set header text
		TextView header = (TextView) dialog.findViewById(R.id.headertext);
		header.setTypeface(typeface);
		
		TextView message = (TextView) dialog.findViewById(R.id.remove_watermark_msg);
		// The stored "price" string sits between two messages, with "$0.99" when no price has been
		// stored.
		message.setText(getResources().getString(R.string.premium_msg1) +" "+preferences.getString("price", "$0.99")+" "+getResources().getString(R.string.premium_msg2));
		message.setTypeface(typeface);

		// not now button
		Button notNowButton = (Button) dialog.findViewById(R.id.no_thanks);
		notNowButton.setTypeface(typeface);
		notNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		//remove ads button
		Button removeAdsButton = (Button) dialog.findViewById(R.id.watch_ad);
		removeAdsButton.setText(getResources().getString(R.string.go_premium));
		removeAdsButton.setTypeface(typeface);
		removeAdsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// launchPurchase starts the billing flow, whose result comes back through
				// onActivityResult; the dialog closes at once.
				premiumHelper.launchPurchase();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Method to save image to folder
	 */
	public void saveImage(){
		// Not cancelable, so the user cannot close the dialog before the write finishes and its
		// dismiss listener runs.
		final ProgressDialog progressDialog = ProgressDialog.show(ShareImageActivity.this, "", getString(R.string.plzwait), true);
		progressDialog.setCancelable(false);
		Thread background = new Thread(new Runnable() {
			public void run() {
				// Reset on each run so that a failure from an earlier save does not carry over to
				// this one.
				saveFailed = false;
				try {
					File file = new File(filePath);
					try{
						if(!file.exists()){

							file.createNewFile();
						}
						FileOutputStream outputStream = new FileOutputStream(file);
						try {
							// PNG is lossless, so the quality value 100 is ignored; the stream is
							// closed in finally even if compress or flush throws.
							sourceBitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
							outputStream.flush();
						} finally {
							outputStream.close();
						}
					}
					catch(Exception e){e.printStackTrace(); saveFailed = true;}

					// Keeps the progress dialog up for at least one second. The dialog is
					// dismissed whether the write failed or not.
					Thread.sleep(1000);
				} catch (Exception e) { }
				// Reached after the write and the pause in every case, which is what triggers the
				// listener below.
				progressDialog.dismiss();
			}
		});
		background.start();
		// The dismiss listener is the only place that continues after the write, so the media
		// store entry, the toast and the reloaded preview all follow a save that succeeded.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (saveFailed) {
					Toast.makeText(getApplicationContext(), getString(R.string.save_error), Toast.LENGTH_SHORT).show();
					return;
				}
				addToMediaStore(new File(filePath));

				Toast.makeText(getApplicationContext(), getString(R.string.savedtofolder)+" "+filePath, Toast.LENGTH_SHORT).show();
				// inSampleSize 2 decodes at half width and half height, so a 2000 by 1500 file
				// becomes 1000 by 750, a quarter of the pixels.
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inSampleSize=2;
				savedBitmap=BitmapFactory.decodeFile(filePath, opts);
				previewImage.setImageBitmap(savedBitmap);
				findViewById(R.id.lay_btn).setVisibility(View.GONE);

			}
		});

	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.remove_watermark:
				showPremiumDialog();
			break;
		case R.id.btn_home:

			Intent i=new Intent(getApplicationContext(),MainActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought to the
			// front and the activities above it are removed; finish then closes this screen.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();

			break;

		case R.id.btn_share:
		
			shareImage();

			break;

		case R.id.btn_back:

			finish();

			break;

		case R.id.btn_more:
		{	
			// Opens the store's developer page for dev_name in whatever app handles the link.
			String moreapps="https://play.google.com/store/apps/developer?id="+getResources().getString(R.string.dev_name);

			Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
			moreAppsIntent.setData(Uri.parse(moreapps));
			startActivity(moreAppsIntent);
		}
		break;

		case R.id.btn_rate:

			// "Yes" opens this package's store page; "No" opens a second dialog that asks for
			// feedback.
			AlertDialog rateDialog = new AlertDialog.Builder(this).create();
			rateDialog.setTitle(getResources().getString(R.string.rate_us));
			rateDialog.setIcon(R.drawable.icon);
			rateDialog.setMessage(getResources().getString(R.string.rate_msg));
			rateDialog.setButton(getResources().getString(R.string.yes1), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					String str = "https://play.google.com/store/apps/details?id="+getPackageName();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(str));
					startActivity(i);
					dialog.cancel();
				}
			});
			rateDialog.setButton2(getResources().getString(R.string.no1), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					AlertDialog feedbackDialog = new AlertDialog.Builder(ShareImageActivity.this).create();
					feedbackDialog.setMessage(getResources().getString(R.string.sugg_msg));
					feedbackDialog.setButton(getResources().getString(R.string.yes1), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The subject (app name) and body are URI-encoded into a mailto link;
							// when no mail app handles it, a toast appears instead of a crash.
							String uriText ="mailto:"+"feedback@studio.example"+"?cc="+"&subject=" + Uri.encode(getResources().getString(R.string.app_name)+" V1.9 14" )
									+ "&body=" + Uri.encode(getResources().getString(R.string.email_msg));
							Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
							sendIntent.setData(Uri.parse(uriText));
							try
							{
								startActivity(sendIntent);
							}
							catch(ActivityNotFoundException e){Toast.makeText(ShareImageActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
							}
							dialog.cancel();
						}
					});
					feedbackDialog.setButton2(getResources().getString(R.string.no1), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining to give feedback shows an ad with the same three-step
							// fallback as shareImage.
							if(!preferences.getBoolean("isAdsDisabled", false))
							{
								if (interstitialAd.isLoaded()) {
									interstitialAd.show();
								}else{
									
									if(MoreAppInterstitial.isInterstitialReady()){
										MoreAppInterstitial.showInterstitial(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
									}
									else{
										new MoreAppInterstitial(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name)).loadAndShow();
									}
									
									
								}
							}
							dialog.cancel();
						}
					});

					feedbackDialog.show();
					// The first dialog is cancelled after the second one has been shown.
					dialog.cancel();
				}
			});

			rateDialog.show();
			break;
		}
	}


	/**
	 * Acts only when the preference is true; saveImage rewrites filePath from sourceBitmap, and
	 * the panels are hidden at once, before the background write ends.
	 */
	private BroadcastReceiver removeWatermarkReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(preferences.getBoolean("isAdsDisabled", false))
			{
				saveImage();
				watermarkLayout.setVisibility(View.GONE);
				findViewById(R.id.lay_btn).setVisibility(View.GONE);
			}
		}};


		/**
		 * Inserts a row into external images with the absolute path as DATA and a PNG MIME type,
		 * so gallery apps can list the file; the returned URI is not kept.
		 */
		private void addToMediaStore(File photo){
			//Add photo to Gallery
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		}	

}
