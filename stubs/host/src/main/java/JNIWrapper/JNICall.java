// Stand-in for the IDE maker's native reader of stack information (.sni) files. The native library is not available,
// so an imported file yields no entries.
package JNIWrapper;

public class JNICall {

	private static final JNICall INSTANCE = new JNICall();

	public static JNICall getInstance() {
		return INSTANCE;
	}

	public void importStackFile(String fileName) {
	}

	/** @return the keys of the entries of the file imported last */
	public String[] getAllKeys() {
		return new String[0];
	}

	public String getFunctionNameByKey(String key) {
		return null;
	}

	public String getSourceByKey(String key) {
		return null;
	}

	public long getStackSizeByKey(String key) {
		return 0;
	}
}
