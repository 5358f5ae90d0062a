package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Reads the parameters that may be used in the subject and body of an e-mail setting
 * (EMAILSETTINGREPLPARAM: number and the placeholder text, e.g. 1 and &lt;CUSTOMERNUMBER&gt;).
 */
@Repository
@Scope("prototype")
public class PDEmailSettingReplParam extends PersistenceDelegate<EmailSetting> {

	private static final String LOAD_ALL =
			"select PARAMNUMBER, PARAMNAME from EMAILSETTINGREPLPARAM order by PARAMNUMBER";

	/** The replaceable parameters by number, in number order. */
	public Map<Integer, String> getReplaceableParameters() throws ServerArchipelException {
		// The LinkedHashMap keeps the query's PARAMNUMBER order. A repeated number keeps its first
		// position and takes the last row's name.
		Map<Integer, String> result = new LinkedHashMap<>();
		forEachRow(LOAD_ALL, rs -> result.put(rs.getInt(1), rs.getString(2)));
		return result;
	}
}
