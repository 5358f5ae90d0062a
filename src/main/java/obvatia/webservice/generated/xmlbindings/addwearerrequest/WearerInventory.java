/*
 * Binds one WearerInventory element under a WearerEmployment: one inventory entry with its emblem,
 * product, size, season, grade, finishing and count settings, its active and inactive dates, and a
 * list of Modification entries. It extends neither details class, so its Remark and DispenseCredit
 * are separate from the same-named elements of the wearer and the employment. JAXB reads and
 * writes the fields directly. Every field is a nullable object that is omitted from the output
 * when null, and the modification list is created lazily.
 */
package obvatia.webservice.generated.xmlbindings.addwearerrequest;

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
 * JAXB binding of the web-service XML element WearerInventory (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WearerInventory")
public class WearerInventory implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "EmblemTemplate")
	protected String emblemTemplate;
	@XmlElement(name = "Remark")
	protected String remark;
	/**
	 * Boxed, like ChangesPerWeek and DispenseCredit, so an absent element stays null; unboxing one
	 * of them without a null check throws NullPointerException.
	 */
	@XmlElement(name = "MaxInventory")
	protected Integer maxInventory;
	@XmlElement(name = "ProductCode")
	protected String productCode;
	@XmlElement(name = "SizeCode")
	protected String sizeCode;
	@XmlElement(name = "SeasonCode")
	protected String seasonCode;
	@XmlElement(name = "SpecialGrade")
	protected String specialGrade;
	@XmlElement(name = "ChangesPerWeek")
	protected Integer changesPerWeek;
	@XmlElement(name = "FinishingMethodCode")
	protected String finishingMethodCode;
	@XmlElement(name = "DispenseCredit")
	protected Integer dispenseCredit;
	/**
	 * Both dates use DateTimeStamp, so nothing here checks that DateInactive falls after
	 * DateActive or that the parts form a real date.
	 */
	@XmlElement(name = "DateActive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateActive;
	@XmlElement(name = "DateInactive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateInactive;
	@XmlElement(name = "Modification")
	protected List<obvatia.webservice.generated.xmlbindings.addwearerrequest.Modification> modification;

	public String getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(String value) {
		this.emblemTemplate = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public Integer getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(Integer value) {
		this.maxInventory = value;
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

	public String getSeasonCode() {
		return seasonCode;
	}

	public void setSeasonCode(String value) {
		this.seasonCode = value;
	}

	public String getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(String value) {
		this.specialGrade = value;
	}

	public Integer getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(Integer value) {
		this.changesPerWeek = value;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String value) {
		this.finishingMethodCode = value;
	}

	public Integer getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(Integer value) {
		this.dispenseCredit = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateActive() {
		return dateActive;
	}

	public void setDateActive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateActive = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateInactive = value;
	}

	/**
	 * Returns the live list, creating an empty one on the first call; callers add Modification
	 * objects to it, since there is no setter.
	 */
	public List<obvatia.webservice.generated.xmlbindings.addwearerrequest.Modification> getModification() {
		if (modification == null) {
			modification = new ArrayList<>();
		}
		return modification;
	}

	/**
	 * Returns false for an empty list as well as for a list that was never created.
	 */
	public boolean isSetModification() {
		return modification != null && !modification.isEmpty();
	}

}
