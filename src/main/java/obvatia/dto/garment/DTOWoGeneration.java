/*
 * Collects the settings for a Wo generation run: the WearerInventory lines to work from, whether
 * to create a Wo per inventory line, whether to make a reservation, an onlyProductID, the start of
 * rent as both an int and a java.sql.Date, and an opportunity string. The class stores these
 * values and does no processing.
 */
package obvatia.dto.garment;

import obvatia.bl.garment.WearerInventory;
import java.util.List;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Data of a DTOWoGeneration.
 */
public class DTOWoGeneration implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean createWoPerInventoryLine;
	private boolean makeReservation;
	private long onlyProductID;
	private int startRent;
	private Date startRentDate;
	/**
	 * The setter stores the list reference exactly as passed, so later changes made by the caller
	 * show through here; the list is null until it is set.
	 */
	private List<WearerInventory> wearerInventories;
	private String opportunity;

	public boolean isCreateWoPerInventoryLine() {
		return createWoPerInventoryLine;
	}

	public void setCreateWoPerInventoryLine(boolean createWoPerInventoryLine) {
		this.createWoPerInventoryLine = createWoPerInventoryLine;
	}

	public boolean isMakeReservation() {
		return makeReservation;
	}

	public void setMakeReservation(boolean makeReservation) {
		this.makeReservation = makeReservation;
	}

	public long getOnlyProductID() {
		return onlyProductID;
	}

	public void setOnlyProductID(long onlyProductID) {
		this.onlyProductID = onlyProductID;
	}

	public int getStartRent() {
		return startRent;
	}

	public void setStartRent(int startRent) {
		this.startRent = startRent;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public List<WearerInventory> getWearerInventories() {
		return wearerInventories;
	}

	public void setWearerInventories(List<WearerInventory> wearerInventories) {
		this.wearerInventories = wearerInventories;
	}

	public String getOpportunity() {
		return opportunity;
	}

	public void setOpportunity(String opportunity) {
		this.opportunity = opportunity;
	}

}
