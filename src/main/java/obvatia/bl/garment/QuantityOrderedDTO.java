/*
 * Holds the ordered and circulating counts of one product as int fields and decides, in
 * canBeOrdered, whether a positive quantity is still left to order. Ten of the twelve counters
 * come in pairs, a charged one and a Free one, and canBeOrdered reads one set or the other by its
 * freeOfCharge argument. A third branch compares only the maximum with the temporary maximum.
 * Every counter starts at 0, so an object whose setters were never called never reports anything
 * to order.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Data of a QuantityOrderedDTO.
 */
public class QuantityOrderedDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int quantityCirc;
	private int quantityCircFree;
	private int quantityMarkedForReplacement;
	private int quantityMarkedForReplacementFree;
	private int quantityMax;
	private int quantityMaxFree;
	/**
	 * Read only by the branch taken when makeCircEqualToMaxOnChangeMax is 1; the other branches
	 * ignore it.
	 */
	private int quantityMaxTemp;
	/**
	 * Subtracted from quantityCirc in the charged branch only; the free-of-charge branch has no
	 * substitute counter.
	 */
	private int quantitySubstitute;
	private int quantityWoNoReplacement;
	private int quantityWoNoReplacementFree;
	private int quantityWoReplacement;
	private int quantityWoReplacementFree;

	public int getQuantityCirc() {
		return quantityCirc;
	}

	public void setQuantityCirc(int quantityCirc) {
		this.quantityCirc = quantityCirc;
	}

	public int getQuantityCircFree() {
		return quantityCircFree;
	}

	public void setQuantityCircFree(int quantityCircFree) {
		this.quantityCircFree = quantityCircFree;
	}

	public int getQuantityMarkedForReplacement() {
		return quantityMarkedForReplacement;
	}

	public void setQuantityMarkedForReplacement(int quantityMarkedForReplacement) {
		this.quantityMarkedForReplacement = quantityMarkedForReplacement;
	}

	public int getQuantityMarkedForReplacementFree() {
		return quantityMarkedForReplacementFree;
	}

	public void setQuantityMarkedForReplacementFree(int quantityMarkedForReplacementFree) {
		this.quantityMarkedForReplacementFree = quantityMarkedForReplacementFree;
	}

	public int getQuantityMax() {
		return quantityMax;
	}

	public void setQuantityMax(int quantityMax) {
		this.quantityMax = quantityMax;
	}

	public int getQuantityMaxFree() {
		return quantityMaxFree;
	}

	public void setQuantityMaxFree(int quantityMaxFree) {
		this.quantityMaxFree = quantityMaxFree;
	}

	public int getQuantityMaxTemp() {
		return quantityMaxTemp;
	}

	public void setQuantityMaxTemp(int quantityMaxTemp) {
		this.quantityMaxTemp = quantityMaxTemp;
	}

	public int getQuantitySubstitute() {
		return quantitySubstitute;
	}

	public void setQuantitySubstitute(int quantitySubstitute) {
		this.quantitySubstitute = quantitySubstitute;
	}

	public int getQuantityWoNoReplacement() {
		return quantityWoNoReplacement;
	}

	public void setQuantityWoNoReplacement(int quantityWoNoReplacement) {
		this.quantityWoNoReplacement = quantityWoNoReplacement;
	}

	public int getQuantityWoNoReplacementFree() {
		return quantityWoNoReplacementFree;
	}

	public void setQuantityWoNoReplacementFree(int quantityWoNoReplacementFree) {
		this.quantityWoNoReplacementFree = quantityWoNoReplacementFree;
	}

	public int getQuantityWoReplacement() {
		return quantityWoReplacement;
	}

	public void setQuantityWoReplacement(int quantityWoReplacement) {
		this.quantityWoReplacement = quantityWoReplacement;
	}

	public int getQuantityWoReplacementFree() {
		return quantityWoReplacementFree;
	}

	public void setQuantityWoReplacementFree(int quantityWoReplacementFree) {
		this.quantityWoReplacementFree = quantityWoReplacementFree;
	}

	/**
	 * Whether anything is left to order, as the work order line would get it: the maximum minus
	 * what circulates (substitutes not counted) minus what is outstanding on work orders (without
	 * replacement, less the garments marked for replacement, plus with replacement); with
	 * MAKECIRC=MAXONCHANGEMAX set to 1 the maximum minus the temporary maximum. freeOfCharge uses
	 * the free-of-charge counters.
	 */
	public boolean canBeOrdered(boolean freeOfCharge, int makeCircEqualToMaxOnChangeMax) {
		int toOrder;
		// freeOfCharge is tested first, so it wins over the flag: with both set, the free counters
		// decide.
		if (freeOfCharge) {
			toOrder = quantityMaxFree - quantityCircFree
					- (quantityWoNoReplacementFree - quantityMarkedForReplacementFree + quantityWoReplacementFree);
		} else if (makeCircEqualToMaxOnChangeMax == 1) {
			// Example: quantityMax 5 and quantityMaxTemp 5 give 0, so nothing can be ordered;
			// circulation and work orders play no part in this branch.
			toOrder = quantityMax - quantityMaxTemp;
		} else {
			// Example: max 10, circ 8 with 2 substitutes, 3 on work orders without replacement of
			// which 1 is marked, and 1 with replacement gives 10 - 6 - (3 - 1 + 1) = 1, so
			// ordering is possible. Flag values other than 1 also land here.
			toOrder = quantityMax - (quantityCirc - quantitySubstitute)
					- (quantityWoNoReplacement - quantityMarkedForReplacement + quantityWoReplacement);
		}
		// The test is strict, so a result of exactly 0 means nothing is left; negative results,
		// where more is circulating or on order than the maximum, also give false.
		return toOrder > 0;
	}
}
