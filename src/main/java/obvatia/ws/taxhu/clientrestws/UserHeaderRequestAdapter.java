package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.util.Date;

/**
 * Builds the user part of a request from the plant's tax export settings: the technical user, the
 * SHA-512 hash of its password, the first eight digits of the tax number, and the request
 * signature = SHA3-512(request id + UTC timestamp yyyyMMddHHmmss + signature key + the invoice
 * operation hashes given in operationHashes, empty for requests without invoices).
 */
public class UserHeaderRequestAdapter<T> implements ITaxHuAdapter {
	private final PlantTaxExportSettings settings;
	private final String requestID;
	private final StringBuffer operationHashes;
	private final Date timestamp;

	public UserHeaderRequestAdapter(PlantTaxExportSettings settings, String requestID, StringBuffer operationHashes, Date timestamp) {
		this.settings = settings;
		this.requestID = requestID;
		this.operationHashes = operationHashes;
		this.timestamp = timestamp;
	}

	@Override
	public Object convert() throws Exception {
		UserHeaderType user = new UserHeaderType();
		user.setLogin(settings.getTechnicalUser());
		user.setPasswordHash(TaxHuSecurity.sha512(settings.getPassword()));
		String taxNumber = settings.getTaxNumber();
		user.setTaxNumber(taxNumber != null && taxNumber.length() > 8 ? taxNumber.substring(0, 8) : taxNumber);
		String signature = requestID + TaxHuSecurity.signatureTimestamp(timestamp)
				+ (settings.getSignatureKey() != null ? settings.getSignatureKey() : "")
				+ (operationHashes != null ? operationHashes.toString() : "");
		user.setRequestSignature(TaxHuSecurity.sha3512(signature));
		return user;
	}
}
