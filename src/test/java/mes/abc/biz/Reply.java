package mes.abc.biz;

import kr.co.mesframe.esb.ObjectExecuteService;

import org.jdom.Document;
import org.jdom.Element;

/** The Reply class that the dispatcher falls back to with svr=ABCsvr. */
public class Reply implements ObjectExecuteService {
	public Object execute(Document doc) {
		return new Element("body").setText("handled by Reply");
	}
}
