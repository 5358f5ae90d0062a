/*
 * Persistent quantity line of a clean-room box: how many pieces of one product, in one size and
 * one finishing method, the box holds, plus a separate count for the additional batch. The line
 * refers both to its box and to the batch's customer record. All references start null and both
 * counts start at zero, because the constructors and fillDefaultValues set nothing but the id.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a CleanroomBatchPKBoxQty.
 */
public class CleanroomBatchPKBoxQty extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int quantity;
	/**
	 * Counted apart from quantity. Nothing in this class adds the two counts together or checks
	 * either one against a range.
	 */
	private int quantityInAdditionalBatch;
	private CleanroomBatchCustomer cleanroomBatchCustomer;
	private CleanroomBatchPKBox cleanroomBatchPKBox;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public CleanroomBatchPKBoxQty() {
	}

	public CleanroomBatchPKBoxQty(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantityInAdditionalBatch() {
		return quantityInAdditionalBatch;
	}

	public void setQuantityInAdditionalBatch(int quantityInAdditionalBatch) {
		this.quantityInAdditionalBatch = quantityInAdditionalBatch;
	}

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public CleanroomBatchPKBox getCleanroomBatchPKBox() {
		return cleanroomBatchPKBox;
	}

	public void setCleanroomBatchPKBox(CleanroomBatchPKBox cleanroomBatchPKBox) {
		this.cleanroomBatchPKBox = cleanroomBatchPKBox;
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

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
