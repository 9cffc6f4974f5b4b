// Stand-in for the MES framework's esb.MessageDelegateTaskExecutor (outside code that no registry
// serves): a task that handles one JMS message.
package kr.co.mesframe.esb;

public interface MessageDelegateTaskExecutor extends Runnable {
}
