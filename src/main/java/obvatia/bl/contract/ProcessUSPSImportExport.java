/*
 * Runs database import procedures for fed-strip and contract purchase orders through two
 * data-access interfaces. The two import calls set the given plant process to status 6 when their
 * procedure returns a positive error count. The selected-rows import runs under the current
 * session's user profile ID.
 */
package obvatia.bl.contract;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.contract.IPDEDI_I_ContractPO;
import obvatia.dal.contract.IPDEDI_I_FedStrip;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class ProcessUSPSImportExport
{
	IPDEDI_I_FedStrip pdEDI_I_FedStrip;
	
	IPDEDI_I_ContractPO pdEDI_I_ContractPO;

	public void callImportFedStripPOProcedure(PlantProcess plantprocess, long sysID) throws ServerArchipelException
	{
		int errorNumber = pdEDI_I_FedStrip.callImportFedStripPOProcedure(plantprocess, sysID);
		// Zero or a negative result leaves the plant process status as the caller set it.
		if (errorNumber > 0)
		{
			plantprocess.setStatus(6);
		}
	}
	
	public void callImportContractPOProcedure(PlantProcess plantprocess, long sysID) throws ServerArchipelException
	{
		int errorNumber = pdEDI_I_ContractPO.callImportContractPOProcedure(plantprocess, sysID);
		if (errorNumber > 0)
		{
			plantprocess.setStatus(6);
		}
	}
	
	public void callImportContractPOForSelectedRows(List<DTOEDI_I_ContractPOHeader> selectedRows) throws ServerArchipelException
	{
		// Needs an active session with a user profile, whose ID is passed after the fixed -1
		// argument.
		pdEDI_I_ContractPO.callImportContractPOForSelectedRows(selectedRows, -1, AppServer.getCurrentSession().getSysUserProfile().getID());
	}
}
