/*
 * Carries changes to an existing wearer employment, extending WearerEmploymentDetails. Unlike in
 * AddWearerEmployment, its distribution point and department numbers are nullable Integers with
 * isSet checks, so a field left out stays distinguishable from one set to 0. The propOrder list
 * fixes the element order, and only these two of its names are declared in this class.
 */
package obvatia.webservice.generated.xmlbindings.modifywearerrequest;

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
 * JAXB binding of the web-service XML element ModifyWearerEmployment (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModifyWearerEmployment", propOrder = { "sequenceNumber", "distributionPointNumber", "departmentNumber", "deliveryPoint", "wearerFunctionCode", "locker", "bank",
		"garmentDispenserCode", "cardNumber", "dispenseCredit" })
public class ModifyWearerEmployment extends obvatia.webservice.generated.xmlbindings.abswebgenerictypes.WearerEmploymentDetails {

	private static final long serialVersionUID = 1L;

	// Integer rather than the long used by AddWearerEmployment, so values above 2147483647 do not
	// fit here.
	@XmlElement(name = "DistributionPointNumber")
	protected Integer distributionPointNumber;
	@XmlElement(name = "DepartmentNumber")
	protected Integer departmentNumber;

	// Returns 0 when the element was absent; isSetDistributionPointNumber tells that case from an
	// explicit 0.
	public int getDistributionPointNumber() {
		return distributionPointNumber == null ? 0 : distributionPointNumber;
	}

	// Takes a primitive, so once set, the value cannot be reset to null through this class.
	public void setDistributionPointNumber(int value) {
		this.distributionPointNumber = value;
	}

	public boolean isSetDistributionPointNumber() {
		return distributionPointNumber != null;
	}

	// Same null-to-0 mapping as the distribution point number; use isSetDepartmentNumber to detect
	// absence.
	public int getDepartmentNumber() {
		return departmentNumber == null ? 0 : departmentNumber;
	}

	public void setDepartmentNumber(int value) {
		this.departmentNumber = value;
	}

	public boolean isSetDepartmentNumber() {
		return departmentNumber != null;
	}

	// Checks deliveryPoint, a field this class inherits rather than declares, for null.
	public boolean isSetDeliveryPoint() {
		return deliveryPoint != null;
	}

}
