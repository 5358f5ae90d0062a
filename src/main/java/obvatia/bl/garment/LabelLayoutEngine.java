/*
 * Pairs a LabelLayout with a LabelPrintEngine for one Plant, together with an interface code and a
 * flag that marks the pairing as the default. All four parts are plain references or values set
 * from outside; the class holds no logic that links them.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.plant.Plant;

/**
 * Data of a LabelLayoutEngine.
 */
public class LabelLayoutEngine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a stored flag; nothing in this class keeps one default per layout or per plant.
	 */
	private boolean defaultLabelLayoutEngine;
	/**
	 * Free text, neither checked nor derived here.
	 */
	private String interfaceCode;
	private LabelPrintEngine labelPrintEngine;
	private LabelLayout labelLayout;
	private Plant plant;

	public LabelLayoutEngine() {
	}

	public LabelLayoutEngine(long id) {
		// Sets only the ID; the layout, engine and plant references stay null until loaded or set.
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isDefaultLabelLayoutEngine() {
		return defaultLabelLayoutEngine;
	}

	public void setDefaultLabelLayoutEngine(boolean defaultLabelLayoutEngine) {
		this.defaultLabelLayoutEngine = defaultLabelLayoutEngine;
	}

	public String getInterfaceCode() {
		return interfaceCode;
	}

	public void setInterfaceCode(String interfaceCode) {
		this.interfaceCode = interfaceCode;
	}

	public LabelPrintEngine getLabelPrintEngine() {
		return labelPrintEngine;
	}

	public void setLabelPrintEngine(LabelPrintEngine labelPrintEngine) {
		this.labelPrintEngine = labelPrintEngine;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

}
