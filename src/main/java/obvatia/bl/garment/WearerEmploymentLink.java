/*
 * Pairs a wearer's name and number with a WearerEmployment reference as plain stored values. The
 * name and number are held apart from the linked employment, and nothing here checks that they
 * match it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a WearerEmploymentLink.
 */
public class WearerEmploymentLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WearerEmploymentLink() {
	}

	public WearerEmploymentLink(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private String wearerName;
	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	/**
	 * Primitive long, so an unset number reads as 0 rather than null.
	 */
	private long wearerNumber;
	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	private WearerEmployment wearerEmployment;
	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

}
