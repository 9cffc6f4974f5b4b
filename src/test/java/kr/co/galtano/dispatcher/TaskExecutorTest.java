/*
 * Runs each message through MessageTaskExecutor and then AndroidTaskExecutor, capturing the
 * document that each hands to its OnMessageService. It checks that both give the same header and
 * keep the non-ASCII body intact. Headers are compared as one comma-joined string of four fields.
 */
package kr.co.galtano.dispatcher;

import static org.junit.Assert.assertEquals;

import javax.jms.BytesMessage;
import javax.jms.Message;

import kr.co.mesframe.util.MessageUtil;

import org.apache.activemq.command.ActiveMQBytesMessage;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.jdom.Document;
import org.junit.Test;

/** The header rewrite of MessageTaskExecutor and AndroidTaskExecutor, which must agree. */
public class TaskExecutorTest {
	private Document received;

	/**
	 * transactionId is raw XML put into the header: pass "" to leave the transactionid element
	 * out.
	 */
	private static String request(String source, String reply, String target, String transactionId) {
		return "<message><header><messagename>Echo</messagename><sourcesubject>" + source + "</sourcesubject><replysubject>" + reply
				+ "</replysubject><targetsubject>" + target + "</targetsubject>" + transactionId + "</header><body>설비</body></message>";
	}

	private static Message text(String xml, String replySubject, String transactionId) throws Exception {
		ActiveMQTextMessage message = new ActiveMQTextMessage();
		message.setText(xml);
		message.setStringProperty("replySubject", replySubject);
		message.setStringProperty("transactionid", transactionId);
		return message;
	}

	/** The header that both executors hand on, as "source,reply,target,transactionid". */
	private String rewrite(Message message) throws Exception {
		MessageTaskExecutor taskExecutor = new MessageTaskExecutor(message);
		taskExecutor.setOnMessageService(doc -> received = doc);
		taskExecutor.run();
		String header = header(received);
		// Cleared so that the second executor must set received itself for the comparison to mean
		// anything.
		received = null;
		// The first executor read the body to its end, and reset rewinds it so the second executor
		// can read it again.
		if (message instanceof BytesMessage)
			((BytesMessage) message).reset();
		AndroidTaskExecutor androidTaskExecutor = new AndroidTaskExecutor(message);
		androidTaskExecutor.setOnMessageService(doc -> received = doc);
		androidTaskExecutor.run();
		assertEquals(header, header(received));
		assertEquals("설비", MessageUtil.selectText(received, "//message/body"));
		return header;
	}

	private static String header(Document doc) throws Exception {
		String header = "";
		for (String name : new String[] { "sourcesubject", "replysubject", "targetsubject", "transactionid" })
			header += (header.isEmpty() ? "" : ",") + MessageUtil.selectText(doc, "//message/header/" + name);
		return header;
	}

	@Test
	public void subjectsAreRewritten() throws Exception {
		// With a replySubject property A and a targetsubject T, A is expected to become
		// sourcesubject, T the replysubject, and targetsubject is cleared. With no targetsubject,
		// S stays and R is dropped. With no property, S,R,T is kept, but replysubject T over
		// targetsubject t becomes S. Each case takes transactionid P from the property.
		assertEquals("S,,,P", rewrite(text(request("S", "R", "", ""), "A", "P")));
		assertEquals("A,T,,P", rewrite(text(request("S", "R", "T", ""), "A", "P")));
		assertEquals("A,T,,P", rewrite(text(request("S", "", "T", ""), "A", "P")));
		assertEquals("S,R,T,P", rewrite(text(request("S", "R", "T", ""), null, "P")));
		assertEquals("S,S,t,P", rewrite(text(request("S", "T", "t", ""), null, "P")));
	}

	@Test
	public void transactionIdOfTheHeaderWinsOverTheProperty() throws Exception {
		// The header's H is kept although the property says P.
		assertEquals("S,R,T,H", rewrite(text(request("S", "R", "T", "<transactionid>H</transactionid>"), null, "P")));
	}

	@Test
	public void bytesMessageIsReadAsUtf8() throws Exception {
		ActiveMQBytesMessage message = new ActiveMQBytesMessage();
		// UTF-8 bytes of the non-ASCII body, which must decode back unchanged.
		message.writeBytes(request("S", "R", "T", "").getBytes("UTF-8"));
		message.setStringProperty("transactionid", "P");
		// Switches the new message from writing to reading, so the executors can read the bytes
		// just written.
		message.reset();
		assertEquals("S,R,T,P", rewrite(message));
	}
}
