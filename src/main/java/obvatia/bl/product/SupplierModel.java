/*
 * Supplier model record with a code, a description, a remark, active and inactive dates as
 * java.sql.Date, the owning Supplier, and two lists of aggregated terms: ordering terms typed as
 * List and pricing terms typed as ArrayList.
 */
package obvatia.bl.product;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * Data of a SupplierModel.
 */
public class SupplierModel extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * dateActive and dateInactive are stored as given, with no check that one comes before the
	 * other; either may be null.
	 */
	private Date dateActive;
	private Date dateInactive;
	private String description;
	private String remark;
	/**
	 * Both term lists start null, not empty, because fillDefaultValues sets nothing, so a caller
	 * must handle null before iterating.
	 */
	private List<AggSupplierOrderingTerms> allSupplierOrderingTerms;
	/**
	 * Declared as ArrayList, so its setter takes only an ArrayList, whereas the ordering terms
	 * take any List.
	 */
	private ArrayList<AggSupplierPriceTerms> allSupplierPricingTerms;
	private Supplier supplier;

	public SupplierModel() {
	}

	public SupplierModel(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<AggSupplierOrderingTerms> getAllSupplierOrderingTerms() {
		return allSupplierOrderingTerms;
	}

	public void setAllSupplierOrderingTerms(List<AggSupplierOrderingTerms> allSupplierOrderingTerms) {
		this.allSupplierOrderingTerms = allSupplierOrderingTerms;
	}

	public ArrayList<AggSupplierPriceTerms> getAllSupplierPricingTerms() {
		return allSupplierPricingTerms;
	}

	public void setAllSupplierPricingTerms(ArrayList<AggSupplierPriceTerms> allSupplierPricingTerms) {
		this.allSupplierPricingTerms = allSupplierPricingTerms;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

}
