/*
 * Returns a new map with each non-null value URL-encoded as UTF-8; entries with null values are
 * dropped and the input map is left unchanged.
 */
package dradera.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DraderaUrlEncoderUtil {

	public static Map<String, Object> urlEncoder(Map<String, Object> paramsInfo) {

		Map<String, Object> result = new HashMap<String, Object>();

		List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(
				paramsInfo.entrySet());

		try {

			for (Map.Entry<String, Object> entry : infoIds) {
				if (entry.getKey() != null || entry.getKey() != "") {

					String k = entry.getKey();

					Object v = entry.getValue();

					if (v != "" && v != null) {

						String utf = URLEncoder.encode(String.valueOf(v), "utf-8");

						// URLEncoder leaves '*' unescaped, so it is encoded by hand; spaces still
						// become '+', e.g. "a b*" becomes "a+b%2A".
						utf = utf.replace("*", "%2A");

						result.put(k, utf);

					}

				}
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		}

		return result;
	}
}
