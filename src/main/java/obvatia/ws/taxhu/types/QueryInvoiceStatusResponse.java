package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer of queryInvoiceStatus: the processing results of the transaction's invoices.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryInvoiceStatusResponse")
public class QueryInvoiceStatusResponse extends BasicResponseType {
	@XmlElement(name = "processingResults")
	protected ProcessingResultListType processingResults;

	/**
	 * Can be null when the answer has no processingResults element, unlike the list inside it,
	 * which is created on demand.
	 */
	public ProcessingResultListType getProcessingResults() {
		return processingResults;
	}

	public void setProcessingResults(ProcessingResultListType value) {
		this.processingResults = value;
	}
}
