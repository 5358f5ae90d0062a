/*
 * Persistent line that pairs a quantity with one product, one finishing method and one size.
 * DTOOrLabelsPerWorkstation holds the same four values, with ids in place of the objects.
 */
package obvatia.bl.ors;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;

/**
 * Data of a OrLabelsPerWorkstation.
 */
public class OrLabelsPerWorkstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	private int quantity;
	/**
	 * The field and its accessors are named size and getSize/setSize, unlike the sizeDefinition
	 * used in CleanroomBatchPKBoxQty, so mapping code has to use these names.
	 */
	private SizeDefinition size;

	public OrLabelsPerWorkstation() {
	}

	public OrLabelsPerWorkstation(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

}
