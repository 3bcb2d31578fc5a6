/*
 * Keeps a context and an ad level that starts at 1. showAd builds a new AdView from the stored
 * context, passing null as its second argument.
 */
package com.miritor.mathpractice;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("SetJavaScriptEnabled")
public class AdHelper {

	private Context context;
	private int level;

	public AdHelper(Context context) {
		this.context = context;
		level = 1;
	}
	
	/**
	 * Also stores the level in the static StartActivity.adLevel.
	 */
	public void setLevel(int level){
		StartActivity.adLevel=level;
		this.level = level;
	}
	
   

	public void showAd(){
		new AdView(context, null);
	}

}
