/*
 * Receives a parsed request document, picks a job class from its header message name, runs that
 * job inside a transaction and sends the result or an error back through the message adaptor.
 * onMessage opens the transaction and calls invoke. invoke reads //message/header/messagename and
 * asks createMessage for a new ObjectExecuteService instance, then calls its execute. A Document
 * or Element result is sent as a reply and the transaction is committed. Any exception rolls the
 * transaction back and becomes an error reply.
 */
package kr.co.galtano.dispatcher;

import java.util.Map;

import kr.co.mesframe.MESFrameProxy;
import kr.co.mesframe.android.ObjectExecuteService;
import kr.co.mesframe.android.OnMessageService;
import kr.co.mesframe.exception.MESFrameException;
import kr.co.mesframe.util.BeanUtil;
import kr.co.mesframe.util.MessageUtil;

import mes.errorHandler.CustomException;
import mes.generic.GenericServiceProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidDispatcher implements OnMessageService{
	private static final transient Logger logger = LoggerFactory.getLogger(AndroidDispatcher.class);

	/**
	 * XPath of the header element whose text invoke uses as the lookup key for createMessage.
	 */
	private String xpathTargetObjectName = "//message/header/messagename";

	@Override
	public org.jdom.Document onMessage(org.jdom.Document docRequest) {

		try {
			if(logger.isDebugEnabled())
				logger.debug("\n{}", MessageUtil.convertDocumentToXmlString(docRequest));

			// The transaction is opened before the job runs, so the job's work is covered by the
			// forced commit or rollback below.
			MESFrameProxy.getTxManager().begin();
			Object objResponse = this.invoke(docRequest);
			// A null result, or a result of any other type, sends no reply, but the transaction is
			// still committed.
			if(objResponse !=null)
			{
				if(objResponse instanceof org.jdom.Document)
					GenericServiceProxy.getMessageAdaptor().sendReply((org.jdom.Document)objResponse);
				else if(objResponse instanceof org.jdom.Element)
					GenericServiceProxy.getMessageAdaptor().sendReply(docRequest, (org.jdom.Element)objResponse);
			}
			MESFrameProxy.getTxManager().lastCommitForce();

		} catch(Exception e){
			// The rollback runs before the error reply is sent, so the job's work is undone first.
			MESFrameProxy.getTxManager().lastRollbackForce();

			if(e instanceof CustomException) {
				logger.error(String.format("[%s] Execute Error", this.getClass().getSimpleName()), e);
				GenericServiceProxy.getMessageAdaptor().sendReplyError(docRequest,((CustomException)e).getCustomExceptionMessage(),((CustomException)e).getExceptionType());
			}
			else if(e instanceof MESFrameException) {
				logger.error(String.format("[%s] Execute Error", this.getClass().getSimpleName()), e);
				// The error text has the form "9999;<cause>;<message>"; a missing cause is printed
				// as "null".
				GenericServiceProxy.getMessageAdaptor().sendReplyError(docRequest,"9999" + ";" +((MESFrameException)e).getCause() + ";" + ((MESFrameException)e).getMessage(),"Error");
			} else {

				logger.error(String.format("[%s] Execute Error", this.getClass().getSimpleName()), e);
				GenericServiceProxy.getMessageAdaptor().sendReplyError(docRequest, e);
			}
		}
		// Replies go out through the adaptor, so the returned document is always null.
		return null;
	}

	private Object invoke(org.jdom.Document docRequest) throws Exception
	{
		Object returnObject = null;
		try
		{
			String targetObjectName = MessageUtil.selectText(docRequest, xpathTargetObjectName);

			ObjectExecuteService executeService = this.createMessage(targetObjectName);
			returnObject = executeService.execute(docRequest);
		}
		catch(Exception ex)
		{
			throw ex;
		}

		return returnObject;
	}

	/**
	 * Message Name 을 인자로 넘겨서 이에 해당하는 ObjectExecuteService 구현 클래스 Instance 를 구한다. 
	 */
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	public ObjectExecuteService createMessage(String messageName) throws Exception {
		// This check is outside the try, so anything it throws reaches the caller as it is rather
		// than as CM-001.
		BeanUtil.checkProxy(GenericServiceProxy.class);
		try{ 
			Class jobClass = null;
			Map <String, String> eventMap = GenericServiceProxy.getMessageEventMap().getEventMap();
			logger.debug(String.format("[%s] - Event Dispatching Start...",messageName));
			// An exact key in the event map wins. Otherwise any name containing "Reply"
			// (case-sensitive) falls back to a shared reply job, and every other name fails with
			// CM-001.
			if (eventMap.containsKey(messageName)) {
				logger.debug("Step 1");
				jobClass = Class.forName(eventMap.get(messageName));
				logger.debug(String.format("Discovered job class for message[%s] : %s", messageName, eventMap.get(messageName)));
			} else {
				if(messageName.indexOf("Reply")>-1){
					logger.debug("Step 2");
					// The class name is built from the system property "svr". For example,
					// "ABCsvr" becomes "ABC." after the replace, "abc." after lowercasing, and
					// "mes.abc.biz.Reply" in the end.
					jobClass = Class.forName(new StringBuilder("mes.").append(System.getProperty("svr").replace("svr", ".").toLowerCase()).append("biz.Reply").toString());
					logger.debug(String.format("Discovered job class for message[%s] : %s", messageName, new StringBuilder("mes.").append(System.getProperty("svr").replace("svr", ".").toLowerCase()).append("biz.Reply").toString()));
				} else {
					logger.debug(String.format("No job class for message[%s]", messageName));
					throw new CustomException("CM-001", new Object[]{messageName});
				}
			}
			// A fresh instance is made for each message through the no-argument constructor; a
			// class that is not an ObjectExecuteService fails at this cast.
			ObjectExecuteService jobTask = (ObjectExecuteService) jobClass.newInstance();
			logger.info(String.format("Completed to load job instance for message[%s] : %s", messageName, jobTask.toString()));
			return jobTask;
		}
		catch(Exception ex){
			// Every failure in the block ends up as CM-001 with the message name, including a
			// missing class, a failed instantiation or an unset svr property (null.replace).
			// onMessage then reports it through its CustomException branch.
			throw new CustomException("CM-001", new Object[]{messageName});
		}
	}
}
