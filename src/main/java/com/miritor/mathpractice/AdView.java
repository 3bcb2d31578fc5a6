/*
 * Shows an ad inside a WebView that is inflated into this RelativeLayout. The first constructor
 * hides both buttons and starts an AsyncTask that downloads the ad script off the UI thread. Back
 * on the UI thread, the result is either wrapped in an HTML page and shown with its buttons, or
 * the ad is hidden; either way the hosting context, which must implement AdListener, is told
 * which. Links tapped inside the ad open an external activity and hide the ad. The close and later
 * buttons each store a flag and timestamp in shared preferences, then hide the ad.
 */
package com.miritor.mathpractice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("SetJavaScriptEnabled")
public class AdView extends RelativeLayout implements View.OnClickListener{
	
	private String baseUrl = "https://adserver.example/am";
	private String adUrl;
	private RelativeLayout adContainer;
	private WebView adWebView;
	private Button laterButton;
	private Button closeButton;
	private LayoutInflater inflater;
	private AdListener listener;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		adUrl = baseUrl+"/www/delivery/al.php?zoneid=8&layerstyle=simple&align=center&valign=middle&padding=2&padding=2&shifth=0&shiftv=0&closebutton=f&nobg=t&noborder=t";
		// The hosting context must implement AdListener; otherwise this cast throws
		// ClassCastException and the view cannot be built.
		listener = (AdListener) context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout to it and returns the root, so
		// adContainer is this view itself and hiding it hides the whole ad.
		adContainer = (RelativeLayout) inflater.inflate(R.layout.interestitial_ad, this);
		adWebView = (WebView)adContainer.findViewById(R.id.adWebView);
		
		closeButton = (Button) adContainer.findViewById(R.id.baclose);
		closeButton.setOnClickListener(this);
		// Both buttons stay invisible until showAd finds a usable ad, so they appear only together
		// with a loaded ad.
		closeButton.setVisibility(View.INVISIBLE);
		laterButton = (Button) adContainer.findViewById(R.id.button_later);
		laterButton.setOnClickListener(this);
		laterButton.setVisibility(View.INVISIBLE);
		
		adWebView.setWebViewClient(new AdWebViewClient());
		adWebView.setBackgroundColor(Color.TRANSPARENT);
		adWebView.getSettings().setLoadsImagesAutomatically(true);
		adWebView.getSettings().setJavaScriptEnabled(true);
		
		try{
			// Loading is asynchronous; the ad appears later through onPostExecute, not by the time
			// the constructor returns.
			new AdLoadTask().execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This path loads adUrl straight into the WebView, not through AdLoadTask. It sets no custom
	 * WebViewClient, no transparent background and no hidden buttons, so the listener is never
	 * notified from here.
	 */
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		adUrl = baseUrl+"/www/delivery/al.php?zoneid=8&layerstyle=simple&align=center&valign=middle&padding=2&padding=2&shifth=0&shiftv=0&closebutton=f&nobg=t&noborder=t";
		listener = (AdListener) context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adContainer = (RelativeLayout) inflater.inflate(R.layout.interestitial_ad, this);
		
		adWebView = (WebView)adContainer.findViewById(R.id.adWebView);
		closeButton = (Button) adContainer.findViewById(R.id.baclose);
		closeButton.setOnClickListener(this);
		laterButton = (Button) adContainer.findViewById(R.id.button_later);
		laterButton.setOnClickListener(this);
		
		adWebView.getSettings().setLoadsImagesAutomatically(true);
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.loadUrl(adUrl);	
		
	}

	public void setZoneId(int zoneId) {

	}
	
	/**
	 * fetchAdPage runs on a background thread and showAd on the UI thread, keeping network access
	 * off the thread that changes views.
	 */
	private class AdLoadTask extends AsyncTask<String,Void,String> {
		
		@Override
		protected String doInBackground(String... params) {
			return fetchAdPage(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showAd(result);
		}
		
		/**
		 * Ignores params and always fetches adUrl; returns null when the fetch fails.
		 */
		protected String fetchAdPage(String... params){
			String content = null;
			try{
				content = fetchPageContent(adUrl);
			}catch(Exception e){
				e.printStackTrace();
			}
			return content;
		}
		
		protected void showAd(String content){
			try{
				// Responses of 500 characters or fewer count as no ad. For example, a
				// 320-character body hides the WebView and reports false. A null content throws
				// here and lands in the catch, which hides the ad the same way.
				if( content.length() > 500){
					adWebView.setVisibility(View.VISIBLE);
					// The response becomes the body of a script element in an otherwise empty
					// page, so it only shows something if it is JavaScript that draws the ad.
					String html = "<html><head>" +
							"<script language=\"javascript\">" + content;
					html += "</script></head><body></body></html>";
					adWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
					closeButton.setVisibility(View.VISIBLE);
					laterButton.setVisibility(View.VISIBLE);
					listener.onAdStateChanged(true);
				}
				else{
					closeButton.setVisibility(View.INVISIBLE);
					laterButton.setVisibility(View.INVISIBLE);
					adWebView.setVisibility(View.GONE);
					listener.onAdStateChanged(false);
				}
			}catch(Exception e){
				e.printStackTrace();
				closeButton.setVisibility(View.INVISIBLE);
				laterButton.setVisibility(View.INVISIBLE);
				adWebView.setVisibility(View.GONE);
				listener.onAdStateChanged(false);
			}
		}
	}
	
	private class AdWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			
			adContainer.setVisibility(View.GONE);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view.getContext().startActivity(intent);

			return true;
		}
	}
	
	/**
	 * Reads the whole response line by line, adding a newline after each line because readLine
	 * strips terminators. Any error is logged and becomes a null return rather than an exception.
	 */
	public static String fetchPageContent(String pageURL)throws Exception{
		try {
	        StringBuilder sb = new StringBuilder();
	        URL url = new URL(pageURL);
	        URLConnection uc = url.openConnection();
	        BufferedReader rd = new BufferedReader(new InputStreamReader(uc.getInputStream()));
	        String line;
	        while ((line = rd.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	        rd.close();
	        return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DoInBackground", "" + e);
		}
		return null;
	}


	@Override
	public void onClick(View v) {
		// Both buttons hide the ad and set exactly one of the two flag/timestamp pairs while
		// clearing the other, so the stored state always reflects the last choice. Close sets
		// Flag30Min with the current time; Later sets Flag12Hour.
		switch(v.getId()){
		case R.id.baclose:
			prefs = getContext().getSharedPreferences("12HourSharePref",StartActivity.mode);
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("Flag30Min", true);
			prefsEditor.putLong("Date30Min", System.currentTimeMillis());
			prefsEditor.putBoolean("Flag12Hour", false);
			prefsEditor.putLong("Date12Hour", 0);
			prefsEditor.commit();
			adContainer.setVisibility(View.GONE);
			break;
		case R.id.button_later:
			prefs = getContext().getSharedPreferences("12HourSharePref",StartActivity.mode);
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("Flag30Min", false);
			prefsEditor.putLong("Date30Min", 0);
			prefsEditor.putBoolean("Flag12Hour", true);
			prefsEditor.putLong("Date12Hour", System.currentTimeMillis());
			prefsEditor.commit();
			adContainer.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Implemented by the hosting context; visible is true only when showAd displayed an ad.
	 */
	public interface AdListener {
		void onAdStateChanged(boolean visible);
	}
}
