/*
 * Base for REST managers. It offers a server state check, request logging into a web service log
 * with fields cut to fixed lengths, and self(). self() fetches the context bean of the instance's
 * class, so calls can go through the managed bean instead of this.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

@AbsTransactional
public abstract class RestApiMgr implements IRestApiMgr {
	/**
	 * The logger is named after the runtime subclass, not RestApiMgr.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	//injected data access bean
	private IPDWebServiceLog pdWebServiceLog;
	
	/**
	 * Get this instance bean by spring
	 * @param instance: manager object
	 * @return the same manager object but from spring context
	 */
	@SuppressWarnings("unchecked")
	protected <T extends RestApiMgr> T self(T instance) {
		return (T) Main.getBean(instance.getClass());
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public boolean isServerUpAndRunning() {
		// True only when the server state equals STATE_RUNNING; any other state gives false.
		return ServerMgr.getInstance().getServerState() == ServerMgr.STATE_RUNNING;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void logRequest(Timestamp requestTimestamp, String transactionType, String fullUrl, String function, String message, RestApiStatusCode returnCode, String result) throws ServerArchipelException {
		RestWebServiceLog wsl = new RestWebServiceLog();
		wsl.setRequestTimestamp(requestTimestamp);
		wsl.setTransactionType(truncate(transactionType, 15));
		wsl.setFunction(truncate(function, 40));
		// Requires a current session with a user profile; the user name is cut to 20 characters.
		wsl.setWebUser(truncate(AppServer.getCurrentSession().getSysUserProfile().getName(), 20));
		wsl.setData(result != null ? new StringBuilder(result) : null);
		wsl.setReturnCode(String.valueOf(returnCode.getValue()));
		// Return code and code both store the same numeric status value.
		wsl.setCode(String.valueOf(returnCode.getValue()));
		// The full URL is stored as the message, cut to 1000 characters.
		wsl.setMessage(truncate(fullUrl, 1000));
		pdWebServiceLog.create(wsl);
	}
	
	public String truncate(String s, int maxLen) {
		// Null passes through unchanged. Example: "abcdef" with maxLen 3 gives "abc", and "ab"
		// stays "ab".
		return s != null && s.length() > maxLen ? s.substring(0, maxLen) : s;
	}	
}
