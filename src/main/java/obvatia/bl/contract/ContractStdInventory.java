/*
 * Contract variant of a standard inventory line that adds two emblem template references to what
 * StandardInventory holds. Both references start null, since fillDefaultValues sets nothing, and
 * only their plain setters change them.
 */
package obvatia.bl.contract;

import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerFunction;

/**
 * Data of a ContractStdInventory.
 */
public class ContractStdInventory extends StandardInventory {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored apart from contractEmbTemp; setting one never touches the other.
	 */
	private EmblemTemplate emblemTemplate;
	private EmblemTemplate contractEmbTemp;

	public ContractStdInventory() {
	}

	public ContractStdInventory(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public EmblemTemplate getContractEmbTemp() {
		return contractEmbTemp;
	}

	public void setContractEmbTemp(EmblemTemplate contractEmbTemp) {
		this.contractEmbTemp = contractEmbTemp;
	}

}
