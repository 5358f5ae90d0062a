package obvatia.webservice.generated.xmlbindings.productrequest;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/** What a product sub-element of the request does with its record (JAXB enum; value() is the XML text). */
@XmlType(name = "TransactionType")
@XmlEnum
public enum TransactionType {

	@XmlEnumValue("New")
	NEW("New"),
	@XmlEnumValue("Update")
	UPDATE("Update"),
	@XmlEnumValue("Remove")
	REMOVE("Remove");

	private final String value;

	TransactionType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches the XML text exactly and case-sensitively, so "update" is rejected. Unknown text or
	 * null throws IllegalArgumentException.
	 */
	public static TransactionType fromValue(String v) {
		for (TransactionType c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
