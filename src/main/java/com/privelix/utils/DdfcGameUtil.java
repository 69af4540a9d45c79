/*
 * Wraps a native library's table-based encrypt and decrypt routines so strings can be sent as
 * lowercase hex text and recovered again. The static entry points run through one lazily created
 * shared instance, and the class initializer loads the native library before any native method can
 * run. Encryption turns the string into platform-default bytes, has native code fill a buffer two
 * bytes longer than the input, and hex-encodes that buffer. Decryption parses the hex, has native
 * code fill a buffer of the same size, then drops the last two bytes before building the string.
 */
package com.privelix.utils;

import android.util.Log;

public class DdfcGameUtil 
{
	/**
	 * Created by the first getInstance call and reused by every later call.
	 */
	private static DdfcGameUtil instance;
	
	static 
	{
		// Runs once, when the class is initialized; the two native methods below cannot link
		// unless this library is loaded.
		System.loadLibrary("A1Util");
	}

	public DdfcGameUtil() 
	{
	}
	
	public static DdfcGameUtil getInstance()
	{
		if (instance == null) 
		{
			instance = new DdfcGameUtil();
		}
		
		return instance;
	}
	
	/*
	 *	JNI加密
		接口功能：
			加密码表和解密码表必须一一对应，用于加密
		入口参数：
			pSource 源数据指针
			pDest 目标数据地址
			nLength 源数据长度
			pEncodeTable 加密码表
			nTableCount 加密码表长度
	 */
	private native void WydEncrypt(byte[] pSource, byte[] pDest, int nLength, byte[] pEncodeTable, int nTableCount);
	
	/*
	 *	JNI解密
		接口功能：
			加密码表和解密码表必须一一对应，用于解密
		入口参数：
			pSource 源数据指针----需要解密的数据
			nLength 源数据长度--pSource长度
			pDecodeTable 解密码表
			nTableCount 解密码表长度
			pDest 目标数据地址 ---解密后的数据
	 */
	private native void WydDecrypt(byte[] pSource, int nLength, byte[] pDecodeTable, int nTableCount, byte[] pDest);
	
	public static String wydEncrypt(String pSource,String pKey)
	{
		return getInstance().WydEncrypt(pSource, pKey);
	}
	
	public static String wydDecrypt(String pSource,String pKey)
	{
		return getInstance().WydDecrypt(pSource,pKey);
	}
	
	private String WydEncrypt(String pSource,String pKey) 
	{	
		if(pSource == null || pKey == null)
        {
            return null;
        }
        
	    Log.d("WydEncrypt", "length " + pSource.length());
        
        byte[] bsource = pSource.getBytes();
        byte[] bkey = pKey.getBytes();
        
		// The native encoder writes two bytes more than the input, so a 5-byte source gives a
		// 7-byte buffer and 14 hex characters.
		byte[] pDest = new byte[bsource.length + 2];
        
        WydEncrypt(bsource,pDest,bsource.length,bkey,bkey.length);
        
        // The buffer always has at least two bytes, so the hex helper's null return for an empty
        // array cannot happen here.
        return bytesToHexString(pDest);
	}

	public String WydDecrypt(String pSource,String pKey) 
	{
		if(pSource == null || pKey == null)
        {
            return null;
        }
        
        byte[] bkey = pKey.getBytes();
        // Gives null for an empty string, which is turned into a null result below.
        byte[] bsource = hexStringToBytes(pSource);
                
        if(bsource == null)
        {
            return null;
        }       
        
        // The decrypted output is the same size as the input, so 14 hex characters give 7 bytes
        // here.
        byte[] pDest = new byte[bsource.length];
        
        WydDecrypt(bsource, bsource.length, bkey, bkey.length, pDest);
        
        Log.d("WydDecrypt bytes", String.valueOf(pDest[bsource.length - 1]));
        
        // Zeroing the last byte happens before the copy, and the copy leaves out the last two
        // bytes anyway.
        pDest[bsource.length - 1] = 0;
        
        // drop the two trailing bytes added by the native encoder
        byte[] real = new byte[bsource.length - 2];
        // With 7 decrypted bytes, real holds the first 5, which is the original plaintext length.
        // At least two decoded bytes are needed for this length to be valid.
        for(int i = 0;i < real.length;i++)
        	real[i] = pDest[i];
        
        // Decodes with the platform default charset, the same charset the encrypt path used for
        // getBytes.
        return new String(real);
	}
	
    public static byte[] hexStringToBytes(String hexString) {  
        if (hexString == null || hexString.equals("")) {  
            return null;  
        }  
        hexString = hexString.toUpperCase();  
        // Two characters make one byte; with an odd length the final character is ignored.
        int length = hexString.length() / 2;  
        char[] hexChars = hexString.toCharArray();  
        byte[] d = new byte[length];  
        for (int i = 0; i < length; i++) {  
            int pos = i * 2;  
            // "1F" becomes 1 << 4 | 15, which is 0x1F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));  
        }  
        return d;  
    }  
      
    public static String bytesToHexString(byte[] src){   
        StringBuilder stringBuilder = new StringBuilder("");  
        if (src == null || src.length <= 0) {   
            return null;   
        }   
        for (int i = 0; i < src.length; i++) {   
            // Masking maps a negative byte to 0..255, so -1 prints as "ff" and not as a
            // sign-extended value.
            int v = src[i] & 0xFF;   
            String hv = Integer.toHexString(v);   
            // Pads single-digit values, so 10 is written as "0a" and every byte takes exactly two
            // characters.
            if (hv.length() < 2) {   
                stringBuilder.append(0);   
            }    
            stringBuilder.append(hv);  
        }  
        return stringBuilder.toString();  
    }  
    
    private static byte charToByte(char c) {  
        // The table is uppercase, which matches the toUpperCase call made before parsing.
        return (byte) "0123456789ABCDEF".indexOf(c);  
    }  
}
