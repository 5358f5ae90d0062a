package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer of tokenExchange: the exchange token, AES-encrypted with the exchange key and Base64-encoded, and its validity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TokenExchangeResponse")
public class TokenExchangeResponse extends BasicResponseType {
	/**
	 * Cannot be used as is: Base64-decode it, then AES-decrypt it with the exchange key. Nothing
	 * here does either.
	 */
	@XmlElement(name = "encodedExchangeToken")
	protected String encodedExchangeToken;
	/**
	 * The validity bounds are plain text. Nothing here compares them with the current time.
	 */
	@XmlElement(name = "tokenValidityFrom")
	protected String tokenValidityFrom;
	@XmlElement(name = "tokenValidityTo")
	protected String tokenValidityTo;

	public String getEncodedExchangeToken() {
		return encodedExchangeToken;
	}

	public void setEncodedExchangeToken(String value) {
		this.encodedExchangeToken = value;
	}

	public String getTokenValidityFrom() {
		return tokenValidityFrom;
	}

	public void setTokenValidityFrom(String value) {
		this.tokenValidityFrom = value;
	}

	public String getTokenValidityTo() {
		return tokenValidityTo;
	}

	public void setTokenValidityTo(String value) {
		this.tokenValidityTo = value;
	}
}
