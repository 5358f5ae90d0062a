/*
 * Carries a plant string together with a list of FormPrintConfiguration objects, both read and
 * written through plain accessors.
 */
package obvatia.dto.printserver;

import java.io.Serializable;
import java.util.List;
import obvatia.bl.applicationaccess.FormPrintConfiguration;

/**
 * Data of a DTOListFormPrintConfiguration.
 */
public class DTOListFormPrintConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plant;
	private List<FormPrintConfiguration> formPrintConfigurations;

	public String getPlant() {
		return plant;
	}

	public void setPlant(String plant) {
		this.plant = plant;
	}

	public List<FormPrintConfiguration> getFormPrintConfigurations() {
		return formPrintConfigurations;
	}

	/**
	 * Keeps the list reference itself, so elements added to that list afterwards also appear here.
	 * The field is null until this is called.
	 */
	public void setFormPrintConfigurations(List<FormPrintConfiguration> formPrintConfigurations) {
		this.formPrintConfigurations = formPrintConfigurations;
	}

}
