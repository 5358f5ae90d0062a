/*
 * Describes one district by code and description, with a user name, a timestamp and a repeatable
 * list of DistrictPlant entries that each pair an employee number with a plant code. Access is by
 * field, so JAXB fills the list directly while unmarshalling and Java callers reach it through the
 * lazily created getter.
 */
package obvatia.webservice.generated.xmlbindings.districtresponse;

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
 * JAXB binding of the web-service XML element DistrictType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistrictType")
public class DistrictType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Description")
	protected String description;
	@XmlElement(name = "UserName")
	protected String userName;
	/**
	 * Element name TimeStamp has a capital S while DistrictPlant uses Timestamp; XML names are
	 * case-sensitive, so each must match the incoming XML exactly.
	 */
	@XmlElement(name = "TimeStamp")
	protected XMLGregorianCalendar timeStamp;
	@XmlElement(name = "DistrictPlant")
	protected List<obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType.DistrictPlant> districtPlant;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public XMLGregorianCalendar getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(XMLGregorianCalendar value) {
		this.timeStamp = value;
	}

	/**
	 * Returns the live list, created empty on first call; there is no setter, so plants are added
	 * through the returned list.
	 */
	public List<obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType.DistrictPlant> getDistrictPlant() {
		if (districtPlant == null) {
			districtPlant = new ArrayList<>();
		}
		return districtPlant;
	}

	/**
	 * False until at least one plant is in the list.
	 */
	public boolean isSetDistrictPlant() {
		return districtPlant != null && !districtPlant.isEmpty();
	}

	/**
	 * Anonymous type, so it exists only as the content of a DistrictPlant element inside a
	 * district.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class DistrictPlant implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Primitive long: a missing EmployeeNumber reads as 0, and 0 is written when never set.
		 */
		@XmlElement(name = "EmployeeNumber")
		protected long employeeNumber;
		@XmlElement(name = "PlantCode")
		protected String plantCode;
		@XmlElement(name = "UserName")
		protected String userName;
		@XmlElement(name = "Timestamp")
		protected XMLGregorianCalendar timestamp;

		public long getEmployeeNumber() {
			return employeeNumber;
		}

		public void setEmployeeNumber(long value) {
			this.employeeNumber = value;
		}

		public String getPlantCode() {
			return plantCode;
		}

		public void setPlantCode(String value) {
			this.plantCode = value;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String value) {
			this.userName = value;
		}

		public XMLGregorianCalendar getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(XMLGregorianCalendar value) {
			this.timestamp = value;
		}

	}

}
