/*
 * Carries the reply to a web-service call as four strings that JAXB maps to and from the child
 * elements of the ABSServiceResponse root element, reading and writing the protected fields
 * directly. The accessors neither check nor convert values. An element absent from the input
 * leaves its field null, and a null field is omitted from the output.
 */
package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element ABSServiceResponse (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ABSServiceResponse")
@XmlRootElement(name = "ABSServiceResponse")
public class ABSServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "MessageID")
	protected String messageID;
	/**
	 * ResponseCode and Code are separate elements, and each is set and read on its own.
	 */
	@XmlElement(name = "ResponseCode")
	protected String responseCode;
	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Message")
	protected String message;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String value) {
		this.messageID = value;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String value) {
		this.responseCode = value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String value) {
		this.message = value;
	}

}
