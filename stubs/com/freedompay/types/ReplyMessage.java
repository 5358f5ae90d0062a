package com.freedompay.types;

/**
 * STAND-IN (stubs/): binding type of the outside FreedomPay Freeway SOAP service, written from ABS's calls; no gateway is reached.
 * A Freeway reply: decision (ACCEPT / REJECT), reason code and the merchant reference code.
 */
public class ReplyMessage {
	private String decision;
	private int reasonCode;
	private String merchantReferenceCode;

	public String getDecision() {
		return decision;
	}
	public void setDecision(String decision) {
		this.decision = decision;
	}
	public int getReasonCode() {
		return reasonCode;
	}
	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}
	public String getMerchantReferenceCode() {
		return merchantReferenceCode;
	}
	public void setMerchantReferenceCode(String merchantReferenceCode) {
		this.merchantReferenceCode = merchantReferenceCode;
	}
}
