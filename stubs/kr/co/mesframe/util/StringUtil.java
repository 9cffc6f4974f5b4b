// Stand-in for the MES framework's StringUtil (outside code that no registry serves).
package kr.co.mesframe.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {
	public static String convertByteToString(byte[] bytes, String charset) throws UnsupportedEncodingException {
		return new String(bytes, charset);
	}
}
