// Stand-in for TIBCO Rendezvous's TibrvTransport (outside code that no registry serves; no daemon
// runs here).
package com.tibco.tibrv;

public class TibrvTransport {
}
