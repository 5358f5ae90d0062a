/*
 * GenericPrice subtype that links a price to one EmblemTemplate. The price values are inherited,
 * and the link is null until set.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.customer.GenericPrice;

/**
 * Data of a EmblemTemplatePrice.
 */
public class EmblemTemplatePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private EmblemTemplate emblemTemplate;

	public EmblemTemplatePrice() {
	}

	public EmblemTemplatePrice(long id) {
		setID(id);
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

}
