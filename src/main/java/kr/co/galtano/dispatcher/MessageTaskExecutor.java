/*
 * Turns one received JMS message into an XML request document and hands it to an esb
 * OnMessageService. run acknowledges the message, converts it (SimpleMessageConverter by default)
 * and logs the raw payload at debug. It then decodes bytes as UTF-8 or takes text as it is and
 * parses the XML. addDocInfo adds the transaction id and rewrites the source, reply and target
 * subjects in the header before onMessage is called. The message and the service must be set
 * before run, and run logs every failure instead of throwing it.
 */
package kr.co.galtano.dispatcher;

import java.io.UnsupportedEncodingException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import kr.co.mesframe.esb.MessageDelegateTaskExecutor;
import kr.co.mesframe.esb.OnMessageService;
import kr.co.mesframe.util.MessageUtil;
import kr.co.mesframe.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageConverter;
import org.springframework.jms.support.converter.SimpleMessageConverter;

public class MessageTaskExecutor implements MessageDelegateTaskExecutor {

	private static final transient Logger logger = LoggerFactory.getLogger(MessageTaskExecutor.class);

	private Message message;
	private Session session;
	private MessageConverter messageConverter;
	private OnMessageService onMessageService;

	/**
	 * Child element names under //message/header. The xpath fields below are built from them in
	 * declaration order, so renaming one changes its path too.
	 */
	private String sourceSubjectName = "sourcesubject";
	private String replySubjectName = "replysubject";
	private String transactionIdName = "transactionid";
	private String targetSubjectName = "targetsubject";

	private String xpathMessage = "//message";
	private String xpathHeader = xpathMessage + "/" + "header";
	private String xpathSourceSubject = xpathHeader + "/" + sourceSubjectName;
	private String xpathReplySubject = xpathHeader + "/" + replySubjectName;
	private String xpathTransactionid = xpathHeader + "/" + transactionIdName;
	private String xpathTargetSubject = xpathHeader + "/" + targetSubjectName;

	public MessageTaskExecutor() { 
		initDefaultStrategies();
	}

