package com.usaepay.api.jaxws;

import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN (stubs/): the outside USAePay SOAP service, written from ABS's calls (only the members it calls); no gateway
 * is reached. It declines every transaction (result D) unless a test's own call of {@link #setStandInApproval(boolean)}
 * makes it approve (result A, authorization code STANDIN and a reference number of its own).
 */
public class UsaEPayService {
	/**
	 * Static, so one test's setting holds for every instance until reset.
	 */
	private static volatile boolean approve;
	private static final AtomicLong refNums = new AtomicLong();

	/** For tests only: whether the service approves from now on. */
	public static void setStandInApproval(boolean approve) {
		UsaEPayService.approve = approve;
	}

	/** Runs the transaction request on the card stored for the customer (its token). */
	public TransactionResponse runCustomerTransaction(String customerToken, CustomerTransactionRequest request) {
		return approve ? new TransactionResponse("A", "STANDIN", String.valueOf(refNums.incrementAndGet()), "Approved")
				: new TransactionResponse("D", null, null, "Card declined (stand-in)");
	}
}
