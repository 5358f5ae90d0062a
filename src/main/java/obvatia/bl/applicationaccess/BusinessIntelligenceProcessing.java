/*
 * Hands a PlantProcess to the data-access layer's revenue-growth routine inside a transaction
 * annotated as new and committing; it catches nothing, so any exception reaches the caller
 * directly.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class BusinessIntelligenceProcessing implements MethodObject {

	private IPDPlantProcess pdPlantProcess;

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws Exception {
		pdPlantProcess.runRevenueGrowthProcess(plantProcess);
	}
}
