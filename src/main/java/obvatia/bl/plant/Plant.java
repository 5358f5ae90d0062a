/*
 * Beyond its field accessors, the class defines its own text form and identity. toString shows the
 * code and the name. equals and hashCode both use only the persistent ID, so two separately built
 * instances with the same ID compare equal.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;

/**
 * A plant (laundry site) of the company (table PLANT): its code and name, address and contact data,
 * country, language and time zone, the invoice remark period and the finance-charge percentage.
 * Business units, departments and most settings belong to a plant.
 */
public class Plant extends PersistentObjectDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String name;
  private Address address;
  private Country country;
  private Language language;
  private String phoneNo;
  private String faxNo;
  private String eMail;
  private String webSite;
  private String timezone;
  /**
   * An int offset in hours, kept beside the time zone name. Nothing here derives one from the
   * other, so changing one does not change the other.
   */
  private int timezoneHrsDiff;
  /**
   * The two invoice remark dates are separate fields. Nothing checks that the start precedes the
   * end, or that either date is set.
   */
  private Date invoiceRemarkStartDate;
  private Date invoiceRemarkEndDate;
  /**
   * A double percentage with no range check; a new instance reports 0.0.
   */
  private double financeChargePercentage;
  private boolean active;
  /**
   * Starts as an empty ArrayList, so the getter returns a usable list on a new instance.
   * setAllPlantDepartments replaces it, and passing null makes the getter return null.
   */
  private List<PlantDepartment> allPlantDepartments = new ArrayList<>();

  public Plant() {
  }

  public Plant(long id) {
    setID(id);
  }

  /** The plant's name; plants have no per-language descriptions of their own. */
  public String getDescription() {
    return name;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country country) {
    this.country = country;
  }

  public Language getLanguage() {
    return language;
  }

  public void setLanguage(Language language) {
    this.language = language;
  }

  public String getPhoneNo() {
    return phoneNo;
  }

  public void setPhoneNo(String phoneNo) {
    this.phoneNo = phoneNo;
  }

  public String getFaxNo() {
    return faxNo;
  }

  public void setFaxNo(String faxNo) {
    this.faxNo = faxNo;
  }

  public String getEMail() {
    return eMail;
  }

  public void setEMail(String eMail) {
    this.eMail = eMail;
  }

  public String getWebSite() {
    return webSite;
  }

  public void setWebSite(String webSite) {
    this.webSite = webSite;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public int getTimezoneHrsDiff() {
    return timezoneHrsDiff;
  }

  public void setTimezoneHrsDiff(int timezoneHrsDiff) {
    this.timezoneHrsDiff = timezoneHrsDiff;
  }

  public Date getInvoiceRemarkStartDate() {
    return invoiceRemarkStartDate;
  }

  public void setInvoiceRemarkStartDate(Date invoiceRemarkStartDate) {
    this.invoiceRemarkStartDate = invoiceRemarkStartDate;
  }

  public Date getInvoiceRemarkEndDate() {
    return invoiceRemarkEndDate;
  }

  public void setInvoiceRemarkEndDate(Date invoiceRemarkEndDate) {
    this.invoiceRemarkEndDate = invoiceRemarkEndDate;
  }

  public double getFinanceChargePercentage() {
    return financeChargePercentage;
  }

  public void setFinanceChargePercentage(double financeChargePercentage) {
    this.financeChargePercentage = financeChargePercentage;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public List<PlantDepartment> getAllPlantDepartments() {
    return allPlantDepartments;
  }

  public void setAllPlantDepartments(List<PlantDepartment> allPlantDepartments) {
    this.allPlantDepartments = allPlantDepartments;
  }

  @Override
  public String toString() {
    // With code "P1" and name "North" this gives "P1 - North". A null name prints as "P1 - null",
    // and a null code falls back to the superclass's text.
    return code == null ? super.toString() : code + " - " + name;
  }

	/** Plants are keys of the server's setting maps, looked up with a new Plant(id): equal by ID. */
	@Override
	public boolean equals(Object obj) {
		// Two plants are equal if they are the same instance, or if the other object is a Plant
		// with the same getID value. Any other type, or null, fails the instanceof test. For
		// example, new Plant(7) equals a loaded plant whose ID is 7, even if their codes differ.
		return this == obj || obj instanceof Plant && getID() == ((Plant) obj).getID();
	}

	@Override
	public int hashCode() {
		// The hash is built from the ID alone, matching equals, so plants that are equal by ID
		// always hash alike.
		return Long.hashCode(getID());
	}
}
