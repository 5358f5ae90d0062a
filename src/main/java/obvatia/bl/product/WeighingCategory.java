/*
 * Weighing category with a description from PersistentObjectDesc, a code, a legacy code, a
 * TurnoverGroup reference and flags for active and residential laundry. fillDefaultValues sets
 * nothing, so a new category starts inactive, not residential and without a turnover group.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TurnoverGroup;

/**
 * Data of a WeighingCategory.
 */
public class WeighingCategory extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean residentialLaundry;
	private String legacyWeighingCategoryCode;
	/**
	 * Links the category to a TurnoverGroup from billing; null until setTurnoverGroup is called.
	 */
	private TurnoverGroup turnoverGroup;
	private boolean active;

	public WeighingCategory() {
	}

	public WeighingCategory(long id) {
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

	public boolean isResidentialLaundry() {
		return residentialLaundry;
	}

	public void setResidentialLaundry(boolean residentialLaundry) {
		this.residentialLaundry = residentialLaundry;
	}

	public String getLegacyWeighingCategoryCode() {
		return legacyWeighingCategoryCode;
	}

	public void setLegacyWeighingCategoryCode(String legacyWeighingCategoryCode) {
		this.legacyWeighingCategoryCode = legacyWeighingCategoryCode;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
