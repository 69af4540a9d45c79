/*
 * Turns a parameter map into a URL-encoded query string: values are encoded by
 * DraderaUrlEncoderUtil, pairs are joined with '&' in HashMap order, and the sign entry is
 * appended last.
 */
package dradera.sdk.util;

import android.util.Log;

import java.util.Map;
import java.util.Set;

public class DraderaMap2String {

	/**
	 * 
	 * 将 Map<String, Object> 映射成字符串
	 * 
	 */

	public static String mapToString(Map<String, Object> paramsInfo) {

		Map<String, Object> urlEncoder = DraderaUrlEncoderUtil.urlEncoder(paramsInfo); // url编译

		StringBuilder params = new StringBuilder();

		Set<String> keys = urlEncoder.keySet();
		for (String key : keys) {

			if (key == "sign") {
				continue;
			} else {
				params.append(key + "=" + urlEncoder.get(key) + "&");
			}
		}

		// If no sign entry survived encoding, this appends "sign=null".
		params.append("sign=" + urlEncoder.get("sign") + "&");

		// 将最后一个 & 删除去

		params.deleteCharAt(params.length() - 1);
		Log.d("HuChi", "请求的参数：" + params.toString().trim());
		return params.toString().trim();

	}

}
