/*
 * Persistent OR-pack settings of a product: the assembly label layout, the ExpirationCode whose
 * day counts give the pack's expiry dates, the treatment type and an int sterile value. References
 * stay null until set.
 */
package obvatia.bl.ors;

import obvatia.bl.product.TreatmentType;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;

/**
 * Data of a ProductORPack.
 */
public class ProductORPack extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private LabelLayout assemlyLabelLayout;
	private ExpirationCode expirationCode;
	/**
	 * An int rather than a boolean, so it can hold more than two values; it is zero until set.
	 */
	private int sterile;
	private TreatmentType treatmentType;

	public ProductORPack() {
	}

	public ProductORPack(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public LabelLayout getAssemlyLabelLayout() {
		return assemlyLabelLayout;
	}

	public void setAssemlyLabelLayout(LabelLayout assemlyLabelLayout) {
		this.assemlyLabelLayout = assemlyLabelLayout;
	}

	public ExpirationCode getExpirationCode() {
		return expirationCode;
	}

	public void setExpirationCode(ExpirationCode expirationCode) {
		this.expirationCode = expirationCode;
	}

	public int getSterile() {
		return sterile;
	}

	public void setSterile(int sterile) {
		this.sterile = sterile;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

}
