// Stand-in for the MES framework's esb.OnMessageService (outside code that no registry serves).
package kr.co.mesframe.esb;

public interface OnMessageService {
	org.jdom.Document onMessage(org.jdom.Document docRequest);
}
