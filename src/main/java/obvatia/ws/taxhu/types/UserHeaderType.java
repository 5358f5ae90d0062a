package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * User of every request: technical user login, password hash, tax number (first 8 digits) and the request signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UserHeaderType {
	@XmlElement(name = "login")
	protected String login;
	/**
	 * Takes a hash that is already computed. Nothing here derives it from a password.
	 */
	@XmlElement(name = "passwordHash")
	protected String passwordHash;
	/**
	 * Only the first 8 digits of the tax number, not the full number.
	 */
	@XmlElement(name = "taxNumber")
	protected String taxNumber;
	/**
	 * Set by the caller. Nothing here computes or checks it.
	 */
	@XmlElement(name = "requestSignature")
	protected String requestSignature;

	public String getLogin() {
		return login;
	}

	public void setLogin(String value) {
		this.login = value;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String value) {
		this.passwordHash = value;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public void setTaxNumber(String value) {
		this.taxNumber = value;
	}

	public String getRequestSignature() {
		return requestSignature;
	}

	public void setRequestSignature(String value) {
		this.requestSignature = value;
	}
}
