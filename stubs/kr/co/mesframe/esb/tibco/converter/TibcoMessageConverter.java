// Stand-in for the MES framework's TibcoMessageConverter (outside code that no registry serves).
package kr.co.mesframe.esb.tibco.converter;

import com.tibco.tibrv.TibrvMsg;

public class TibcoMessageConverter {
	/** The value of the named field of the message. */
	public Object fromMessage(TibrvMsg message, String fieldName) {
		return message.get(fieldName);
	}
}
