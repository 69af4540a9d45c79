/*
 * Runnable base that holds a JSON string for run to read.
 */
package com.valtano.localnotification;

public abstract class WydGLThreadRunnable implements Runnable
{
	public String m_jsonStr;
	WydGLThreadRunnable(String str)
	{
		m_jsonStr = str;
	}
}
