/*
 * A persistent count of one StockReservationPerGrade on one StockRoomLocation, split into unique,
 * unique-with-modifications and non-unique quantities, along with the last counted quantity and
 * its date. StockRoomService.createOrStoreStockQuantity finds the row by that reservation and
 * location and creates it when none exists. It then adds the booked quantity to qtyUnique or
 * qtyNonUnique and stores or creates the row.
 */
package obvatia.bl.garment;

import obvatia.dto.garment.DTOStockroomLocation;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a StockQuantity.
 */
public class StockQuantity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date dateCounted;
	/**
	 * An Integer rather than an int, so it can be null, unlike the int and long quantities that
	 * start at 0.
	 */
	private Integer qtyCounted;
	private long qtyNonUnique;
	/**
	 * The service adds int quantities to this field. A sum beyond Integer.MAX_VALUE wraps to a
	 * negative value, while qtyNonUnique is a long.
	 */
	private int qtyUnique;
	private int qtyUniqueWithModifications;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoomLocation stockRoomLocation;

	public StockQuantity() {
	}

	public StockQuantity(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getDateCounted() {
		return dateCounted;
	}

	public void setDateCounted(Date dateCounted) {
		this.dateCounted = dateCounted;
	}

	public Integer getQtyCounted() {
		return qtyCounted;
	}

	public void setQtyCounted(Integer qtyCounted) {
		this.qtyCounted = qtyCounted;
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public int getQtyUnique() {
		return qtyUnique;
	}

	public void setQtyUnique(int qtyUnique) {
		this.qtyUnique = qtyUnique;
	}

	public int getQtyUniqueWithModifications() {
		return qtyUniqueWithModifications;
	}

	public void setQtyUniqueWithModifications(int qtyUniqueWithModifications) {
		this.qtyUniqueWithModifications = qtyUniqueWithModifications;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

}
