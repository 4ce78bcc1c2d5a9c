/*
 * Shows user-facing error feedback: a dialog for device id problems and a short toast whose text
 * depends on network connectivity, with all text looked up through StringUtil by key.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calletro.util.ui.Toaster;

public class GeneralExceptionHandler
{
	public static void handleDeviceIdException(final Context context)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert .setTitle(StringUtil.getTextFromKey("device_id_exception_title"))
				.setMessage(StringUtil.getTextFromKey("device_id_exception_message"))
				.setPositiveButton(StringUtil.getTextFromKey("ok_btn"), new DialogInterface.OnClickListener()
		{	
			public void onClick(DialogInterface dialog, int which)
			{
				// Only an Activity context is finished on OK.
				if (context instanceof Activity)
				{
					dialog.dismiss();
					((Activity)context).finish();
				}
			}
		});
		// A failure to show, such as a context that cannot host a window, is printed instead of
		// thrown.
		try
		{
			alert.create().show();
		}
		catch (Exception ex) {ex.printStackTrace();}
	}

	/**
	 * The exception is not read; connectivity alone picks the message.
	 */
	public static void handleException(Context context, Exception e)
	{
		if (OSUtil.hasNetworkConnection(context))
		{
			String genericErrorTag = StringUtil.getTextFromKeyWithFallback("general_error");
			showToast(context, genericErrorTag);
		}
		else
		{
			String noConnectionTag = StringUtil.getTextFromKeyWithFallback("no_connection");
			showToast(context, noConnectionTag);	
		}
	}
	
	private static void showToast(Context context, String toastText)
	{
		try
		{
		       // Centering assumes the default view is a LinearLayout whose first child is a
		       // TextView; if not, the exception skips show and Toaster.toast displays the text
		       // instead.
		       Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
		       
				LinearLayout layout = (LinearLayout) toast.getView();
				TextView textView = (TextView) layout.getChildAt(0);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				
			   toast.show();
		}
		catch (Exception ex)
		{
			Toaster.toast(context, toastText);
		}
	}

}
