/*
 * Identifies one product line at one distribution point by customer, department, distribution
 * point, product, size and finishing-method codes. The customer and distribution point numbers are
 * primitive longs, always written and 0 until set, while the other four are references left out
 * when null.
 */
package obvatia.webservice.generated.xmlbindings.productlistperdistribrequest;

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
 * JAXB binding of the web-service XML element UniquePLPDPType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UniquePLPDPType")
public class UniquePLPDPType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A fresh object marshals CustomerNumber as 0, and XML without the element also leaves 0, so 0
	 * cannot be told apart from missing.
	 */
	@XmlElement(name = "CustomerNumber")
	protected long customerNumber;
	/**
	 * BigInteger has no upper bound, unlike the two long keys; null omits the element.
	 */
	@XmlElement(name = "DepartmentNumber")
	protected BigInteger departmentNumber;
	@XmlElement(name = "DistributionPointNumber")
	protected long distributionPointNumber;
	/**
	 * The three codes are kept exactly as given, without trimming or case folding, so ' A' and 'A'
	 * stay different.
	 */
	@XmlElement(name = "ProductCode")
	protected String productCode;
	@XmlElement(name = "SizeCode")
	protected String sizeCode;
	@XmlElement(name = "FinishingMethodCode")
	protected String finishingMethodCode;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	public BigInteger getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(BigInteger value) {
		this.departmentNumber = value;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long value) {
		this.distributionPointNumber = value;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String value) {
		this.productCode = value;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String value) {
		this.sizeCode = value;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String value) {
		this.finishingMethodCode = value;
	}

}
