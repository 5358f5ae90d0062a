/*
 * Persistent set of supply chain settings, marked as an IPOChild and linked to a stockroom, a
 * stockroom product and a stock definition per item. It holds preferred external and internal
 * suppliers as Supplier objects, next to int fields for fixed suppliers, grade category,
 * purchasing stockroom and two rule levels. Setters store values without checks, and
 * fillDefaultValues is empty, so a new instance has every int at 0 and every reference null.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Supplier;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a SupplyChainRules.
 */
public class SupplyChainRules extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * definitionLevel and specificRuleLevel are both int codes with no range check here.
	 */
	private int definitionLevel;
	/**
	 * A plain int separate from preferredExternalSupplier; nothing here ties the two together or
	 * requires one when the other is set, and the same holds for the internal pair.
	 */
	private int fixedExternalSupplier;
	private int fixedInternalSupplier;
	private int gradeCategory;
	private Supplier preferredExternalSupplier;
	private Supplier preferredInternalSupplier;
	/**
	 * An int that is independent of the stockroom field, which holds a StockRoom object.
	 */
	private int purchasingStockroom;
	private int specificRuleLevel;
	private StockDefinitionPerItem stockDefinitionPerItem;
	private StockRoom stockroom;
	private StockRoomProduct stockroomProduct;

	public SupplyChainRules() {
	}

	public SupplyChainRules(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getDefinitionLevel() {
		return definitionLevel;
	}

	public void setDefinitionLevel(int definitionLevel) {
		this.definitionLevel = definitionLevel;
	}

	public int getFixedExternalSupplier() {
		return fixedExternalSupplier;
	}

	public void setFixedExternalSupplier(int fixedExternalSupplier) {
		this.fixedExternalSupplier = fixedExternalSupplier;
	}

	public int getFixedInternalSupplier() {
		return fixedInternalSupplier;
	}

	public void setFixedInternalSupplier(int fixedInternalSupplier) {
		this.fixedInternalSupplier = fixedInternalSupplier;
	}

	public int getGradeCategory() {
		return gradeCategory;
	}

	public void setGradeCategory(int gradeCategory) {
		this.gradeCategory = gradeCategory;
	}

	public Supplier getPreferredExternalSupplier() {
		return preferredExternalSupplier;
	}

	public void setPreferredExternalSupplier(Supplier preferredExternalSupplier) {
		this.preferredExternalSupplier = preferredExternalSupplier;
	}

	public Supplier getPreferredInternalSupplier() {
		return preferredInternalSupplier;
	}

	public void setPreferredInternalSupplier(Supplier preferredInternalSupplier) {
		this.preferredInternalSupplier = preferredInternalSupplier;
	}

	public int getPurchasingStockroom() {
		return purchasingStockroom;
	}

	public void setPurchasingStockroom(int purchasingStockroom) {
		this.purchasingStockroom = purchasingStockroom;
	}

	public int getSpecificRuleLevel() {
		return specificRuleLevel;
	}

	public void setSpecificRuleLevel(int specificRuleLevel) {
		this.specificRuleLevel = specificRuleLevel;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	public StockRoomProduct getStockroomProduct() {
		return stockroomProduct;
	}

	public void setStockroomProduct(StockRoomProduct stockroomProduct) {
		this.stockroomProduct = stockroomProduct;
	}

}
