// Stand-in for TIBCO Rendezvous's TibrvMsg (outside code that no registry serves; no daemon runs
// here): named fields and a reply subject.
package com.tibco.tibrv;

import java.util.HashMap;
import java.util.Map;

public class TibrvMsg {
	private final Map<String, Object> fields = new HashMap<String, Object>();
	private String replySubject;

	public void add(String name, Object value) {
		fields.put(name, value);
	}

	public Object get(String name) {
		return fields.get(name);
	}

	public String getReplySubject() {
		return replySubject;
	}

	public void setReplySubject(String replySubject) {
		this.replySubject = replySubject;
	}
}
