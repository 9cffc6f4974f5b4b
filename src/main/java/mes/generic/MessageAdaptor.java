package mes.generic;

import javax.jms.ConnectionFactory;

import kr.co.mesframe.util.MessageUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;

/**
 * Sends replies as JMS text messages of their XML to the queue that the header's replysubject
 * names; nothing is sent where that is empty. A reply built from a request has "Reply" added to
 * its messagename.
 */
public class MessageAdaptor {
	private static final Logger logger = LoggerFactory.getLogger(MessageAdaptor.class);

	private static final String xpathMessage = "//message";
	private static final String xpathHeader = xpathMessage + "/header";

	private final JmsTemplate jmsTemplate;

	public MessageAdaptor(ConnectionFactory connectionFactory) {
		this.jmsTemplate = new JmsTemplate(connectionFactory);
	}

	public void sendReply(Document docReply) {
		try {
			String replySubject = MessageUtil.selectText(docReply, xpathHeader + "/replysubject");
			if (replySubject.isEmpty()) {
				logger.debug("No replysubject: no reply is sent");
				return;
			}
			jmsTemplate.convertAndSend(replySubject, MessageUtil.convertDocumentToXmlString(docReply));
		} catch (JDOMException e) {
			logger.error("Reply not sent", e);
		}
	}

	/** Sends a copy of the request whose body is the given element. */
	public void sendReply(Document docRequest, Element body) {
		try {
			Document docReply = createReply(docRequest);
			Element message = MessageUtil.selectNode(docReply, xpathMessage);
			message.removeChild("body");
			message.addContent((Element) body.clone());
			sendReply(docReply);
		} catch (JDOMException e) {
			logger.error("Reply not sent", e);
		}
	}

	/** Sends a copy of the request with a return element that holds the error's type and message. */
	public void sendReplyError(Document docRequest, String errorMessage, String errorType) {
		try {
			Document docReply = createReply(docRequest);
			Element result = new Element("return");
			result.addContent(new Element("returntype").setText(errorType));
			result.addContent(new Element("returnmessage").setText(errorMessage));
			MessageUtil.selectNode(docReply, xpathMessage).addContent(result);
			sendReply(docReply);
		} catch (JDOMException e) {
			logger.error("Reply not sent", e);
		}
	}

	public void sendReplyError(Document docRequest, Exception e) {
		sendReplyError(docRequest, e.toString(), "Error");
	}

	private Document createReply(Document docRequest) throws JDOMException {
		Document docReply = (Document) docRequest.clone();
		Element messageName = MessageUtil.selectNode(docReply, xpathHeader + "/messagename");
		messageName.setText(messageName.getText() + "Reply");
		return docReply;
	}
}
