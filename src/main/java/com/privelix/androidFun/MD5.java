/*
 * Computes MD5 digests of strings, either as lowercase hex text from UTF-8 bytes or as the raw 16
 * digest bytes from default-charset bytes. Null or empty input, or any exception, returns null.
 */
package com.privelix.androidFun;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {
    public static final String md5Digest(String str){
        if(str == null || "".equals(str)){
            return null;
        }
        char[] hexDigits = new char[]{'0','1','2','3','4','5','6','7','8','9',
                'a','b','c','d','e','f'};
        try {
            byte[] bytes = str.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] bytesDig = md.digest();
            int len = bytesDig.length;
            // The 16 digest bytes become 32 hex characters, two per byte, high nibble first.
            char str2[] = new char[len*2];
            int k = 0;
            for (int i = 0; i < len; i++) {
                byte byte0 = bytesDig[i];
                // byte0 is sign-extended to int, so the mask keeps only the high nibble. For
                // example 0xA3 (-93) becomes 0xFFFFFFA3, shifts to 0x0FFFFFFA and masks to 0xA,
                // which gives 'a'; the next line then gives '3'.
                str2[k++] = hexDigits[byte0>>>4 & 0xf];
                str2[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str2);
        } catch (UnsupportedEncodingException e) {
            return null;
        }catch (Exception e) {
            return null;
        }
    }
    public static final byte[] md5SrcDigest(String str){
        if(str == null || "".equals(str)){
            return null;
        }
        // Uses the platform default charset, so for non-ASCII text these bytes can differ from the
        // UTF-8 input that md5Digest hashes.
        byte[] bytes = str.getBytes();
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            return  md.digest();
        }catch (Exception e) {
            return null;
        }


    }
}
