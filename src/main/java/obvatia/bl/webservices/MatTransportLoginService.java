package obvatia.bl.webservices;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.dal.AbsTransactional;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.BusinessUnitDTO;
import obvatia.dto.MatTransportLoginDTO;
import obvatia.dto.WorkstationDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;


/**
 * Login and configuration of the mat transport Angular apps (PAL pallet management, MSL mat shipment lists), in
 * the session the web tier opened for the user (AppServer.loginAngularWebAppUser): the business units and
 * workstations to choose from and the ones the session works at. Error code "ERR_BU_WS": the app has to let the
 * user choose (or confirm) a business unit and a workstation of it.
 */
@Service
@Scope("prototype")
@AbsTransactional
public class MatTransportLoginService extends GenericService {

	/** The Angular apps that log in through this service. */
	public enum Application {
		PAL, MSL
	}

	public static final String ERR_BU_WS = "ERR_BU_WS";

	private IPDBusinessUnit pdBusinessUnit;
	private IPDWorkstation pdWorkstation;

	/**
	 * The login answer: user name and language, the business units and workstations, and the session's business
	 * unit and workstation when they fit each other; with requestedConfig (the user asked for the configuration)
	 * or without a fitting pair the error code is ERR_BU_WS.
	 */
	public MatTransportLoginDTO login(Application application, boolean requestedConfig) throws ServerArchipelException {
		MatTransportLoginDTO dto = newLoginDTO();
		// The full lists are sent on every answer, error or not, so the app can offer the choice
		// for ERR_BU_WS without another call.
		dto.setBusinessUnitList(pdBusinessUnit.getAllBusinessUnitsForLogin());
		dto.setWorkstationList(pdWorkstation.getAllWorkstationsForLogin());
		Session session = getSession();
		// The session's unit and workstation count only when they appear in the login lists. One
		// missing from a list leads to ERR_BU_WS.
		BusinessUnitDTO bu = session.getCurrentBusinessUnit() == null ? null
				: find(dto.getBusinessUnitList(), session.getCurrentBusinessUnit().getID());
		WorkstationDTO ws = session.getWorkstation() == null ? null
				: findWorkstation(dto.getWorkstationList(), session.getWorkstation().getID());
		// A workstation of another business unit never forms a pair. requestedConfig forces the
		// choice even when the pair fits.
		if (requestedConfig || bu == null || ws == null || ws.getBusinessUnitID() != bu.getID()) {
			dto.setErrorCode(ERR_BU_WS);
			return dto;
		}
		dto.setCurrentBusinessUnit(bu);
		dto.setCurrentWorkstation(ws);
		return dto;
	}

	/**
	 * Places the session at the chosen business unit and workstation (the workstation must belong to the business
	 * unit, else ERR_BU_WS) and answers like a login.
	 */
	public MatTransportLoginDTO saveConfiguration(Application application, long businessUnitID, long workstationID)
			throws ServerArchipelException {
		MatTransportLoginDTO dto = newLoginDTO();
		// The ids are checked against the same lists as in login, so only a pair the app could
		// have offered is saved.
		BusinessUnitDTO bu = find(pdBusinessUnit.getAllBusinessUnitsForLogin(), businessUnitID);
		WorkstationDTO ws = findWorkstation(pdWorkstation.getAllWorkstationsForLogin(), workstationID);
		if (bu == null || ws == null || ws.getBusinessUnitID() != bu.getID()) {
			dto.setErrorCode(ERR_BU_WS);
			return dto;
		}
		// The session gets its own objects filled by loadInfo, not the DTOs from the lists.
		BusinessUnit businessUnit = new BusinessUnit(businessUnitID);
		pdBusinessUnit.loadInfo(businessUnit);
		Workstation workstation = new Workstation(workstationID);
		pdWorkstation.loadInfo(workstation);
		Session session = getSession();
		session.setBusinessUnit(businessUnit);
		session.setWorkstation(workstation);
		// Without a plant department the session keeps the plant department it had.
		if (workstation.getPlantDepartment() != null)
			session.setCurrentPlantDepartmentID(workstation.getPlantDepartment().getID());
		dto.setCurrentBusinessUnit(bu);
		dto.setCurrentWorkstation(ws);
		return dto;
	}

	/**
	 * The session user's password as the user profile stores it, encrypted with ABSCripto: the app keeps it and sends
	 * it with its next login instead of asking the user again; null without a user or password.
	 */
	public String getSysUserEncryptedPassword() {
		SysUserProfile user = getSession().getSysUserProfile();
		return user == null || user.getPassword() == null ? null : ABSCripto.encryptPassword(user.getPassword());
	}

	/**
	 * Name and language come from the session user. Without a user profile both stay unset, and
	 * without a language the language code is null.
	 */
	private MatTransportLoginDTO newLoginDTO() {
		MatTransportLoginDTO dto = new MatTransportLoginDTO();
		SysUserProfile user = getSession().getSysUserProfile();
		if (user != null) {
			dto.setSystemUserFullName(user.getFullName());
			dto.setSystemUserLanguage(user.getLanguage() != null ? user.getLanguage().getCode() : null);
		}
		return dto;
	}

	private static BusinessUnitDTO find(List<BusinessUnitDTO> list, long id) {
		// Returns the first match by id, or null for a null list or no match.
		return list == null ? null : list.stream().filter(b -> b.getID() == id).findFirst().orElse(null);
	}

	private static WorkstationDTO findWorkstation(List<WorkstationDTO> list, long id) {
		return list == null ? null : list.stream().filter(w -> w.getID() == id).findFirst().orElse(null);
	}
}
