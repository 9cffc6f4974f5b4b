// Stand-in for the MES framework's android.ObjectExecuteService (outside code that no registry serves):
// the job class that a message name is mapped to.
package kr.co.mesframe.android;

public interface ObjectExecuteService {
	Object execute(org.jdom.Document doc) throws Exception;
}
