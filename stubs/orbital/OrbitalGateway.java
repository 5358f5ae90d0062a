package orbital;

import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN (stubs/): a plain stand-in of the Orbital card gateway (outside system), written from ABS's calls; no
 * gateway is reached. It declines every charge (response code 05) unless a test's own call of
 * {@link #setStandInApproval(boolean)} makes it approve (code 00, authorization code STANDIN and a reference of its own).
 */
public final class OrbitalGateway {
	private static volatile boolean approve;
	private static final AtomicLong references = new AtomicLong();

	private OrbitalGateway() {
	}

	/** For tests only: whether the gateway approves from now on. */
	public static void setStandInApproval(boolean approve) {
		OrbitalGateway.approve = approve;
	}

	/** Authorizes and captures the amount on the stored card (its token and expiry MMYY) for the order. */
	public static Response authorizeAndCapture(String account, String expiry, double amount, String orderId) {
		return approve ? new Response(true, "00", "Approved", "STANDIN", "STANDIN" + references.incrementAndGet())
				: new Response(false, "05", "Do not honor (stand-in)", null, null);
	}

	/** The gateway's answer: approved or not, response code and message, authorization code and transaction reference. */
	public record Response(boolean approved, String responseCode, String message, String authCode, String txRefNum) {
	}
}
