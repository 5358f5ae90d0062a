/*
 * Holds one limit of a MachineCompartment: a lower weight limit as an int and a color string, with
 * a back-reference to its compartment.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a MachineCompartmentLimit.
 */
public class MachineCompartmentLimit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String color;
	private MachineCompartment compartment;
	/**
	 * Only a lower bound is stored, as an int starting at 0; nothing here orders limits or checks
	 * them against the compartment's maxLoad.
	 */
	private int lowerWeightLimit;

	public MachineCompartmentLimit() {
	}

	public MachineCompartmentLimit(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public MachineCompartment getCompartment() {
		return compartment;
	}

	public void setCompartment(MachineCompartment compartment) {
		this.compartment = compartment;
	}

	public int getLowerWeightLimit() {
		return lowerWeightLimit;
	}

	public void setLowerWeightLimit(int lowerWeightLimit) {
		this.lowerWeightLimit = lowerWeightLimit;
	}

}
