/*
 * Runs the server in this process on a non-persistent VM broker, then acts as its client. Most
 * tests send a request built by request to a queue, wait on that request's own reply queue and
 * check the reply's XML. The Tibco test runs the executor itself, and the last two tests call
 * MessageDispatcher.onMessage on the test thread. Those two then read the transaction steps that
 * MESFrameProxy recorded for that thread.
 */
package kr.co.galtano.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import kr.co.mesframe.MESFrameProxy;
import kr.co.mesframe.util.MessageUtil;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.jdom.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvTransport;

/** The jobs, through the server as DispatcherMain starts it, and the dispatchers' rules. */
public class DispatcherTest {
	/**
	 * The client connects with the same URL as the server, so both share the one in-VM broker.
	 */
	private static final String BROKER = "vm://test?broker.persistent=false&broker.useJmx=false";
	private static Connection server;
	private static Connection client;
	private static Session session;

	@BeforeClass
	public static void start() throws Exception {
		// These must be set before DispatcherMain.start, which reads each property only while it
		// starts.
		System.setProperty("broker", BROKER);
		System.setProperty("eventmap", "src/test/resources/test-eventmap.properties");
		System.setProperty("subject", "REQ");
		System.setProperty("androidSubject", "AREQ");
		// With this value, unmappedReplyRunsTheServersReplyClass expects an unmapped reply name to
		// be handled by mes.abc.biz.Reply.
		System.setProperty("svr", "ABCsvr");
		server = DispatcherMain.start();
		client = new ActiveMQConnectionFactory(BROKER).createConnection();
		client.start();
		// The client acknowledges automatically on receive, while the server's session uses client
		// acknowledgement.
		session = client.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterClass
	public static void stop() throws Exception {
		client.close();
		server.close();
	}

	static String request(String messageName, String replySubject, String action) {
		return "<message><header><messagename>" + messageName + "</messagename><sourcesubject>S</sourcesubject><replysubject>"
				+ replySubject + "</replysubject><targetsubject>T</targetsubject><transactionid>1</transactionid></header><body><action>"
				+ action + "</action></body></message>";
	}

	private static Document send(String queue, String messageName, String action) throws Exception {
		// Gives each message name and action its own reply queue, e.g. "reply.Echo.hello", so
		// replies from different tests never meet on one queue.
		String replySubject = "reply." + messageName + "." + action;
		session.createProducer(session.createQueue(queue)).send(session.createTextMessage(request(messageName, replySubject, action)));
		return receive(replySubject, 10000);
	}

	private static Document receive(String queue, long timeout) throws Exception {
		// A fresh consumer is used for each call and closed after one receive, so no idle consumer
		// remains to take a later test's message.
		MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
		TextMessage reply = (TextMessage) consumer.receive(timeout);
		consumer.close();
		// Returns null when nothing arrived within the timeout.
		return reply == null ? null : MessageUtil.convertXmlStringToDocument(reply.getText());
	}

	private static String text(Document doc, String xpath) throws Exception {
		return MessageUtil.selectText(doc, xpath);
	}

	@Test
	public void mappedRequestIsAnsweredWithItsJobsReply() throws Exception {
		Document reply = send("REQ", "Echo", "hello");
		assertEquals("EchoReply", text(reply, "//message/header/messagename"));
		assertEquals("echo hello", text(reply, "//message/body"));
	}

	@Test
	public void unmappedRequestIsAnsweredWithCM001() throws Exception {
		Document reply = send("REQ", "Unknown", "hello");
		assertEquals("Error", text(reply, "//message/return/returntype"));
		// The expected text is the code, a semicolon, then the catalog text for CM-001 formatted
		// with the unmapped message name.
		assertEquals("CM-001;no job class for message Unknown", text(reply, "//message/return/returnmessage"));
	}

	@Test
	public void unmappedReplyRunsTheServersReplyClass() throws Exception {
		// "LotReply" is not in the event map and ends in Reply.
		assertEquals("handled by Reply", text(send("REQ", "LotReply", "x"), "//message/body"));
	}

	@Test
	public void androidRequestsAreAnsweredThroughAndroidDispatcher() throws Exception {
		assertEquals("android", text(send("AREQ", "AndroidEcho", "x"), "//message/body"));
		assertEquals("CM-001;no job class for message Unknown", text(send("AREQ", "Unknown", "x"), "//message/return/returnmessage"));
	}

	@Test
	public void tibcoMessageReachesMessageDispatcher() throws Exception {
		TibrvMsg text = new TibrvMsg();
		text.add("DATA", request("Echo", "tibco.text", "text"));
		// A transport reply subject becomes sourcesubject, and the reply goes to the targetsubject.
		TibrvMsg bytes = new TibrvMsg();
		bytes.add("DATA", request("Echo", "", "bytes").getBytes("UTF-8"));
		bytes.setReplySubject("tibco.bytes");
		for (TibrvMsg message : Arrays.asList(text, bytes)) {
			TibcoMessageTaskExecutor taskExecutor = new TibcoMessageTaskExecutor(message);
			taskExecutor.setListener(new TibrvListener(new TibrvTransport()));
			taskExecutor.setOnMessageService(new MessageDispatcher());
			taskExecutor.run();
		}
		// This message has no transport reply subject, so its reply is expected on its header's
		// replysubject "tibco.text".
		assertEquals("echo text", text(receive("tibco.text", 10000), "//message/body"));
		assertEquals("echo bytes", text(receive("T", 10000), "//message/body"));
	}

	private static Document dispatch(String action, String replySubject) throws Exception {
		new MessageDispatcher().onMessage(MessageUtil.convertXmlStringToDocument(request("Echo", replySubject, action)));
		// The "none" queue is used only for the null action, which is expected to send no reply,
		// so that case waits just 500 ms and yields null.
		return receive(replySubject, replySubject.equals("none") ? 500 : 10000);
	}

	@Test
	public void jobResultsCommit() throws Exception {
		Document reply = dispatch("document", "dispatch.document");
		// A job that returns the request document itself is expected to be sent back unchanged, so
		// messagename stays "Echo" without "Reply".
		assertEquals("Echo", text(reply, "//message/header/messagename"));
		// The step list is per thread and cleared by begin, and onMessage runs on this thread, so
		// it holds only this dispatch's steps.
		assertEquals(Arrays.asList("begin", "commit"), MESFrameProxy.getTxManager().getSteps());
		assertEquals("echo element", text(dispatch("element", "dispatch.element"), "//message/body"));
		assertNull(dispatch("null", "none"));
		// A null job result still commits.
		assertEquals(Arrays.asList("begin", "commit"), MESFrameProxy.getTxManager().getSteps());
	}

	@Test
	public void jobErrorsRollBackAndAnswerWithAnError() throws Exception {
		// A CustomException gives its code and catalog text formatted with "x". A
		// MESFrameException is expected as "9999;", then its cause's toString, ";" and its
		// message. Any other exception gives its toString.
		String[][] cases = { { "custom", "CM-001;no job class for message x" },
				{ "mesframe", "9999;java.lang.IllegalStateException: lock;Timeout" },
				{ "other", "java.lang.IllegalStateException: boom" } };
		for (String[] c : cases) {
			Document reply = dispatch(c[0], "dispatch." + c[0]);
			assertEquals(c[1], text(reply, "//message/return/returnmessage"));
			assertEquals("EchoReply", text(reply, "//message/header/messagename"));
			assertEquals(Arrays.asList("begin", "rollback"), MESFrameProxy.getTxManager().getSteps());
		}
	}
}
