/*
 * Callback with no arguments, invoked when an OSS delete finishes.
 */
package com.privelix.aliyun.sdk;

public interface AliyunOssDeleteCallback 
{
	void onDeleteFinish();
}
