/*
 * Provides the job classes that the test event map names. Echo picks its result or its exception
 * from the request's body/action text, so one message name covers each outcome the dispatcher
 * tests check. AndroidEcho always answers with a fixed body.
 */
package kr.co.galtano.dispatcher;

import kr.co.mesframe.exception.MESFrameException;
import kr.co.mesframe.util.MessageUtil;
import mes.errorHandler.CustomException;

import org.jdom.Document;
import org.jdom.Element;

/** Job classes that the test event map names. */
public class Jobs {
	/** Does what the request body's action says. */
	public static class Echo implements kr.co.mesframe.esb.ObjectExecuteService {
		public Object execute(Document doc) throws Exception {
			String action = MessageUtil.selectText(doc, "//message/body/action");
			if (action.equals("document"))
				return doc;
			if (action.equals("null"))
				return null;
			if (action.equals("custom"))
				throw new CustomException("CM-001", new Object[] { "x" });
			if (action.equals("mesframe"))
				throw new MESFrameException("Timeout", new IllegalStateException("lock"));
			if (action.equals("other"))
				throw new IllegalStateException("boom");
			// Any other action, e.g. "hello", gives <body>echo hello</body>.
			return new Element("body").setText("echo " + action);
		}
	}

	public static class AndroidEcho implements kr.co.mesframe.android.ObjectExecuteService {
		public Object execute(Document doc) {
			return new Element("body").setText("android");
		}
	}
}
