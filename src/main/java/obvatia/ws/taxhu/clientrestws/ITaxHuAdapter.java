package obvatia.ws.taxhu.clientrestws;

/**
 * Converts between ABS objects and the types of the Hungarian tax authority's online invoice API:
 * request adapters build a request part from ABS data, response adapters turn an answer into the
 * ABS object (HuTaxToken, InvoiceHeaderTaxExport).
 */
public interface ITaxHuAdapter {
	Object convert() throws Exception;
}
