/*
 * A persistent location inside a StockRoom, addressed by area, row and location code, with a
 * LocationType, a volume, a count of items stocked and a make-empty flag. StockQuantity and
 * StockReservationPerGrade point to it, and StockRoomService builds references to it by id when
 * booking quantities. Nothing in this class updates noOfItemsStocked when stock moves.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a StockRoomLocation.
 */
public class StockRoomLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String areaCode;
	private String locationCode;
	private long noOfItemsStocked;
	private String rowCode;
	private LocationType locationType;
	private StockRoom stockRoom;
	/**
	 * A plain long. No check against noOfItemsStocked or the stockroom's volumeCheck flag happens
	 * here.
	 */
	private long volume;
	private boolean makeEmpty;

	public StockRoomLocation() {
	}

	public StockRoomLocation(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public long getNoOfItemsStocked() {
		return noOfItemsStocked;
	}

	public void setNoOfItemsStocked(long noOfItemsStocked) {
		this.noOfItemsStocked = noOfItemsStocked;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public boolean isMakeEmpty() {
		return makeEmpty;
	}

	public void setMakeEmpty(boolean makeEmpty) {
		this.makeEmpty = makeEmpty;
	}

}
