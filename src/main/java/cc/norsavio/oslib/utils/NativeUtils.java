/*
 * Declares static native entry points whose bodies live in the "os-lib" native library, loaded by
 * the static initializer. Each takes and returns only strings or byte arrays, so calls into this
 * class need that library loaded first.
 */
package cc.norsavio.oslib.utils;

public class NativeUtils {
	public final static int defaultMode = 0;

	public native static String getObjConfigState(String issuerId);
	public native static String getSafeConfigState(String issuerId);
	public native static String getForwardConfigState(String issuerId);

	public native static String aesEncrypt(String data, String key, String toVec);
	public native static String aesDecrypt(String str, String key, String toVec);

	public native static byte[] getAesIv(String toVec);
	public native static byte[] getAesObsIv();
	public native static byte[] getAesObsKey();

	public native static String aesDecryptOBS(String data);

	public native static String getAppState(String packageName, String appState);

	public native static String appAesDecrypt(String data, String toVec);

	static {
		// Runs once when the class is initialized, so the library is bound before any native
		// method here can be called; if it cannot be loaded, class initialization fails.
		System.loadLibrary("os-lib");
	}
}
