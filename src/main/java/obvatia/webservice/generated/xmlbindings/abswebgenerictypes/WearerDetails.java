/*
 * Declares the personal fields of a wearer once, as protected fields with plain accessors, so
 * subclasses inherit both the data and its XML mapping. Because the class is XmlTransient, it has
 * no XML type of its own. JAXB treats its fields as if they were declared in each subclass, and
 * the subclass's propOrder places them among its own elements. Every field is a nullable object,
 * so an element absent from the input simply leaves its field null.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The personal data of a wearer, the same in the Wearer element of AddWearerRequest and the ModifyWearer element of
 * ModifyWearerRequest. Not an XML type of its own: its elements belong to the element of the subclass.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class WearerDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Wearer lists these field names in its propOrder, so renaming a field here must be matched in
	 * that list, or JAXB rejects the context with an annotation error.
	 */
	@XmlElement(name = "FullName")
	protected String fullName;
	@XmlElement(name = "SearchName")
	protected String searchName;
	@XmlElement(name = "EmblemName")
	protected String emblemName;
	@XmlElement(name = "FirstName")
	protected String firstName;
	@XmlElement(name = "CustomerEmployeeNumber")
	protected String customerEmployeeNumber;
	/**
	 * Boxed so that an absent element (null) can be told apart from an explicit false.
	 */
	@XmlElement(name = "DummyForPool")
	protected Boolean dummyForPool;
	@XmlElement(name = "Remark")
	protected String remark;
	@XmlElement(name = "Gender")
	protected String gender;
	@XmlElement(name = "DateActive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateActive;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String value) {
		this.fullName = value;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String value) {
		this.searchName = value;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String value) {
		this.emblemName = value;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String value) {
		this.firstName = value;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String value) {
		this.customerEmployeeNumber = value;
	}

	/**
	 * Returns the boxed value, so unboxing it directly throws NullPointerException when the
	 * element was absent; test isSetDummyForPool first.
	 */
	public Boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(Boolean value) {
		this.dummyForPool = value;
	}

	public boolean isSetDummyForPool() {
		return dummyForPool != null;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String value) {
		this.gender = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateActive() {
		return dateActive;
	}

	public void setDateActive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateActive = value;
	}

}
