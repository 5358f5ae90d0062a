/*
 * Child record of a ProductConversion, marked IPOChild, that maps a source size definition to a
 * destination size definition; accessors only store and return the references.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import obvatia.bl.product.SizeDefinition;

/**
 * Persistent object: product conversion size record, with the fields its persistence delegate reads and writes.
 */
public class ProductConversionSize extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private SizeDefinition destinationSizeDefinition;
	/**
	 * Setting the parent does not add this record to the parent's allProductConversionSizes list;
	 * that list changes only through its own setter.
	 */
	private ProductConversion productConversion;
	private SizeDefinition sourceSizeDefinition;

	public ProductConversionSize() {
		super();
	}

	public ProductConversionSize(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public SizeDefinition getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

	public void setDestinationSizeDefinition(SizeDefinition destinationSizeDefinition) {
		this.destinationSizeDefinition = destinationSizeDefinition;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public SizeDefinition getSourceSizeDefinition() {
		return sourceSizeDefinition;
	}

	public void setSourceSizeDefinition(SizeDefinition sourceSizeDefinition) {
		this.sourceSizeDefinition = sourceSizeDefinition;
	}

}
