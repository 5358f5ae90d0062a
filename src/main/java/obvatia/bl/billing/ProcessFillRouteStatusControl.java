/*
 * Runs the route status control fill routine through the data layer for a plant process, then
 * records its result as the process status and clears the app server recorded as processing it.
 */
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.billing.IPDRouteControl;

import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessFillRouteStatusControl {

    IPDRouteControl pdRouteControl;

    public void callFillRouteStatusConctrol(PlantProcess plantProcess) throws SQLException {
        // A SQLException from the routine propagates before any status change. Result 0 gives OK,
        // 1 ended with errors, 2 failed.
        int processStatus = pdRouteControl.processFillRouteStatusControl(plantProcess);
        // Map the result of the fill routine to the plant process status; other results leave the status unchanged.
        switch (processStatus) {
            case 0:
                plantProcess.setStatus(PlantProcess.STATUS_OK);
                break;
            case 1:
                plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
                break;
            case 2:
                plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        }
        plantProcess.setProcessedByAppSrv(null);
    }

}
