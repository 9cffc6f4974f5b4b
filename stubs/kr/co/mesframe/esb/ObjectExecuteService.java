// Stand-in for the MES framework's esb.ObjectExecuteService (outside code that no registry serves):
// the job class that a message name is mapped to.
package kr.co.mesframe.esb;

public interface ObjectExecuteService {
	Object execute(org.jdom.Document doc) throws Exception;
}
