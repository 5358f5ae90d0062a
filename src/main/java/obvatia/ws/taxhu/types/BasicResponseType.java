package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Common part of every answer of the Hungarian tax authority: header and result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BasicResponseType {
	@XmlElement(name = "header")
	protected BasicHeaderType header;
	/**
	 * Null when the answer has no result element, so check it before reading the function code.
	 */
	@XmlElement(name = "result")
	protected BasicResultType result;

	public BasicHeaderType getHeader() {
		return header;
	}

	public void setHeader(BasicHeaderType value) {
		this.header = value;
	}

	public BasicResultType getResult() {
		return result;
	}

	public void setResult(BasicResultType value) {
		this.result = value;
	}
}
