package kr.co.galtano.dispatcher;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import mes.generic.GenericServiceProxy;
import mes.generic.MessageAdaptor;
import mes.generic.MessageEventMap;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Starts the server: sets up GenericServiceProxy and hands each message on the request queues to
 * a task executor and its dispatcher. Settings are system properties: svr, broker, eventmap,
 * subject and androidSubject.
 */
public class DispatcherMain {

	public static void main(String[] args) throws Exception {
		start();
		// The connection's threads serve the queues until the process is stopped.
		Thread.currentThread().join();
	}

	public static Connection start() throws Exception {
		ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
				System.getProperty("broker", "vm:(broker:(tcp://localhost:61616)?persistent=false)"));
		GenericServiceProxy.setMessageAdaptor(new MessageAdaptor(connectionFactory));
		GenericServiceProxy.setMessageEventMap(new MessageEventMap(System.getProperty("eventmap")));

		Connection connection = connectionFactory.createConnection();
		final Session session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
		session.createConsumer(session.createQueue(System.getProperty("subject"))).setMessageListener(new MessageListener() {
			public void onMessage(Message message) {
				MessageTaskExecutor taskExecutor = new MessageTaskExecutor(message);
				taskExecutor.setSession(session);
				taskExecutor.setOnMessageService(new MessageDispatcher());
				taskExecutor.run();
			}
		});
		session.createConsumer(session.createQueue(System.getProperty("androidSubject"))).setMessageListener(new MessageListener() {
			public void onMessage(Message message) {
				AndroidTaskExecutor taskExecutor = new AndroidTaskExecutor(message);
				taskExecutor.setSession(session);
				taskExecutor.setOnMessageService(new AndroidDispatcher());
				taskExecutor.run();
			}
		});
		connection.start();
		return connection;
	}
}
