/*
 * Supplies plant-scoped data for the UHF monitor: workstations grouped by transaction type, a
 * plant looked up by code, the graph time window, production process buffers, and a workstation's
 * reader configuration. Each public lookup calls callInServerSession, which creates a dummy
 * session for the plant and starts it as a nested session. It then runs the given lambda against
 * the UhfMgr bean from Main.getBean and ends the nested session in a finally block. The lambdas
 * ignore the bean passed in and call the matching Inner method through self(this).
 */
package obvatia.bl.uhf;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.TransactionTypeComparatorForUhfMonitor;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ArchipelConsumer;
import obvatia.bl.session.ArchipelFunction;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.dal.uhf.IPDUhfReaderConfiguration;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class UhfMgr extends GenericManager implements IUhfMgr {

	private IPDUhfReaderConfiguration pdUhfReaderConfiguration;
	private IPDPlant pdPlant;
	private IPDTransactionType pdTransactionType;

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public Map<TransactionType, List<MonitorWorkstationDTO>> getWorkstationsForTransactionTypes(long plantID,
	        long langaugeID) throws ServerArchipelException {
		// The lambda's uhfMgr argument is unused, because the inner method is reached through
		// self(this).
		return callInServerSession(uhfMgr -> self(this).getWorkstationsForTransactionTypesInner(plantID, langaugeID),
		        plantID);
	}

	public Map<TransactionType, List<MonitorWorkstationDTO>> getWorkstationsForTransactionTypesInner(long plantID,
	        long langaugeID) throws ServerArchipelException {

		// A LinkedHashMap keeps keys in the order they are first added, so the sorted
		// transaction-type order below carries through to callers.
		Map<TransactionType, List<MonitorWorkstationDTO>> map = new LinkedHashMap<TransactionType, List<MonitorWorkstationDTO>>();

		// No valid language given: fall back to the plant's language
		if (langaugeID < 1) {
			// Runs for any ID below 1, such as 0 or -1.
			Plant plant = new Plant(plantID);
			pdPlant.load(plant);
			// A plant without a language keeps the given ID, so the types keep their own descriptions.
			langaugeID = plant.getLanguage() != null ? plant.getLanguage().getID() : langaugeID;

		}

		List<TransactionType> transactionTypes = pdTransactionType.findTransactionTypesForUHFScans(plantID, langaugeID);
		// Sorts the returned list in place before the workstations are gathered for each type.
		Collections.sort(transactionTypes, new TransactionTypeComparatorForUhfMonitor());

		for (TransactionType tt : transactionTypes) {
			scanService.defineWorkstationsByTransactionTypeForUHFMonitor(map, tt, plantID);
		}

		return map;
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public Plant getPlantByCode(String plantCode) throws ServerArchipelException {
		// -1 is passed because no plant ID is known before the lookup, so the dummy session is
		// built for Plant(-1).
		return callInServerSession(uhfMgr -> self(this).getPlantByCodeInner(plantCode), -1L);
	}

	public Plant getPlantByCodeInner(String plantCode) throws ServerArchipelException {
		Plant plant = pdPlant.getPlantByCode(plantCode);
		// Whatever getPlantByCode returns is passed straight to load and then returned.
		pdPlant.load(plant);
		return plant;
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException {
		return callInServerSession(uhfMgr -> self(this).getNumberOfHoursForGraphDisplayInner(plantID), plantID);
	}

	public int getNumberOfHoursForGraphDisplayInner(long plantID) throws ServerArchipelException {
		try {
			// Reads the graph time window setting for the plant by name.
			return AppServer.getInstance().getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		// Reached only if the handler returns after an exception, so -1 marks a failed read.
		return -1;
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID,
	        FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
		return callInServerSession(uhfMgr -> self(this).findProductionProcessBuffersPerPlantInner(plantID,
			filterOptions), plantID);
	}

	public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlantInner(long plantID,
	        FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
		try {
			return uhfService.findProductionProcessBuffersPerPlant(plantID, filterOptions);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		// Reached only if the handler returns after an exception, so null marks a failed lookup.
		return null;
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public <R> R callInServerSession(ArchipelFunction<UhfMgr, R> method, long plantID)
	        throws ServerArchipelException {
		// The dummy session is created for the plant before it is started as a nested session. The
		// finally block always ends the nested session, even when the lambda throws.
		Session serverSession = AppServer.getInstance().createDummySession(new Plant(plantID));
		UhfMgr uhfMgr = Main.getBean(UhfMgr.class);
		try {
			AppServer.startNestedSession(serverSession);
			return method.accept(uhfMgr);
		} finally {
			AppServer.endNestedSession();
		}
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void runInServerSession(ArchipelConsumer<UhfMgr> method, long plantID)
	        throws ServerArchipelException {
		// Works the same way as callInServerSession, but for actions that return no result.
		Session serverSession = AppServer.getInstance().createDummySession(new Plant(plantID));
		UhfMgr uhfMgr = Main.getBean(UhfMgr.class);
		try {
			AppServer.startNestedSession(serverSession);
			method.accept(uhfMgr);
		} finally {
			AppServer.endNestedSession();
		}
	}

	/*Setup monitor uhf*/
	@Override
	public UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException {
		// Unlike the lookups above, this one runs directly, without opening a server session.
		return pdUhfReaderConfiguration.getUhfReaderConfigForWorkstation(workstationID);
	}
}
