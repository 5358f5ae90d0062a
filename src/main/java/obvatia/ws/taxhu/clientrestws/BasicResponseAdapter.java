package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.ws.taxhu.types.BasicResponseType;

/**
 * Copies the error code and message of an unsuccessful answer onto the given ABS object
 * (HuTaxToken or InvoiceHeaderTaxExport) and returns it. An answer without a body or result gives
 * the error code HTTP_ERROR.
 */
public class BasicResponseAdapter<T> implements ITaxHuAdapter {
	public static final String NO_RESULT = "HTTP_ERROR";

	private final BasicResponseType response;
	private final T dto;

	public BasicResponseAdapter(BasicResponseType response, T dto) {
		this.response = response;
		this.dto = dto;
	}

	@Override
	public Object convert() {
		boolean hasResult = response != null && response.getResult() != null;
		String errorCode = hasResult ? response.getResult().getErrorCode() : NO_RESULT;
		String message = hasResult ? response.getResult().getMessage() : null;
		if (dto instanceof HuTaxToken) {
			((HuTaxToken) dto).setErrorCode(errorCode);
			((HuTaxToken) dto).setMessage(message);
		} else if (dto instanceof InvoiceHeaderTaxExport) {
			((InvoiceHeaderTaxExport) dto).setErrorCode(errorCode);
			((InvoiceHeaderTaxExport) dto).setMessage(message);
		}
		return dto;
	}
}
