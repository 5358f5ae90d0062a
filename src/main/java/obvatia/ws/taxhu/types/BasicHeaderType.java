package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Header of every request: request id, UTC timestamp, request and header versions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BasicHeaderType {
	/**
	 * All four values are text taken exactly as set. Nothing here formats the timestamp or checks
	 * the versions, so the caller must supply them in the form the service expects.
	 */
	@XmlElement(name = "requestId")
	protected String requestId;
	@XmlElement(name = "timestamp")
	protected String timestamp;
	@XmlElement(name = "requestVersion")
	protected String requestVersion;
	@XmlElement(name = "headerVersion")
	protected String headerVersion;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String value) {
		this.requestId = value;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String value) {
		this.timestamp = value;
	}

	public String getRequestVersion() {
		return requestVersion;
	}

	public void setRequestVersion(String value) {
		this.requestVersion = value;
	}

	public String getHeaderVersion() {
		return headerVersion;
	}

	public void setHeaderVersion(String value) {
		this.headerVersion = value;
	}
}
