package obvatia.dto.customer;

import java.io.Serializable;
import java.util.List;

/**
 * Data transfer object: dtotax area result.
 */
public class DTOTaxAreaResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int confidenceIndicator;
	private List<String> district;
	private String taxAreaID;

	public int getConfidenceIndicator() {
		return confidenceIndicator;
	}

	public void setConfidenceIndicator(int confidenceIndicator) {
		this.confidenceIndicator = confidenceIndicator;
	}

	public List<String> getDistrict() {
		return district;
	}

	public void setDistrict(List<String> district) {
		this.district = district;
	}

	public String getTaxAreaID() {
		return taxAreaID;
	}

	public void setTaxAreaID(String taxAreaID) {
		this.taxAreaID = taxAreaID;
	}
}
