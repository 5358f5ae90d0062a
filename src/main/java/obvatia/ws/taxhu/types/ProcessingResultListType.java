package obvatia.ws.taxhu.types;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The processing results of a transaction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProcessingResultListType {
	@XmlElement(name = "processingResult")
	protected List<ProcessingResultType> processingResult;

	/**
	 * Never null: the list is created empty on first call, also when the answer had no
	 * processingResult element.
	 */
	public List<ProcessingResultType> getProcessingResult() {
		if (processingResult == null) {
			processingResult = new ArrayList<>();
		}
		return processingResult;
	}
}
