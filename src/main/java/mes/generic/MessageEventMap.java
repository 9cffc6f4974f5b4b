/*
 * Loads a properties file once, at construction, into a map from message name to job class name.
 * getEventMap hands out that same mutable map. A file that cannot be opened or read fails the
 * constructor with an IOException.
 */
package mes.generic;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Message name to job class name, read from a properties file of lines MessageName=job.class.Name.
 */
public class MessageEventMap {
	private final Map<String, String> eventMap = new HashMap<String, String>();

	public MessageEventMap(String fileName) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(fileName);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		for (String name : properties.stringPropertyNames())
			eventMap.put(name, properties.getProperty(name));
	}

	public Map<String, String> getEventMap() {
		return eventMap;
	}
}
