/*
 * Shows a non-cancelable native AlertDialog built from ActionScript arguments: title, message,
 * positive button label and an optional array of extra labels. Clicks are reported back through
 * status events on the DeviceContext held in a static field, which the static AlertListener reads;
 * each call overwrites that field. A dialog kept from this instance's previous call is dismissed
 * first. Any exception while reading arguments or building the dialog is printed and nothing is
 * shown.
 */
package com.evtetec.extensions.device.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;
import com.evtetec.extensions.device.utils.FREUtils;

/** 
 * showNativePopup function
 */
public class ShowNativePopup implements FREFunction {
	public static final String KEY = "showNativePopup"; 
	private String tag;
	public static final String ALERT_DIALOG = "AlertDialog.status"; 
	/**
	 * Kept only so the next call can dismiss it.
	 */
	private AlertDialog alert = null;
	private static DeviceContext ctx;

	@SuppressLint("NewApi")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ctx = (DeviceContext)context;
		tag =ctx.getIdentifier()+".showNativePopup";

		AlertDialog.Builder bldr=null;
		try {
			String title=args[0].getAsString();
			String message=args[1].getAsString();
			String positiveBtn=args[2].getAsString();
			String[] btnArray = null;
			// args[3] is optional; when it isn't an FREArray no extra buttons are added, and an
			// empty array converts to null.
			if(args[3] != null && (args[3] instanceof FREArray)){
				 btnArray = FREUtils.convertFREArrayToStringArray((FREArray) args[3]);
			}
		
			if(alert != null){
				alert.dismiss();
			}
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
	            bldr = new AlertDialog.Builder(context.getActivity());
	        else
	            bldr = new AlertDialog.Builder(context.getActivity(), AlertDialog.THEME_TRADITIONAL); 
			
			bldr.setCancelable(false);
			bldr.setOnCancelListener(new CancelListener(context));
			if(title != null && !"".equals(title)){
				bldr.setTitle(title);
			}
			if(message != null && !"".equals(message)){
				bldr.setMessage(message);
			}
			bldr.setPositiveButton(positiveBtn, new AlertListener(context));
			if(btnArray != null && btnArray.length > 0){
				// AlertDialog has one negative and one neutral slot, so later neutral labels
				// replace earlier ones: ["No","Later","Skip"] shows No as negative and Skip as
				// neutral.
				for (int i = 0; i < btnArray.length; i++) {
					if(i==0){
						bldr.setNegativeButton(btnArray[i], new AlertListener(context));
					}else{
						bldr.setNeutralButton(btnArray[i], new AlertListener(context));	
					}
				}
			}

			alert = bldr.create();
			alert.show();
						
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}
	
	private static class AlertListener implements DialogInterface.OnClickListener
	{
		FREContext freContext;
		
		AlertListener(FREContext context)
		{
			freContext = context;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// map positive/negative/neutral buttons to 0/1/2
			if(which == DialogInterface.BUTTON_POSITIVE){
				which=0;
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				which = 1; 
			}else if(which == DialogInterface.BUTTON_NEUTRAL){
				which = 2;
			}
			dialog.dismiss();
			// The status code is the fixed ALERT_DIALOG string and the level carries the button
			// index, for example "1" for the negative button.
			ctx.dispatchStatusEventAsync(ALERT_DIALOG,String.valueOf(which));
		}
	}
	

	private static class CancelListener implements DialogInterface.OnCancelListener
	{
		FREContext freContext;
		
		public CancelListener(FREContext context)
		{
			freContext = context;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();	
		}
	}
}
