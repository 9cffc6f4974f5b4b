/*
 * Holds the message adaptor and event map in static fields, which DispatcherMain.start sets before
 * any consumer is created. Each getter returns null until its setter has run, and a later set
 * replaces the value for every caller.
 */
package mes.generic;

/**
 * The services that the dispatchers reach, set once by the start.
 */
public class GenericServiceProxy {
	private static MessageAdaptor messageAdaptor;
	private static MessageEventMap messageEventMap;

	public static MessageAdaptor getMessageAdaptor() {
		return messageAdaptor;
	}

	public static void setMessageAdaptor(MessageAdaptor messageAdaptor) {
		GenericServiceProxy.messageAdaptor = messageAdaptor;
	}

	public static MessageEventMap getMessageEventMap() {
		return messageEventMap;
	}

	public static void setMessageEventMap(MessageEventMap messageEventMap) {
		GenericServiceProxy.messageEventMap = messageEventMap;
	}
}
