/*
 * Runnable base that holds one string argument for run to read.
 */
package com.valtano.localnotification;

public abstract class WydMainThreadRunnable implements Runnable
{
	public String m_arg;
	WydMainThreadRunnable(String arg)
	{
		m_arg = arg;
	}
}
