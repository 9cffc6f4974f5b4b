// Stand-in for the MES framework's android.OnMessageService (outside code that no registry serves).
package kr.co.mesframe.android;

public interface OnMessageService {
	org.jdom.Document onMessage(org.jdom.Document docRequest);
}
