/*
 * Copies the string in args[0] to the system clipboard and returns an ActionScript Boolean telling
 * whether the clipboard afterwards holds content. Devices below Honeycomb use the older
 * android.text ClipboardManager with setText and hasText. Newer ones store a plain-text ClipData
 * and check hasPrimaryClip.
 */
package com.evtetec.extensions.device.functions;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evtetec.extensions.device.DeviceContext;

/**
 * setClipboardString function. very simple.
 *
 */

@SuppressLint("NewApi") 
public class SetClipBoardStringFunction implements FREFunction {

	public static final String KEY = "setClipboardString";
	private String tag;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		DeviceContext ctx = (DeviceContext) context;
		tag = ctx.getIdentifier() + ".setClipboardString";
		String data = "";
		FREObject fre = null;
		try {
			// The false result is built before the argument is read, so a missing or non-string
			// args[0] returns false; if this first newObject itself fails, fre stays null.
			fre = FREObject.newObject(false);
			data = args[0].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
			// nothing to copy: the clipboard stays as it is
			return fre;
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			ClipboardManager clipboardManager = (ClipboardManager) ctx.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	        clipboardManager.setText(data);
	        try {
				// True only means the clipboard holds some text afterwards, not that it equals
				// data.
				if (clipboardManager.hasText()) {
					fre = FREObject.newObject(true);
				}
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
				
			}
		}else{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Ghosts-Log", data);
            clipboard.setPrimaryClip(clip);
            try {
				if(clipboard.hasPrimaryClip()){
					 fre = FREObject.newObject(true);
				}
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
		}
		return fre;
	}
}
