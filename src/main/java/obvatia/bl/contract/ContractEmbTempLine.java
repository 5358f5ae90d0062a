package obvatia.bl.contract;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;

/**
 * Data of a ContractEmbTempLine.
 */
public class ContractEmbTempLine extends EmblemTemplateLine {

	private static final long serialVersionUID = 1L;

	/**
	 * A single price for the line, held as an object. Null means no price has been set.
	 */
	private GenericPrice price;

	public ContractEmbTempLine() {
	}

	public ContractEmbTempLine(long id) {
		// Passes the ID to the EmblemTemplateLine constructor instead of calling setID here, so
		// whatever that constructor does also runs.
		super(id);
	}

	public void fillDefaultValues() {
	}

	public GenericPrice getPrice() {
		return price;
	}

	public void setPrice(GenericPrice price) {
		this.price = price;
	}

	// TODO method getAllPrices(int)   e.g. if (cetl.getAllPrices(7) == null && cetl.getPrice() != null) {
	// TODO method setAllPrices(int,ArrayList<GenericPrice>)   e.g. cetl.setAllPrices(7, prices);

	// TODO method getAllPrices(int)   e.g. if (cetl.getAllPrices(7) == null && cetl.getPrice() != null) {
	// TODO method setAllPrices(int,ArrayList<GenericPrice>)   e.g. cetl.setAllPrices(7, prices);
}
