package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.util.ArrayList;

/**
 * Persistent object: residual value scheme record, with the fields its persistence delegate reads and writes.
 */
public class ResidualValueScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long calculationBasis;
	private int replacementPriceType;

	public ResidualValueScheme() {
		super();
	}

	public ResidualValueScheme(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getCalculationBasis() {
		return calculationBasis;
	}

	public void setCalculationBasis(long calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	public int getReplacementPriceType() {
		return replacementPriceType;
	}

	public void setReplacementPriceType(int replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}
	/** The definition lines (age limits with a residual value), ordered by age. */
	private ArrayList<ResValSchemeDefinition> allDefinitions = new ArrayList<ResValSchemeDefinition>();

	public ArrayList<ResValSchemeDefinition> getAllDefinitions() {
		return allDefinitions;
	}

	public void setAllDefinitions(ArrayList<ResValSchemeDefinition> allDefinitions) {
		this.allDefinitions = allDefinitions;
	}

	/** The definition line that applies to an item of the age (in weeks): the last one whose age is reached. */
	public ResValSchemeDefinition getProperDefinition(int age) {
		// Stays null when the list is null or empty or every line starts above the age, so callers
		// must handle a null result.
		ResValSchemeDefinition proper = null;
		if (allDefinitions != null) {
			for (ResValSchemeDefinition def : allDefinitions) {
				// Keeps the line with the highest ageFrom not above the age, so list order only
				// matters between lines with equal ageFrom, where >= lets the later one win.
				if (def.getAgeFrom() <= age && (proper == null || def.getAgeFrom() >= proper.getAgeFrom())) {
					proper = def;
				}
			}
		}
		return proper;
	}
}
