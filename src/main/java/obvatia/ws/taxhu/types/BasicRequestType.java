package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Common part of every request sent to the Hungarian tax authority: header and user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BasicRequestType {
	/**
	 * JAXB reads and writes these fields directly. A header or user left null is left out of the
	 * XML, and nothing here checks for it.
	 */
	@XmlElement(name = "header")
	protected BasicHeaderType header;
	@XmlElement(name = "user")
	protected UserHeaderType user;

	public BasicHeaderType getHeader() {
		return header;
	}

	public void setHeader(BasicHeaderType value) {
		this.header = value;
	}

	public UserHeaderType getUser() {
		return user;
	}

	public void setUser(UserHeaderType value) {
		this.user = value;
	}
}
