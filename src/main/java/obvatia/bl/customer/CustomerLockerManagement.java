/*
 * Holds a customer's locker settings: lists of rent and service prices, two long charge values, a
 * fixed bank number and a switch for obligatory locker use. Everything is plain get/set state.
 * fillDefaultValues creates no lists, so both list fields are null until set.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer locker management record, with the fields its persistence delegate reads and writes.
 */
public class CustomerLockerManagement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList, so the element type is not checked at compile time. The getter returns the
	 * stored list itself, so changes a caller makes to it show up in this record.
	 */
	private ArrayList allRentPrices;
	private ArrayList allServicePrices;
	private long chargeRent;
	private long chargeService;
	private int fixedNumberBank;
	private boolean useLockerObligated;

	public CustomerLockerManagement() {
		super();
	}

	public CustomerLockerManagement(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList getAllRentPrices() {
		return allRentPrices;
	}

	public void setAllRentPrices(ArrayList allRentPrices) {
		this.allRentPrices = allRentPrices;
	}

	public ArrayList getAllServicePrices() {
		return allServicePrices;
	}

	public void setAllServicePrices(ArrayList allServicePrices) {
		this.allServicePrices = allServicePrices;
	}

	public long getChargeRent() {
		return chargeRent;
	}

	public void setChargeRent(long chargeRent) {
		this.chargeRent = chargeRent;
	}

	public long getChargeService() {
		return chargeService;
	}

	public void setChargeService(long chargeService) {
		this.chargeService = chargeService;
	}

	public int getFixedNumberBank() {
		return fixedNumberBank;
	}

	public void setFixedNumberBank(int fixedNumberBank) {
		this.fixedNumberBank = fixedNumberBank;
	}

	public boolean isUseLockerObligated() {
		return useLockerObligated;
	}

	public void setUseLockerObligated(boolean useLockerObligated) {
		this.useLockerObligated = useLockerObligated;
	}
}
