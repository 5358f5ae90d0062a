package obvatia.dal.garment;

import obvatia.bl.Main;

/**
 * Hands out the price finders of purchase requisitions.
 */
public final class PurchaseRequisitionPriceFinderFactory {

	private PurchaseRequisitionPriceFinderFactory() {
	}

	/** The finder by default priority (the terms' own order, lowest quantity tier first). */
	public static IPurchaseRequisitionPriceFinder getDefaultPriceFinder() {
		// The class is prototype-scoped, so a Spring lookup gives each caller its own finder with
		// its own search settings.
		return Main.getBean(PurchaseRequisitionPriceFinderDefaultPrio.class);
	}
}
