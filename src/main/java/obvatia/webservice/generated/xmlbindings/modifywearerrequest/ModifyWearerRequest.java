/*
 * Root element of a wearer change request. It names the customer and the wearer by number and
 * carries up to four optional parts: a wearer modification, and an employment to add, modify or
 * delete. Each part is its own nullable field, so any combination may be set, and unset parts are
 * left out of the XML. The class itself does not check which combination is present.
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
 * JAXB binding of the web-service XML element ModifyWearerRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModifyWearerRequest")
@XmlRootElement(name = "ModifyWearerRequest")
public class ModifyWearerRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Customer and wearer numbers are primitive longs, so they are always marshalled, are 0 when
	 * never set, and read as 0 when the element is missing.
	 */
	@XmlElement(name = "CustomerNumber")
	protected long customerNumber;
	@XmlElement(name = "WearerNumber")
	protected long wearerNumber;
	/**
	 * ModifyWearer declares nothing beyond what WearerDetails provides; it only gives the element
	 * its own type name.
	 */
	@XmlElement(name = "ModifyWearer")
	protected obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearer modifyWearer;
	/**
	 * The add and modify employment types bind their distribution point and department numbers
	 * differently: as long and always written for add, as nullable Integer for modify.
	 */
	@XmlElement(name = "AddWearerEmployment")
	protected obvatia.webservice.generated.xmlbindings.modifywearerrequest.AddWearerEmployment addWearerEmployment;
	@XmlElement(name = "ModifyWearerEmployment")
	protected obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerEmployment modifyWearerEmployment;
	/**
	 * The delete part carries only a sequence number.
	 */
	@XmlElement(name = "DeleteWearerEmployment")
	protected obvatia.webservice.generated.xmlbindings.modifywearerrequest.DeleteWearerEmployment deleteWearerEmployment;

	/**
	 * Returns the primitive as stored, so 0 means either never set or sent as 0.
	 */
	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long value) {
		this.wearerNumber = value;
	}

	/**
	 * The reference getters return the stored objects themselves, so edits made through them
	 * change this request.
	 */
	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearer getModifyWearer() {
		return modifyWearer;
	}

	public void setModifyWearer(obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearer value) {
		this.modifyWearer = value;
	}

	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.AddWearerEmployment getAddWearerEmployment() {
		return addWearerEmployment;
	}

	public void setAddWearerEmployment(obvatia.webservice.generated.xmlbindings.modifywearerrequest.AddWearerEmployment value) {
		this.addWearerEmployment = value;
	}

	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerEmployment getModifyWearerEmployment() {
		return modifyWearerEmployment;
	}

	public void setModifyWearerEmployment(obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerEmployment value) {
		this.modifyWearerEmployment = value;
	}

	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.DeleteWearerEmployment getDeleteWearerEmployment() {
		return deleteWearerEmployment;
	}

	public void setDeleteWearerEmployment(obvatia.webservice.generated.xmlbindings.modifywearerrequest.DeleteWearerEmployment value) {
		this.deleteWearerEmployment = value;
	}

}
