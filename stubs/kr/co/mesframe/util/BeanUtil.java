// Stand-in for the MES framework's BeanUtil (outside code that no registry serves).
package kr.co.mesframe.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import kr.co.mesframe.exception.MESFrameException;

public class BeanUtil {
	/** Fails while a static field of the proxy class is still null, that is, before it is set up. */
	public static void checkProxy(Class<?> proxyClass) throws MESFrameException {
		for (Field field : proxyClass.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			try {
				if (field.get(null) == null)
					throw new MESFrameException(proxyClass.getSimpleName() + "." + field.getName() + " is not set", null);
			} catch (IllegalAccessException e) {
				throw new MESFrameException(e.getMessage(), e);
			}
		}
	}
}
