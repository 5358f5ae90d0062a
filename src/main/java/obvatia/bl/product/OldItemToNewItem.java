/*
 * Records a conversion from one item definition to another. It holds an old and a new triple of
 * Product, SizeDefinition and FinishingMethod, the moment of conversion, an inactive flag and an
 * int status. Each old field has a matching new field. The accessors set them independently, so
 * nothing here checks that a triple is complete or that old and new differ.
 */
package obvatia.bl.product;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Data of a OldItemToNewItem.
 */
public class OldItemToNewItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A Timestamp, so the conversion moment keeps the time of day as well as the date; it is null
	 * until set.
	 */
	private Timestamp conversionDate;
	private boolean markedAsInactive;
	private FinishingMethod newFinishingMethod;
	private Product newProduct;
	private SizeDefinition newSizeDefinition;
	private FinishingMethod oldFinishingMethod;
	private Product oldProduct;
	private SizeDefinition oldSizeDefinition;
	/**
	 * Status is a plain int with no range check here; a new instance holds 0.
	 */
	private int status;

	public OldItemToNewItem() {
	}

	/**
	 * Assigns only the ID; all six references stay null.
	 */
	public OldItemToNewItem(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Timestamp getConversionDate() {
		return conversionDate;
	}

	public void setConversionDate(Timestamp conversionDate) {
		this.conversionDate = conversionDate;
	}

	public boolean isMarkedAsInactive() {
		return markedAsInactive;
	}

	public void setMarkedAsInactive(boolean markedAsInactive) {
		this.markedAsInactive = markedAsInactive;
	}

	public FinishingMethod getNewFinishingMethod() {
		return newFinishingMethod;
	}

	public void setNewFinishingMethod(FinishingMethod newFinishingMethod) {
		this.newFinishingMethod = newFinishingMethod;
	}

	public Product getNewProduct() {
		return newProduct;
	}

	public void setNewProduct(Product newProduct) {
		this.newProduct = newProduct;
	}

	public SizeDefinition getNewSizeDefinition() {
		return newSizeDefinition;
	}

	public void setNewSizeDefinition(SizeDefinition newSizeDefinition) {
		this.newSizeDefinition = newSizeDefinition;
	}

	public FinishingMethod getOldFinishingMethod() {
		return oldFinishingMethod;
	}

	public void setOldFinishingMethod(FinishingMethod oldFinishingMethod) {
		this.oldFinishingMethod = oldFinishingMethod;
	}

	public Product getOldProduct() {
		return oldProduct;
	}

	public void setOldProduct(Product oldProduct) {
		this.oldProduct = oldProduct;
	}

	public SizeDefinition getOldSizeDefinition() {
		return oldSizeDefinition;
	}

	public void setOldSizeDefinition(SizeDefinition oldSizeDefinition) {
		this.oldSizeDefinition = oldSizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
