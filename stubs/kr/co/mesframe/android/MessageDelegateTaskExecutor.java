// Stand-in for the MES framework's android.MessageDelegateTaskExecutor (outside code that no registry
// serves): a task that handles one JMS message.
package kr.co.mesframe.android;

public interface MessageDelegateTaskExecutor extends Runnable {
}
