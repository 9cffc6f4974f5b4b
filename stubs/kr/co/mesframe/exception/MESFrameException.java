// Stand-in for the MES framework's MESFrameException (outside code that no registry serves).
package kr.co.mesframe.exception;

public class MESFrameException extends Exception {
	private static final long serialVersionUID = 1L;

	public MESFrameException(String message, Throwable cause) {
		super(message, cause);
	}
}
