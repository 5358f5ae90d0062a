/*
 * Holds one set of payment terms: a code, a net payment period and two discount tiers, each tier a
 * day count with a discount value. It extends PersistentObjectDesc and only stores what callers
 * set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

/**
 * Persistent object: payment terms record, with the fields its persistence delegate reads and writes.
 */
public class PaymentTerms extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * discountDays pairs with paymentDiscount and discountDays2 with paymentDiscount2; nothing
	 * here checks that the second period is longer or that either stays within netPaymentDays.
	 */
	private int discountDays;
	private int discountDays2;
	private int netPaymentDays;
	/**
	 * A double with no range check, 0.0 until set.
	 */
	private double paymentDiscount;
	private double paymentDiscount2;

	public PaymentTerms() {
		super();
	}

	public PaymentTerms(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDiscountDays() {
		return discountDays;
	}

	public void setDiscountDays(int discountDays) {
		this.discountDays = discountDays;
	}

	public int getDiscountDays2() {
		return discountDays2;
	}

	public void setDiscountDays2(int discountDays2) {
		this.discountDays2 = discountDays2;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public double getPaymentDiscount2() {
		return paymentDiscount2;
	}

	public void setPaymentDiscount2(double paymentDiscount2) {
		this.paymentDiscount2 = paymentDiscount2;
	}
}
