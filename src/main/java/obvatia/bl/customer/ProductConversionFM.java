/*
 * Child record of a ProductConversion, marked IPOChild, that pairs a source finishing method with
 * the destination finishing method; accessors only store and return the references.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import obvatia.bl.product.FinishingMethod;

/**
 * Persistent object: product conversion fm record, with the fields its persistence delegate reads and writes.
 */
public class ProductConversionFM extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private FinishingMethod destinationFM;
	/**
	 * Setting the parent here adds nothing to ProductConversion, which keeps no list of
	 * finishing-method records.
	 */
	private ProductConversion productConversion;
	private FinishingMethod sourceFM;

	public ProductConversionFM() {
		super();
	}

	public ProductConversionFM(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public FinishingMethod getDestinationFM() {
		return destinationFM;
	}

	public void setDestinationFM(FinishingMethod destinationFM) {
		this.destinationFM = destinationFM;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public FinishingMethod getSourceFM() {
		return sourceFM;
	}

	public void setSourceFM(FinishingMethod sourceFM) {
		this.sourceFM = sourceFM;
	}

}
