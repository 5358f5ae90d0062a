/*
 * Declares the UHF monitoring operations. These cover the workstations per transaction type, plant
 * lookup by code, the number of hours for the graph and production process buffers per plant. They
 * also cover a workstation's reader configuration and two helpers that run code against UhfMgr
 * inside a server session for a given plant.
 */
package obvatia.bl.uhf;

import obvatia.bl.plant.Plant;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.ArchipelConsumer;
import obvatia.bl.session.ArchipelFunction;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;
import java.util.Map;

public interface IUhfMgr {

	/**
	 * The second parameter is spelled langaugeID; results are grouped by TransactionType.
	 */
	Map<TransactionType, List<MonitorWorkstationDTO>> getWorkstationsForTransactionTypes(long plantID, long langaugeID) throws ServerArchipelException;

	Plant getPlantByCode(String plantCode) throws ServerArchipelException;

	int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException;

	/**
	 * Buffers come back grouped under Integer keys and are narrowed by the filter options.
	 */
	Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID, FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException;

	<R> R callInServerSession(ArchipelFunction<UhfMgr, R> method, long plantID) throws ServerArchipelException;

	/**
	 * Form of callInServerSession that returns no result: it takes a consumer of UhfMgr instead of
	 * a function.
	 */
	void runInServerSession(ArchipelConsumer<UhfMgr> method, long plantID) throws ServerArchipelException;

	UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException;

}
