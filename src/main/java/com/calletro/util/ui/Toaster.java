/*
 * Static helpers that show Android Toast messages. makeLightToast and shortToast use LENGTH_SHORT,
 * and makeToast and both toast overloads use LENGTH_LONG; the View overload shows a custom view
 * instead of text.
 */
package com.calletro.util.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class Toaster {
	public static void makeLightToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		
	}
	
	public static void makeToast(Context context, String text) {
		toast(context, text);
	}
	
	public static void  shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, View v) {
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(v);
		toast.show();	
	}
	
	public static void toast(Context context, String msg){
	     Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
}