	/**
	 * Takes the message directly; the converter is still set to the default.
	 */
	public MessageTaskExecutor(javax.jms.Message message) {
		this.message = message;
		initDefaultStrategies();
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(javax.jms.Message message) {
		this.message = message;
	}

	public void setSession(javax.jms.Session session) {
		this.session = session;
	}

	public void setMessageConverter(MessageConverter messageConverter) {
		this.messageConverter = messageConverter;
	}

	public void setOnMessageService(OnMessageService onMessageService) {
		this.onMessageService = onMessageService;
	}

	/**
	 * Set the default MessageConverter.
	 * @see org.springframework.jms.support.converter.SimpleMessageConverter
	 */
	private void initDefaultStrategies() {
		// SimpleMessageConverter turns a TextMessage into a String and a BytesMessage into a
		// byte[], which are the two forms run handles.
		setMessageConverter(new SimpleMessageConverter());
	}

	public void run() {
		org.jdom.Document docRequest = null;

		try {
			Object objMsg = null;
			
			try {
				logger.debug("message.getJMSReplyTo()={}", this.message.getJMSReplyTo());
				// The message is acknowledged before it is converted or parsed, so a message that
				// fails later stays acknowledged.
				this.message.acknowledge();
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}
			

			try {
				objMsg = this.messageConverter.fromMessage(this.message);
			} catch (MessageConversionException e) {
				throw new RuntimeException(e);
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}

			// Any exception from this debug log, such as a null payload, is swallowed, so logging
			// cannot stop processing.
			try
			{
				logger.debug("MessageDelegateTaskExecutor.run() Parsing Before Message={}", objMsg.toString());
			}
			catch(Exception ex)
			{
			}
			

			if(objMsg instanceof byte[]){
				String strMsg = null;

				try {
					// Bytes are decoded as UTF-8 regardless of the encoding the XML declares.
					strMsg = StringUtil.convertByteToString((byte[])objMsg, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}

				docRequest = MessageUtil.convertXmlStringToDocument(strMsg);
			}
			else if(objMsg instanceof String)
				docRequest = MessageUtil.convertXmlStringToDocument((String)objMsg);
			else
				throw new RuntimeException(new StringBuilder("Jms Message must be TextMessage or BytesMessage. but this is ").append(objMsg.getClass().getSimpleName()).toString());

			// The header is completed and rewritten before the service reads it.
			addDocInfo(docRequest);

			// The service's returned document is ignored. Any exception from parsing, header
			// rewriting or the service reaches the catch below, which logs only the message text.
			this.onMessageService.onMessage(docRequest);

		} catch(Exception ex){
			//모든 Exception 을 잡아 로그만 남기고 run() 밖으로 전파하지 않는다.
			logger.error("MessageDelegateTaskExecutor.run() Exception={}", ex.getMessage());
		}

	}

	/* add Doc information */
	private void addDocInfo(org.jdom.Document docRequest) {
		// Reads three header subjects and the JMS property replySubject, adds a missing
		// transactionid, then rewrites the header subjects to route the reply. Every failure is
		// rethrown as a RuntimeException.
		try {
			String sourceSubject = "";
			String replySubject = "";
			String targetSubject = "";
			String subject = "";

			// subject holds the JMS property replySubject, which is distinct from the header's
			// replysubject element.
			try {
				// Read the replySubject property of the received Message
				subject = this.message.getStringProperty("replySubject");

				sourceSubject = MessageUtil.selectNode(docRequest, xpathSourceSubject).getText();
				replySubject = MessageUtil.selectNode(docRequest, xpathReplySubject).getText();
				targetSubject = MessageUtil.selectNode(docRequest, xpathTargetSubject).getText();

				// Null texts become "" so the comparisons below work on strings.
				if (sourceSubject == null) {logger.info("SOURCESUBJECT IS NULL");sourceSubject = "";}
				if (replySubject == null) {logger.info("REPLYSUBJECT IS NULL"); replySubject = "";}
				if (targetSubject == null) {logger.info("TARGETSUBJECT IS NULL"); targetSubject = "";}
				if (subject == null) {logger.info("SUBJECT IS NULL");subject = "";}

				// get transactionid
				String transactionID = this.message.getStringProperty("transactionid");

				// The JMS property transactionid fills the header only when it has no
				// transactionid element; an existing element is kept.
				if(MessageUtil.selectNode(docRequest, xpathTransactionid) == null) {
					MessageUtil.setChildText(docRequest, xpathHeader, transactionIdName, transactionID);
				}
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);

			}

			// When the header has no target subject, the reply subject is cleared and the source
			// subject is left as it is.
			if (targetSubject == null || targetSubject.isEmpty()) {
				MessageUtil.setChildText(docRequest, xpathHeader, replySubjectName, "");
			}
			else {
				// When the JMS replySubject property is set, the roles rotate. For example,
				// property "A" and header target "B" give source "A", reply "B" and target "".
				if (subject != null && !subject.isEmpty()) {
					sourceSubject = subject;
					subject = targetSubject;
					replySubject = subject;
					targetSubject = "";
					MessageUtil.setChildText(docRequest, xpathHeader, sourceSubjectName, sourceSubject);
					MessageUtil.setChildText(docRequest, xpathHeader, replySubjectName, subject);
					MessageUtil.setChildText(docRequest, xpathHeader, targetSubjectName, targetSubject);
				}

				// This is reached when the property was empty. For example, target "B", reply "b"
				// and source "C" set the reply to "C", because the match ignores case.
				if (targetSubject.equalsIgnoreCase(replySubject)) {
					MessageUtil.setChildText(docRequest, xpathHeader, replySubjectName, sourceSubject);
				}
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
