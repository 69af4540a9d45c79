/*
 * Builds a request signature from a parameter map. Parameters are sorted by key, joined as
 * key=value pairs with '&', followed by DraderaBean.appKey, lowercased, and hashed with MD5 into a
 * 32-character lowercase hex string. md5 does the assembly, getMD5 hashes and digest hex-encodes.
 */
package dradera.sdk.util;

import android.util.Log;

import dradera.sdk.bean.DraderaBean;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DraderaMD5 {

	static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String md5(Map<String, Object> map, String mchKey) {

		List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(
				map.entrySet());
		// String.compareTo orders by UTF-16 code unit, so uppercase keys sort before lowercase
		// ones, e.g. "Z" before "a".
		Collections.sort(infoIds,
				new Comparator<Map.Entry<String, Object>>() {
					public int compare(Map.Entry<String, Object> o1,
							Map.Entry<String, Object> o2) {
						return (o1.getKey().compareTo(o2.getKey()));
					}
				});

		Log.d("HuChi", " 签名前排序 :" + infoIds.toString());

		StringBuilder signSource = new StringBuilder();

		for (Map.Entry<String, Object> entry : infoIds) {

			if (entry.getKey() != null || entry.getKey() != "") {

				String k = entry.getKey();

				Object v = entry.getValue();

				if (v != "null" && v != "" && v != null
						&& String.valueOf(v).length() != 0) {
					signSource.append(k + "=" + map.get(k) + "&");
				}

			}
		}

		// Strips the trailing '&'; if no pair was appended the builder is empty and this throws
		// StringIndexOutOfBoundsException.
		signSource.deleteCharAt(signSource.length() - 1);
		signSource.append(DraderaBean.appKey);

		String str = signSource.toString().toLowerCase(); // 全部转为小写

		str = getMD5(str).trim(); // 最后,再整个的字符串再给它做一次 MD5

		Log.i("HuChi_签名_Trim", str);

		return str;

	}

	private static final String getMD5(String s) {

		try {
			// Uses the platform default charset, so non-ASCII input hashes according to that
			// charset.
			byte strTemp[] = s.getBytes();

			MessageDigest mdTemp = MessageDigest.getInstance("MD5");

			mdTemp.update(strTemp);

			return digest(mdTemp);
		}

		catch (Exception e) {

			System.out.println("Error:" + e.getMessage());

		}

		return null;
	}

	private static String digest(MessageDigest thisMD5) {

		byte[] byteArray = thisMD5.digest();

		int j = byteArray.length;

		char str[] = new char[j * 2];

		int k = 0;

		for (int i = 0; i < j; i++) {

			byte byte0 = byteArray[i];

			// The byte is sign-extended to int, but masking after the shift keeps only the high
			// nibble: byte 0xAB yields 'a' here and 'b' on the next line.
			str[k++] = hexDigits[byte0 >>> 4 & 0xf];

			str[k++] = hexDigits[byte0 & 0xf];

		}

		return new String(str);
	}
}
