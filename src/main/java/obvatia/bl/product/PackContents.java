/*
 * Describes one line of a pack's contents: which Product, in which SizeDefinition and
 * FinishingMethod, how many, and at which position in the pack. It also holds a remark, a
 * location, a uniquely-coded flag and a WebServiceTransaction reference. All members are
 * independent accessors. Nothing ties amount or packSequence to other lines, so the code that
 * fills these objects decides ordering and counts.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.webservice.WebServiceTransaction;

/**
 * Data of a PackContents.
 */
public class PackContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WebServiceTransaction webServiceTransaction;
	/**
	 * Plain int with no check; zero or negative amounts are stored as given.
	 */
	private int amount;
	private FinishingMethod finishingMethod;
	/**
	 * Position within the pack; duplicates across lines are not detected here.
	 */
	private int packSequence;
	private Product product;
	private String remark;
	private SizeDefinition sizeDefinition;
	private boolean uniquelyCoded;

	public PackContents() {
	}

	public PackContents(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setWebServiceTransaction(WebServiceTransaction webServiceTransaction) {
		this.webServiceTransaction = webServiceTransaction;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getPackSequence() {
		return packSequence;
	}

	public void setPackSequence(int packSequence) {
		this.packSequence = packSequence;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isUniquelyCoded() {
		return uniquelyCoded;
	}

	public void setUniquelyCoded(boolean uniquelyCoded) {
		this.uniquelyCoded = uniquelyCoded;
	}

	/**
	 * Null until setLocation; fillDefaultValues does not touch it.
	 */
	private String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
