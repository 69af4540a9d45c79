/*
 * Callback that hands over an event type and its parameter, both as plain strings.
 */
package com.privelix.aliyun.sdk;

public interface IAliyunCallback 
{
	void callBack(String type, String param);
}
