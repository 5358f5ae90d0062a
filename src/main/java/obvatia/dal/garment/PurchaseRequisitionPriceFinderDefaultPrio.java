package obvatia.dal.garment;

import obvatia.util.OrderByCriteria;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Price finder by default priority: the matching price terms in the order the terms table keeps
 * them. It is itself the fallback of the other finders, so it does not fall back again.
 */
@Service
@Scope("prototype")
public class PurchaseRequisitionPriceFinderDefaultPrio extends PurchaseRequisitionPriceFinderCommon {

	@PostConstruct
	private void initializeDefaultPrio() {
		// Set after construction, so this finder always runs without the search also by vol1.
		setSearchAlsoByVol1(false);
	}

	@Override
	protected OrderByCriteria getOrderByCriteria() {
		// An empty criteria adds no sort, so the order of the base query stands.
		return new OrderByCriteria();
	}
}
