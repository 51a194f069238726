package com.pelrovo.clock.digital.gold.simple;

import android.util.Log;

/**
 * Класс для вывода логов
 * 
 */
public abstract class LogExcange
{
	public static Boolean showLogs = false;
	public static String tag = "DEBUG";

	// для вывода лога
	public static void log(String outMessage)
	{
		if (showLogs)
		{			
			Log.d(tag, outMessage);
		}
	}

}
