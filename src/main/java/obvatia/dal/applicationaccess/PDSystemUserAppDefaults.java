package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.dto.bpa.response.BPASystemUserResponseDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The defaults of the mobile packing apps for a system user: who the user is, with the
 * business unit and workstation the user works at by default (SYSTEMUSERAPPDEFAULTS).
 */
@Repository
@Scope("prototype")
public class PDSystemUserAppDefaults implements IPDSystemUserAppDefaults {

	private IPDSysUserProfile pdSysUserProfile;

	@Override
	public PASystemUserDTO getSystemUserPackingAssistantInfo(String systemUserName) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(systemUserName);
		// An unknown user and an inactive one both give null, so callers cannot tell the two
		// apart.
		if (sup == null || !sup.isActive())
			return null;
		PASystemUserDTO dto = new PASystemUserDTO();
		dto.setSystemUserID(sup.getID());
		dto.setUserName(sup.getName());
		dto.setFullName(sup.getFullName());
		return dto;
	}

	/**
	 * This uses the same lookup, the same null rule and the same three fields as
	 * getSystemUserPackingAssistantInfo; only the response type differs.
	 */
	@Override
	public BPASystemUserResponseDTO getBPASystemUserInfo(String systemUserName) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(systemUserName);
		if (sup == null || !sup.isActive())
			return null;
		BPASystemUserResponseDTO dto = new BPASystemUserResponseDTO();
		dto.setSystemUserID(sup.getID());
		dto.setUserName(sup.getName());
		dto.setFullName(sup.getFullName());
		return dto;
	}
}
