package obvatia.bl.customer;

import obvatia.bl.garment.EmblemTemplateLine;

/**
 * Persistent object: general emblem price extended record, with the fields its persistence delegate reads and writes.
 */
public class GeneralEmblemPriceExtended extends GeneralEmblemPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds only the template line; product, size and price come from GeneralEmblemPrice and
	 * GenericPrice.
	 */
	private EmblemTemplateLine emblemTemplateLine;

	public GeneralEmblemPriceExtended() {
		super();
	}

	public GeneralEmblemPriceExtended(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so the template line starts null.
	 */
	public void fillDefaultValues() {
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}
}
