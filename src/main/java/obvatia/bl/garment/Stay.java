/*
 * A persistent record based on PersistentObjectDesc that holds a stay number, a stay type code and
 * a factory description. StockRoomService.createOrStoreUniqueItem sets one as the stay of a unique
 * item taken into stock.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.PersistentObject;

/**
 * Data of a Stay.
 */
public class Stay extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public Stay() {
	}

	public Stay(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private int stayNr;
	public int getStayNr() {
		return stayNr;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	private String factoryDescription;

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	/**
	 * An int code with no range check here. It starts at 0 until set.
	 */
	private int stayType;

	public int getStayType() {
		return stayType;
	}

	public void setStayType(int stayType) {
		this.stayType = stayType;
	}
}
