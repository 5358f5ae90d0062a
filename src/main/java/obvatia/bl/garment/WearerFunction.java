/*
 * Describes one WearerFunction by code and description, an optional pair of special quality
 * grades, a customer and a list of DefaultWearerPrice entries. WearerEmployment points to it
 * through setWearerFunction, and this class keeps no link back.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Data of a WearerFunction.
 */
public class WearerFunction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * The maximum and minimum grades are set separately, and nothing here compares them or
	 * requires both to be present.
	 */
	private QualityGrade specialMaximumGrade;
	private QualityGrade specialMinimumGrade;
	private java.util.List<DefaultWearerPrice> wearerPrices;

	public WearerFunction() {
	}

	/**
	 * Only the ID is set through PersistentObject; code, description, grades, customer and the
	 * price list all stay null.
	 */
	public WearerFunction(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public QualityGrade getSpecialMaximumGrade() {
		return specialMaximumGrade;
	}

	public void setSpecialMaximumGrade(QualityGrade specialMaximumGrade) {
		this.specialMaximumGrade = specialMaximumGrade;
	}

	public QualityGrade getSpecialMinimumGrade() {
		return specialMinimumGrade;
	}

	public void setSpecialMinimumGrade(QualityGrade specialMinimumGrade) {
		this.specialMinimumGrade = specialMinimumGrade;
	}

	/**
	 * Returns the stored list itself and not a copy; it is null until setWearerPrices runs.
	 */
	public java.util.List<DefaultWearerPrice> getWearerPrices() {
		return wearerPrices;
	}

	public void setWearerPrices(java.util.List<DefaultWearerPrice> wearerPrices) {
		this.wearerPrices = wearerPrices;
	}


	/** The customer the function belongs to. */
	private obvatia.bl.customer.Customer customer;

	public obvatia.bl.customer.Customer getCustomer() {
		return customer;
	}

	public void setCustomer(obvatia.bl.customer.Customer customer) {
		this.customer = customer;
	}
}
