// Stand-in for the MES framework's esb.TibcoTaskExecutor (outside code that no registry serves):
// a task that handles one TIBCO Rendezvous message.
package kr.co.mesframe.esb;

public interface TibcoTaskExecutor extends Runnable {
}
