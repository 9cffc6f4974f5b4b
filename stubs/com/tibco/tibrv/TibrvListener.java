// Stand-in for TIBCO Rendezvous's TibrvListener (outside code that no registry serves; no daemon
// runs here): the transport that a message came in on.
package com.tibco.tibrv;

public class TibrvListener {
	private final TibrvTransport transport;

	public TibrvListener(TibrvTransport transport) {
		this.transport = transport;
	}

	public TibrvTransport getTransport() {
		return transport;
	}
}
