/*
 * A1Util: the native table cipher behind com.privelix.utils.DdfcGameUtil.
 *
 * The key table seeds an RC4-style permutation table. Encrypting n bytes gives n + 2 bytes: the
 * data, XORed with the table's stream, then two tag bytes taken from a hash of the data. The tag
 * is also mixed into the table, so equal keys still give unrelated streams for different data.
 * Decrypting m bytes reads the tag from the last two bytes, rebuilds the same table and writes
 * the m - 2 data bytes followed by the tag.
 */
#include <jni.h>

static void initTable(unsigned char table[256], const unsigned char *key, int keyLen,
		unsigned char tag0, unsigned char tag1)
{
	int i, j = 0, n = keyLen + 2;
	for (i = 0; i < 256; i++)
		table[i] = (unsigned char)i;
	for (i = 0; i < 256; i++)
	{
		int k = i % n;
		unsigned char b = k < keyLen ? key[k] : (k == keyLen ? tag0 : tag1);
		unsigned char t = table[i];
		j = (j + t + b) & 0xFF;
		table[i] = table[j];
		table[j] = t;
	}
}

/* XORs len bytes of src into dest with the table's stream, after dropping its first 256 bytes. */
static void runTable(unsigned char table[256], const unsigned char *src, unsigned char *dest, int len)
{
	int i = 0, j = 0, p;
	for (p = -256; p < len; p++)
	{
		unsigned char t;
		i = (i + 1) & 0xFF;
		j = (j + table[i]) & 0xFF;
		t = table[i];
		table[i] = table[j];
		table[j] = t;
		if (p >= 0)
			dest[p] = src[p] ^ table[(table[i] + table[j]) & 0xFF];
	}
}

JNIEXPORT void JNICALL Java_com_privelix_utils_DdfcGameUtil_WydEncrypt(JNIEnv *env, jobject thiz,
		jbyteArray pSource, jbyteArray pDest, jint nLength, jbyteArray pEncodeTable, jint nTableCount)
{
	unsigned char table[256];
	unsigned int hash = 2166136261u;
	int i;
	jbyte *src = (*env)->GetByteArrayElements(env, pSource, NULL);
	jbyte *dest = (*env)->GetByteArrayElements(env, pDest, NULL);
	jbyte *key = (*env)->GetByteArrayElements(env, pEncodeTable, NULL);

	/* the tag: FNV-1a of key and data, folded to 16 bits */
	for (i = 0; i < nTableCount; i++)
		hash = (hash ^ (unsigned char)key[i]) * 16777619u;
	for (i = 0; i < nLength; i++)
		hash = (hash ^ (unsigned char)src[i]) * 16777619u;
	hash ^= hash >> 16;
	dest[nLength] = (jbyte)(hash & 0xFF);
	dest[nLength + 1] = (jbyte)((hash >> 8) & 0xFF);

	initTable(table, (const unsigned char *)key, nTableCount, (unsigned char)dest[nLength], (unsigned char)dest[nLength + 1]);
	runTable(table, (const unsigned char *)src, (unsigned char *)dest, nLength);

	(*env)->ReleaseByteArrayElements(env, pEncodeTable, key, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, pDest, dest, 0);
	(*env)->ReleaseByteArrayElements(env, pSource, src, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_privelix_utils_DdfcGameUtil_WydDecrypt(JNIEnv *env, jobject thiz,
		jbyteArray pSource, jint nLength, jbyteArray pDecodeTable, jint nTableCount, jbyteArray pDest)
{
	unsigned char table[256];
	jbyte *src, *dest, *key;

	/* too short to hold the tag: nothing to decrypt */
	if (nLength < 2)
		return;
	src = (*env)->GetByteArrayElements(env, pSource, NULL);
	dest = (*env)->GetByteArrayElements(env, pDest, NULL);
	key = (*env)->GetByteArrayElements(env, pDecodeTable, NULL);

	initTable(table, (const unsigned char *)key, nTableCount, (unsigned char)src[nLength - 2], (unsigned char)src[nLength - 1]);
	runTable(table, (const unsigned char *)src, (unsigned char *)dest, nLength - 2);
	dest[nLength - 2] = src[nLength - 2];
	dest[nLength - 1] = src[nLength - 1];

	(*env)->ReleaseByteArrayElements(env, pDecodeTable, key, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, pDest, dest, 0);
	(*env)->ReleaseByteArrayElements(env, pSource, src, JNI_ABORT);
}
