package com.freedompay.types;

/**
 * STAND-IN (stubs/): binding type of the outside FreedomPay Freeway SOAP service, written from ABS's calls; no gateway is reached.
 * One purchased item of a request.
 */
public class Item {
	private String productDescription;
	private double totalAmount;

	public String getProductDescription() {
		return productDescription;
	}
	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
}
