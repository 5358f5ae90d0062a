package com.freedompay.types;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (stubs/): binding type of the outside FreedomPay Freeway SOAP service, written from ABS's calls; no gateway is reached.
 * A Freeway request: store, merchant reference code and the purchased items.
 */
public class RequestMessage {
	private String storeId;
	private String terminalId;
	private String merchantReferenceCode;
	private List<Item> items = new ArrayList<>();

	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public String getMerchantReferenceCode() {
		return merchantReferenceCode;
	}
	public void setMerchantReferenceCode(String merchantReferenceCode) {
		this.merchantReferenceCode = merchantReferenceCode;
	}
	public List<Item> getItems() {
		return items;
	}
}
