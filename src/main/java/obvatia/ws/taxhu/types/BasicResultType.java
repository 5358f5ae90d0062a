package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Result part of every answer: function code (OK / ERROR), error code and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BasicResultType {
	/**
	 * Plain text rather than an enum, so any function code unmarshals. Compare it with the exact
	 * strings OK or ERROR.
	 */
	@XmlElement(name = "funcCode")
	protected String funcCode;
	@XmlElement(name = "errorCode")
	protected String errorCode;
	@XmlElement(name = "message")
	protected String message;

	public String getFuncCode() {
		return funcCode;
	}

	public void setFuncCode(String value) {
		this.funcCode = value;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String value) {
		this.errorCode = value;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String value) {
		this.message = value;
	}
}
