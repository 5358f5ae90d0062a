package obvatia.dal.applicationaccess;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dto.bpa.response.BPASystemUserResponseDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reads the defaults that the mobile packing apps use for a system user (SYSTEMUSERAPPDEFAULTS).
 */
public interface IPDSystemUserAppDefaults extends IPersistenceDelegateBasic {

	/** The Packing Assistant defaults of the user with this name, null when the user is unknown. */
	PASystemUserDTO getSystemUserPackingAssistantInfo(String systemUserName) throws ServerArchipelException;

	/** The Bulk Packing Assistant defaults of the user with this name, null when the user is unknown. */
	BPASystemUserResponseDTO getBPASystemUserInfo(String systemUserName) throws ServerArchipelException;
}
