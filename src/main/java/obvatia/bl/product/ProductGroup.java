/*
 * Holds a product group's code, a PlantDepartment for soil receiving and a list of BusinessUnits,
 * on top of the inherited descriptions. The three-argument constructor builds a group with its ID,
 * code and one description in a single step.
 */
package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.plant.BusinessUnit;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.plant.PlantDepartment;

/**
 * Data of a ProductGroup.
 */
public class ProductGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private PlantDepartment soilReceivingPlantDepartment;

	public ProductGroup() {
	}

	public ProductGroup(long id) {
		setID(id);
	}

	/** A product group read with its code and its description in one language. */
	public ProductGroup(long id, String code, DescriptionObject description) {
		super(id);
		setCode(code);
		// Only this one description is added; further ones go through addDescription.
		addDescription(description);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public PlantDepartment getSoilReceivingPlantDepartment() {
		return soilReceivingPlantDepartment;
	}

	public void setSoilReceivingPlantDepartment(PlantDepartment soilReceivingPlantDepartment) {
		this.soilReceivingPlantDepartment = soilReceivingPlantDepartment;
	}

	/**
	 * Null until setActivity; the setter keeps the caller's list itself.
	 */
	private ArrayList<BusinessUnit> activity;
	public ArrayList<BusinessUnit> getActivity() {
		return activity;
	}

	public void setActivity(ArrayList<BusinessUnit> activity) {
		this.activity = activity;
	}

}
