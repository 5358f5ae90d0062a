package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.dto.DTOCodeDesc;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.customer.DTOGenericPriceList;

/**
 * Persistent object: general spec size charge price record, with the fields its persistence delegate reads and writes.
 */
public class GeneralSpecSizeChargePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Independent of the inherited GeneralPriceList reference; setting one leaves the other
	 * unchanged.
	 */
	private DTOGenericPriceList dtoGeneralPriceList;
	private boolean lastActiveDefinedPrice;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralSpecSizeChargePrice() {
		super();
	}

	public GeneralSpecSizeChargePrice(long id) {
		super(id);
	}

	/** A price of that id; with fillDefaultValues its defaults are set as for a new price. */
	public GeneralSpecSizeChargePrice(long id, boolean fillDefaultValues) {
		super(id);
		// fillDefaultValues can be overridden, so a subclass version runs here before that
		// subclass's own field initializers.
		if (fillDefaultValues) {
			fillDefaultValues();
		}
	}

	/**
	 * Sets nothing, so the flag of the three-argument constructor changes no field of this class.
	 */
	public void fillDefaultValues() {
	}

	public DTOGenericPriceList getDTOGeneralPriceList() {
		return dtoGeneralPriceList;
	}

	public void setDTOGeneralPriceList(DTOGenericPriceList dtoGeneralPriceList) {
		this.dtoGeneralPriceList = dtoGeneralPriceList;
	}

	public boolean getLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	/** The product as read for the price grid: id, code and description only. */
	private DTOCodeDesc dtoProduct;

	/** The size as read for the price grid: id, code and description only. */
	private DTOCodeDesc dtoSizeDefinition;

	/**
	 * Both setProduct and setSizeDefinition are overloaded for the full and the grid form, so a
	 * bare null argument needs a cast to choose one.
	 */
	public DTOCodeDesc getDTOProduct() {
		return dtoProduct;
	}

	/** Grid form of the product (code and description); the full product stays unset. */
	public void setProduct(DTOCodeDesc product) {
		this.dtoProduct = product;
	}

	public DTOCodeDesc getDTOSizeDefinition() {
		return dtoSizeDefinition;
	}

	/** Grid form of the size (code and description); the full size definition stays unset. */
	public void setSizeDefinition(DTOCodeDesc sizeDefinition) {
		this.dtoSizeDefinition = sizeDefinition;
	}
}
