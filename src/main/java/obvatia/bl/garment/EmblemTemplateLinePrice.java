/*
 * GenericPrice subtype that adds a link to one EmblemTemplateLine. All price values come from
 * GenericPrice.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.customer.GenericPrice;

/**
 * Data of a EmblemTemplateLinePrice.
 */
public class EmblemTemplateLinePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private EmblemTemplateLine emblemTemplateLine;

	public EmblemTemplateLinePrice() {
	}

	/**
	 * Sets only the inherited ID. The line link stays null.
	 */
	public EmblemTemplateLinePrice(long id) {
		setID(id);
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

}
