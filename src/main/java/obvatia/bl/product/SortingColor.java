/*
 * Persistent record of a sorting color: the color as a string, a separate int color number and a
 * description. The string and the number are independent fields, so setting one leaves the other
 * unchanged.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a SortingColor.
 */
public class SortingColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String color;
	private int colorNumber;
	private String description;

	public SortingColor() {
	}

	public SortingColor(long id) {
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

	public int getColorNumber() {
		return colorNumber;
	}

	public void setColorNumber(int colorNumber) {
		this.colorNumber = colorNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
