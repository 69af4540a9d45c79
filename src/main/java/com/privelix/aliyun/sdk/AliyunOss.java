/*
 * Wraps an OSS client for uploading, downloading and deleting objects and reports each outcome as
 * a JSON string through one IAliyunCallback. A single shared instance holds the client, the bucket
 * name and the callback, so init must run before any request and login before any object call.
 * Every operation takes a JSON string of parameters and starts an asynchronous request, and its
 * completion callback sends a "return" of "success" or "fail" under the operation's type.
 * Directory deletion lists keys by prefix and then deletes them one at a time through a recursive
 * chain.
 */
package com.privelix.aliyun.sdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunOss 
{
	/**
	 * Built by init and null until then, so every file operation depends on init having run.
	 */
	private OSSClient client;
	private String path = "";
	protected IAliyunCallback m_callBackObject = null;
	/**
	 * Set by login; every list, put, get and delete request targets this bucket.
	 */
	private String bucketName = "";
	private boolean deBug = true;
	
	public static AliyunOss instance = null;
	/**
	 * Created on first call and then reused, so the Unity bridge and all callbacks share one
	 * client, bucket and callback.
	 */
	public static AliyunOss getInstance() {
        if(instance==null){
            instance=new AliyunOss();
        }
        return instance;
    }
	
	public void setcallBackObj(IAliyunCallback obj) {
		m_callBackObject = obj;
	}
	
	/**
	 * Returns "" when the key is absent or reading it throws, so callers receive an empty value
	 * instead of an exception.
	 */
	private String getJsonString(JSONObject json, String name) {
		if (json.has(name)) {
			try {
				return json.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	private void showLog(String msg) {
		if (deBug) {
			Log.d("SDKLOG", msg);
		}
	}
	
	// "{'SDKInitConfig':{'AppKey':'1234','AppId':'1234'},'SDKOtherConfig':{'endPoint':'1234'}}"
	public void init(Context context, String info)
	{
		showLog("init");
		String accessKeyId = "YOUR_ACCESS_KEY_ID";
		String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
		String endPoint = "";
		
		// AppKey is read as the secret and AppId as the key id; if parsing throws partway through,
		// the values read so far stay and the rest keep their initial values.
		try {
			JSONObject jsonObj = new JSONObject(info);
			JSONObject SDKInitJson = jsonObj.getJSONObject("SDKInitConfig");
			accessKeySecret = getJsonString(SDKInitJson, "AppKey");
			accessKeyId = getJsonString(SDKInitJson, "AppId");
			Log.d("APPID", accessKeyId);
			
			JSONObject SDKOtherConfig = jsonObj.getJSONObject("SDKOtherConfig");
			endPoint = getJsonString(SDKOtherConfig, "endPoint");
			Log.d("EndPoint", endPoint);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The client is built even after a parse failure, so a bad config only shows up when a
		// later request fails.
		OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
		client = new OSSClient(context, endPoint, credentialProvider, null);
	}
	
	public void login(String bucket)
	{
		showLog("login:" + bucket);
		// Only stores the name; nothing is sent over the network here.
		bucketName = bucket; 
	}
	
	private IAliyunCallback getcallBackObj() {
		return m_callBackObject;
	}
	
	public void deleteDirectory(final String info) 
	{
		showLog("deleteDirectory:" + info);
		try {
			JSONObject jsonObj = new JSONObject(info);
			final String playerId = getJsonString(jsonObj, "playerId");
			final String avatar = getJsonString(jsonObj, "avatar");
			
			// The prefix match is a plain string prefix: "p1" selects both "p1/a.png" and
			// "p1_b.png".
			ListObjectsRequest listObjects = new ListObjectsRequest(bucketName);
			listObjects.setPrefix(playerId);
			// waitUntilFinished blocks the caller until the listing callback has run, but the
			// deletes it starts still finish asynchronously.
			client.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
				@Override
				public void onSuccess(ListObjectsRequest request, ListObjectsResult result) 
				{
					Log.d("AyncListObjects", "Success!");
					List<OSSObjectSummary> listAll = result.getObjectSummaries();
					// An empty listing gives a null first key, so deleteOssObj finishes at once
					// and an empty directory still reports success.
					String firstKey = listAll.isEmpty() ? null : listAll.get(0).getKey();
					deleteOssObj(firstKey, 0, listAll, new AliyunOssDeleteCallback() {
	
						@Override
						public void onDeleteFinish() {
							JSONObject dataJson = new JSONObject();
							try {
								dataJson.put("return", "success");
								// The success payload carries the playerId under avatarKey.
								dataJson.put("avatarKey", playerId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							getcallBackObj().callBack("deleteDir", dataJson.toString());
						}
					}, avatar);
				}
				@Override
				public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
					// 请求异常
					if (clientExcepion != null) {
						// 本地异常如网络异常等
						showLog("本地异常如网络异常等");
						clientExcepion.printStackTrace();
					}
					if (serviceException != null) {
						// 服务异常
						showLog("服务异常");
						showLog("ErrorCode " + serviceException.getErrorCode());
						showLog("RequestId " + serviceException.getRequestId());
						showLog("HostId " + serviceException.getHostId());
						showLog("RawMessage " + serviceException.getRawMessage());
					}
					// A listing failure sends one fail result, and no deletes are started.
					callBackFail("deleteDir");
				}
			}).waitUntilFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 真正的删除oss对象
	 * 
	 * @param objKey
	 * @param index
	 * @param ossObjs
	 * @param callBack
	 * @param avatar
	 */
	private void deleteOssObj(String objKey, final int index, final List<OSSObjectSummary> ossObjs,
			final AliyunOssDeleteCallback callBack, final String avatar)
	{
		showLog("deleteOssObj objKey:" + objKey + index + "/" + ossObjs.size());
		// objKey is the key at position index in ossObjs, and null marks the end of the list,
		// where onDeleteFinish sends the single success result.
		if (objKey == null)
		{
			showLog("===========DeleteFinish==============");
			callBack.onDeleteFinish();
		} else {
			// 删除文件
			if (isAvatarRemain(avatar, objKey))
			{
				showLog("不删除最新的头像" + " objKey == " + objKey + ", avatar" + avatar);
				// A kept key moves straight on to the next index without a request. For example,
				// if index 0 is kept in a two-item list, the call continues with index 1.
				String nextKey = (ossObjs.size() > index + 1) ? ossObjs
						.get(index + 1).getKey() : null;
				deleteOssObj(nextKey, index + 1, ossObjs, callBack, avatar);
				return;
			}
			DeleteObjectRequest delObj = new DeleteObjectRequest(bucketName, objKey);
			showLog("删除阿里云目录" + delObj.getObjectKey());
			// The next delete starts only from this success callback, so deletes run strictly one
			// after another and never in parallel.
			client.asyncDeleteObject(delObj,
					new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
						@Override
						public void onSuccess(DeleteObjectRequest request,
								DeleteObjectResult result) {
							showLog("asyncDelObject success!");
							String nextKey = (ossObjs.size() > index + 1) ? ossObjs
									.get(index + 1).getKey() : null;
							deleteOssObj(nextKey, index + 1, ossObjs, callBack, avatar);
						}

						@Override
						public void onFailure(DeleteObjectRequest request,
								ClientException clientExcepion,
								ServiceException serviceException) {
							if (clientExcepion != null) {
								// 本地异常如网络异常等
								showLog("本地异常如网络异常等");
								clientExcepion.printStackTrace();
							}
							if (serviceException != null) {
								// 服务异常
								Log.e("ErrorCode", serviceException.getErrorCode());
								Log.e("RequestId", serviceException.getRequestId());
								Log.e("HostId", serviceException.getHostId());
								Log.e("RawMessage", serviceException.getRawMessage());
							}
							showLog("dele file fail:");
							// A failed delete ends the chain: later keys are left in place,
							// onDeleteFinish never runs, and the caller gets only this fail
							// result.
							callBackFail("deleteDir");
						}
					});
		}
	}
	
	/**
	 * Sends {"return":"fail"} under the given type, which depends on init having set the callback.
	 */
	private void callBackFail(String type)
	{
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("return", "fail");
			getcallBackObj().callBack(type, dataJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 判断头像key是否保留
	public boolean isAvatarRemain(String avatar, String objKey) 
	{
		// The match is by substring, not equality: with avatar "a1.png;b2.png", the key
		// "p1/b2.png" contains "b2.png" and is kept.
		String[] strs = avatar.split(";");
		for (int i = 0; i < strs.length; ++i)
		{
			if (objKey.contains(strs[i])) {
				return true;
			}
		}
		return false;
	}
	
	public void putFile(final String info)
	{
		showLog("putFile:" + info);
		try {
			JSONObject jsonObj = new JSONObject(info);
			final String filePath = getJsonString(jsonObj, "filePath");
			final String objName = getJsonString(jsonObj, "objName");
			
			// Uploads the local file at filePath as object objName in the current bucket.
			PutObjectRequest put = new PutObjectRequest(bucketName, objName, filePath);

			// 异步上传时可以设置进度回调
			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest request, long currentSize,
						long totalSize) {
					JSONObject dataJson = new JSONObject();
					try {
						// The fraction is formatted to two decimals; for example, 512 of 2048
						// bytes gives "0.25".
						dataJson.put("plan", new DecimalFormat("0.00").format((double) currentSize / totalSize));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					showLog("putFile success:");
					try {
						JSONObject dataJson = new JSONObject();
						dataJson.put("return", "success");
						// The success payload returns objName as avatarKey so the caller can tell
						// which upload finished.
						dataJson.put("avatarKey", objName);
						getcallBackObj().callBack("putFile", dataJson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(PutObjectRequest request, ClientException clientExcepion, 
						ServiceException serviceException){
					showLog("putFile fail:");
					callBackFail("putFile");
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public void downFile(final String info)
	{
		showLog("downFile:" + info);
		
		String filePath = "";
		String objName = "";
		
		try {
			JSONObject jsonObj = new JSONObject(info);
			objName = getJsonString(jsonObj, "objName");
			filePath = getJsonString(jsonObj, "filePath");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If parsing fails, objName stays "" and the request is still sent.
		GetObjectRequest get = new GetObjectRequest(bucketName, objName);
		
		final String m_filePath = filePath;
		final String m_objName = objName;

		client.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				InputStream inputStream = result.getObjectContent();
				byte[] buffer = new byte[2048];
				// 写入
				RandomAccessFile downloadFile = null;
				try {
					// The parent directory is created first: "/sdcard/x/a.png" gives "/sdcard/x".
					// A path with no '/' makes substring throw, which is caught here and leaves
					// downloadFile null.
					String dirPath = m_filePath.substring(0, m_filePath.lastIndexOf('/'));
					Log.d("Create Dir", dirPath);
					File dirFile = new File(dirPath);
					if (!dirFile.exists())
						dirFile.mkdirs();

					downloadFile = new RandomAccessFile(m_filePath, "rw");
				} catch (FileNotFoundException | StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				int len = 0;
				try {
					// A missing file is turned into an IOException so that it goes through the
					// same failure report as a read error.
					if (downloadFile == null)
						throw new FileNotFoundException(m_filePath);
					while ((len = inputStream.read(buffer)) != -1) {
						Log.d("asyncGetObjectSample", "read length: " + len);
						downloadFile.write(buffer, 0, len);
					}
					// "rw" keeps an older, longer file's tail: cut it off at what was written
					downloadFile.setLength(downloadFile.getFilePointer());
					downloadFile.close();
					ObjectMetadata meta = result.getMetadata();
					// The status is "success" only when the result carries metadata; the file has
					// already been written in either case.
					String msg = (meta == null ? "fail" : "success");
					try {
						JSONObject dataJson = new JSONObject();
						dataJson.put("return", msg);
						dataJson.put("avatarKey", m_objName);
						getcallBackObj().callBack("downFile", dataJson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("asyncGetObjectSample", "download success.");
				} catch (IOException e) {
					e.printStackTrace();
					// Calls this listener's own onFailure directly, so a local write error reaches
					// the caller as a "downFile" fail.
					onFailure(request, new ClientException(e), null);
				} finally {
					try {
						inputStream.close();
						if (downloadFile != null)
							downloadFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// The fail result is sent before the errors are logged, whatever kind of exception
				// caused it.
				callBackFail("downFile");
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}
}
