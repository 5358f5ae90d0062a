package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.webservice.WebServiceTransaction;

/**
 * Data of a ProductSize.
 */
public class ProductSize extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int packingAmount;
	private boolean specialSizeDefined;
	private float squareMeters;
	private double theoreticalWeight;
	private WebServiceTransaction webServiceTransaction;
	private String code;
	private String legacySizeCode;
	private Product product;

	public ProductSize() {
	}

	public ProductSize(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(int packingAmount) {
		this.packingAmount = packingAmount;
	}

	public boolean isSpecialSizeDefined() {
		return specialSizeDefined;
	}

	public void setSpecialSizeDefined(boolean specialSizeDefined) {
		this.specialSizeDefined = specialSizeDefined;
	}

	public float getSquareMeters() {
		return squareMeters;
	}

	public void setSquareMeters(float squareMeters) {
		this.squareMeters = squareMeters;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setWebServiceTransaction(WebServiceTransaction webServiceTransaction) {
		this.webServiceTransaction = webServiceTransaction;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacySizeCode() {
		return legacySizeCode;
	}

	public void setLegacySizeCode(String legacySizeCode) {
		this.legacySizeCode = legacySizeCode;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	private boolean specialSize;

	public boolean isSpecialSize() {
		return specialSize;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}
}
