package com.evtetec.extensions.device.utils;

import android.util.Log;

/**
 * Logging levels for FREUtils.logEvent: the android.util.Log priority and
 * the name dispatched to ActionScript as the event level.
 */
public enum LogLevel 
{
	VERBOSE(Log.VERBOSE, "verbose"),
	DEBUG(Log.DEBUG, "debug"),
	INFO(Log.INFO, "info"),
	WARN(Log.WARN, "warn"),
	ERROR(Log.ERROR, "error");
	
	private final int priority;
	private final String name;
	
	LogLevel(int priority, String name)
	{
		this.priority = priority;
		this.name = name;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public String getName()
	{
		return name;
	}
}
