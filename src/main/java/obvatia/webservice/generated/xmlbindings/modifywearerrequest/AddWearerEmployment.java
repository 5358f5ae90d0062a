/*
 * Carries the details of a wearer employment to add, extending WearerEmploymentDetails with a
 * distribution point number and a department number. The propOrder list fixes the order of child
 * elements on marshal. Of its names, only distributionPointNumber and departmentNumber are
 * declared in this class.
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
 * JAXB binding of the web-service XML element AddWearerEmployment (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddWearerEmployment", propOrder = { "sequenceNumber", "distributionPointNumber", "departmentNumber", "deliveryPoint", "wearerFunctionCode", "locker", "bank",
		"garmentDispenserCode", "cardNumber", "dispenseCredit" })
public class AddWearerEmployment extends obvatia.webservice.generated.xmlbindings.abswebgenerictypes.WearerEmploymentDetails {

	private static final long serialVersionUID = 1L;

	// Primitive longs: both numbers are always written on marshal and read as 0 when absent,
	// unlike the nullable Integer versions in ModifyWearerEmployment.
	@XmlElement(name = "DistributionPointNumber")
	protected long distributionPointNumber;
	@XmlElement(name = "DepartmentNumber")
	protected long departmentNumber;

	// Returns 0 when the element was missing; there is no way here to tell that case from an
	// explicit 0.
	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long value) {
		this.distributionPointNumber = value;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long value) {
		this.departmentNumber = value;
	}

}
