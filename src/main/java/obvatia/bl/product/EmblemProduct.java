/*
 * Holds an emblem's look: a border Color, a text Color, an EmblemFont and an int emblem type.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a EmblemProduct.
 */
public class EmblemProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The border and text colors are separate references and may point to the same Color instance.
	 */
	private Color borderColor;
	private EmblemFont font;
	private Color textColor;

	public EmblemProduct() {
	}

	public EmblemProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public EmblemFont getFont() {
		return font;
	}

	public void setFont(EmblemFont font) {
		this.font = font;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * A plain int starting at 0; any value is stored unchecked.
	 */
	private int emblemType;

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}
}
