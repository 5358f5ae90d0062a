package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.ws.taxhu.types.ManageInvoiceResponse;

/**
 * Turns an accepted manageInvoice answer into an InvoiceHeaderTaxExport: the transaction id to
 * query the status with, export status 1 (sent, not yet verified), and the result's message.
 */
public class ManageInvoiceResponseAdapter<T> implements ITaxHuAdapter {
	public static final int EXPORT_STATUS_SENT = 1;

	private final ManageInvoiceResponse response;

	public ManageInvoiceResponseAdapter(ManageInvoiceResponse response) {
		this.response = response;
	}

	@Override
	public Object convert() {
		InvoiceHeaderTaxExport dto = new InvoiceHeaderTaxExport();
		dto.setTransactionID(response.getTransactionId());
		dto.setExportStatus(EXPORT_STATUS_SENT);
		if (response.getResult() != null) {
			dto.setErrorCode(response.getResult().getErrorCode());
			dto.setMessage(response.getResult().getMessage());
		}
		return dto;
	}
}
