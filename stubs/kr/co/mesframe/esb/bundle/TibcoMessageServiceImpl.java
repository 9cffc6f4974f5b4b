// Stand-in for the MES framework's TibcoMessageServiceImpl (outside code that no registry serves):
// it only keeps the transport that it is given.
package kr.co.mesframe.esb.bundle;

import com.tibco.tibrv.TibrvTransport;

public class TibcoMessageServiceImpl {
	private TibrvTransport transport;

	public void setTransport(TibrvTransport transport) {
		this.transport = transport;
	}
}
