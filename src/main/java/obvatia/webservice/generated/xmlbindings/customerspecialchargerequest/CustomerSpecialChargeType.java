/*
 * Describes one special charge as either a fixed price or a percentage with minimum and maximum
 * amounts, each with its own start date, held as two optional nested elements. The two fields are
 * independent: nothing stops both or neither being set, so callers test isSetFixedCharge and
 * isSetPercentageCharge to see which was supplied. Amounts are BigDecimal, so a value such as
 * 12.50 keeps its exact digits and scale through marshalling.
 */
package obvatia.webservice.generated.xmlbindings.customerspecialchargerequest;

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
 * JAXB binding of the web-service XML element CustomerSpecialChargeType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerSpecialChargeType")
public class CustomerSpecialChargeType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null leaves the FixedCharge element out of the XML; the same holds for percentageCharge.
	 */
	@XmlElement(name = "FixedCharge")
	protected obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.FixedCharge fixedCharge;
	@XmlElement(name = "PercentageCharge")
	protected obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.PercentageCharge percentageCharge;

	public obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.FixedCharge getFixedCharge() {
		return fixedCharge;
	}

	public void setFixedCharge(obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.FixedCharge value) {
		this.fixedCharge = value;
	}

	public boolean isSetFixedCharge() {
		return fixedCharge != null;
	}

	public obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.PercentageCharge getPercentageCharge() {
		return percentageCharge;
	}

	public void setPercentageCharge(obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.PercentageCharge value) {
		this.percentageCharge = value;
	}

	public boolean isSetPercentageCharge() {
		return percentageCharge != null;
	}

	/**
	 * The empty XmlType name makes this an anonymous type local to the FixedCharge element, so the
	 * schema cannot refer to it by type name elsewhere.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class FixedCharge implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * XMLGregorianCalendar keeps the XML date fields as received, with a timezone only if one
		 * was given.
		 */
		@XmlElement(name = "StartDate")
		protected XMLGregorianCalendar startDate;
		@XmlElement(name = "Price")
		protected BigDecimal price;

		public XMLGregorianCalendar getStartDate() {
			return startDate;
		}

		public void setStartDate(XMLGregorianCalendar value) {
			this.startDate = value;
		}

		public BigDecimal getPrice() {
			return price;
		}

		public void setPrice(BigDecimal value) {
			this.price = value;
		}

	}

	/**
	 * Anonymous type like FixedCharge; its amounts are stored as given, with no check here that
	 * the minimum does not exceed the maximum or that the percentage lies in any range.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class PercentageCharge implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "StartDate")
		protected XMLGregorianCalendar startDate;
		/**
		 * Scale is kept as given: 7.50 and 7.5 are unequal BigDecimals under equals, so compare
		 * them with compareTo.
		 */
		@XmlElement(name = "Percentage")
		protected BigDecimal percentage;
		@XmlElement(name = "MinimumAmount")
		protected BigDecimal minimumAmount;
		@XmlElement(name = "MaximumAmount")
		protected BigDecimal maximumAmount;

		public XMLGregorianCalendar getStartDate() {
			return startDate;
		}

		public void setStartDate(XMLGregorianCalendar value) {
			this.startDate = value;
		}

		public BigDecimal getPercentage() {
			return percentage;
		}

		public void setPercentage(BigDecimal value) {
			this.percentage = value;
		}

		public BigDecimal getMinimumAmount() {
			return minimumAmount;
		}

		public void setMinimumAmount(BigDecimal value) {
			this.minimumAmount = value;
		}

		public BigDecimal getMaximumAmount() {
			return maximumAmount;
		}

		public void setMaximumAmount(BigDecimal value) {
			this.maximumAmount = value;
		}

	}

}
