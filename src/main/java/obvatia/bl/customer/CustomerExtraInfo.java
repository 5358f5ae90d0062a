/*
 * Groups extra per-customer settings: six boolean switches, a store number and a mobile template
 * header. Each value is a plain field with its own getter and setter, and none depends on another.
 * fillDefaultValues leaves every flag false and both references null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.mobile.MAATemplateHeader;

/**
 * Persistent object: customer extra info record, with the fields its persistence delegate reads and writes.
 */
public class CustomerExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean chargeExchangeCharge;
	/**
	 * Read through hasGuaranteedMinimumDelivery rather than an is- or get-prefixed getter. Tools
	 * that find bean properties by the JavaBeans naming convention therefore will not pair it with
	 * its setter.
	 */
	private boolean guaranteedMinimumDelivery;
	private boolean merchandiseBuyoutCharge;
	/**
	 * Typed by the mobile package's MAATemplateHeader and null until set.
	 */
	private MAATemplateHeader mobileTemplateHeader;
	private boolean myUniformAssistAllow;
	private boolean raOnSiteDeliveryScan;
	private boolean specialSizeCharge;
	/**
	 * Kept as a String, so leading zeros or letters in the store number survive.
	 */
	private String storeNumber;

	public CustomerExtraInfo() {
		super();
	}

	public CustomerExtraInfo(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isChargeExchangeCharge() {
		return chargeExchangeCharge;
	}

	public void setChargeExchangeCharge(boolean chargeExchangeCharge) {
		this.chargeExchangeCharge = chargeExchangeCharge;
	}

	public boolean hasGuaranteedMinimumDelivery() {
		return guaranteedMinimumDelivery;
	}

	public void setGuaranteedMinimumDelivery(boolean guaranteedMinimumDelivery) {
		this.guaranteedMinimumDelivery = guaranteedMinimumDelivery;
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public MAATemplateHeader getMobileTemplateHeader() {
		return mobileTemplateHeader;
	}

	public void setMobileTemplateHeader(MAATemplateHeader mobileTemplateHeader) {
		this.mobileTemplateHeader = mobileTemplateHeader;
	}

	public boolean isMyUniformAssistAllow() {
		return myUniformAssistAllow;
	}

	public void setMyUniformAssistAllow(boolean myUniformAssistAllow) {
		this.myUniformAssistAllow = myUniformAssistAllow;
	}

	public boolean isRaOnSiteDeliveryScan() {
		return raOnSiteDeliveryScan;
	}

	public void setRaOnSiteDeliveryScan(boolean raOnSiteDeliveryScan) {
		this.raOnSiteDeliveryScan = raOnSiteDeliveryScan;
	}

	public boolean isSpecialSizeCharge() {
		return specialSizeCharge;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	public void setStoreNumber(String storeNumber) {
		this.storeNumber = storeNumber;
	}
}
