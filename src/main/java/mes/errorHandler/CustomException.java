package mes.errorHandler;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A business error named by a code of the message catalog (mes/errorHandler/messages.properties).
 */
public class CustomException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String code;
	private final Object[] args;

	public CustomException(String code, Object[] args) {
		super(code);
		this.code = code;
		this.args = args;
	}

	/** The code and the catalog's text for it, formatted with the args, e.g. "CM-001;no job class for message X". */
	public String getCustomExceptionMessage() {
		return code + ";" + MessageFormat.format(ResourceBundle.getBundle("mes.errorHandler.messages").getString(code), args);
	}

	public String getExceptionType() {
		return "Error";
	}
}
