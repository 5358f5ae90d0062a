/*
 * Carries the header of a web-service message as six strings that JAXB maps to and from the child
 * elements of the ABSServiceHeader root element. With field access, JAXB reads and writes the
 * protected fields directly, so the getters and setters serve Java callers only and check nothing.
 * A field left null has its element left out when marshalled, and an element missing from the
 * input leaves its field null.
 */
package obvatia.webservice.generated.xmlbindings.absserviceheader;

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
 * JAXB binding of the web-service XML element ABSServiceHeader (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ABSServiceHeader")
@XmlRootElement(name = "ABSServiceHeader")
public class ABSServiceHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ABSServiceResponse uses the same MessageID element name.
	 */
	@XmlElement(name = "MessageID")
	protected String messageID;
	@XmlElement(name = "Application")
	protected String application;
	@XmlElement(name = "Function")
	protected String function;
	@XmlElement(name = "TransactionType")
	protected String transactionType;
	@XmlElement(name = "Customer")
	protected String customer;
	@XmlElement(name = "Webuser")
	protected String webuser;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String value) {
		this.messageID = value;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String value) {
		this.application = value;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String value) {
		this.function = value;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String value) {
		this.transactionType = value;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String value) {
		this.customer = value;
	}

	public String getWebuser() {
		return webuser;
	}

	public void setWebuser(String value) {
		this.webuser = value;
	}

}
