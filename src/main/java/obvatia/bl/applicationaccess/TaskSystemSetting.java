/*
 * Loads the system settings of many plants in parallel, one task per plant, on a fixed pool sized
 * to the processor count. Each task runs inside a nested transaction started from the caller's
 * transaction and stores its result in a synchronized map keyed by plant. A plant whose load
 * throws ServerArchipelException is logged and left out of the map.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSSystemUtils;
import obvatia.util.AbsThreadFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

@Service
public class TaskSystemSetting {
	
	private IPDSystemSetting pdSystemSetting;
	
	public Map <Plant, Map<String, SystemSettingMin>> parallelLoadFromDbForAllPlants(List<Plant> plantList){
		// filled concurrently by the pool threads
		Map <Plant, Map<String, SystemSettingMin>> systemSettingsAllPlantsMap = Collections.synchronizedMap(new HashMap<>(plantList.size()));
		AbsThreadFactory systemSettingsThreadFactory = new AbsThreadFactory("TaskSystemSettingLoad", true);
		ExecutorService systemSettingsPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(),
				systemSettingsThreadFactory);
		
		// This is read on the calling thread and captured by every task, so each pool thread nests
		// under the caller's transaction.
		Transaction currentTransaction = AppServer.getCurrentTransaction();
		for (Plant plant : plantList) {
			systemSettingsPool.execute(() -> {
				try {
					//launch a new temporary transaction for this thread
					AppServer.startNestedTransaction(currentTransaction);
					systemSettingsAllPlantsMap.put(plant, pdSystemSetting.getSystemSettingListForPlant(plant));
				} catch (ServerArchipelException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				} finally {
					// The nested transaction is ended in finally, even when the start or the load
					// fails.
					AppServer.endNestedTransaction();
				}
			});
		}
		// The map is returned as filled when this wait of at most ten minutes returns.
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(systemSettingsPool, TimeUnit.MINUTES.toMillis(10));
		return systemSettingsAllPlantsMap;
	}

	

}
