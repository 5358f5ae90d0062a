/*
 * Persistent record of one sterilisation of a UniqueORPack. It records the cart the pack went in,
 * the SterilizationRun it belonged to, the employee and the moment, and it implements IPOChild.
 * IConfirmSterilizationProcessing.createUniqueORPackSterile takes exactly these five values, with
 * the run and the cart given as ids.
 */
package obvatia.bl.ors;

import obvatia.bl.IPOChild;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.UniqueORPack;

/**
 * Data of a UniqueORPackSterile.
 */
public class UniqueORPackSterile extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Cart cart;
	private Employee sterilizationEmployee;
	private SterilizationRun sterilizationRun;
	/**
	 * A java.sql.Timestamp, so unlike the Date fields in this package it keeps the time of day
	 * down to nanoseconds.
	 */
	private Timestamp sterilizationTimestamp;
	private UniqueORPack uniqueItem;

	public UniqueORPackSterile() {
	}

	public UniqueORPackSterile(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Cart getCart() {
		return cart;
	}

	public void setCart(Cart cart) {
		this.cart = cart;
	}

	public Employee getSterilizationEmployee() {
		return sterilizationEmployee;
	}

	public void setSterilizationEmployee(Employee sterilizationEmployee) {
		this.sterilizationEmployee = sterilizationEmployee;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public Timestamp getSterilizationTimestamp() {
		return sterilizationTimestamp;
	}

	public void setSterilizationTimestamp(Timestamp sterilizationTimestamp) {
		this.sterilizationTimestamp = sterilizationTimestamp;
	}

	public UniqueORPack getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueORPack uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

}
