/*
 * Runs a cancellation over a batch of packs as a job, reporting progress and one message per pack
 * through a callback progress listener. Each instance is prototype-scoped and holds its own
 * inputs, so initialize must be called before cancelPacks. cancelPacks then calls the pack data
 * layer once per entry and maps each result code to a resource message in showMessage.
 */
package obvatia.bl.ors;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.PDUniqueORPack;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CancelPacksJob implements MethodObject {

	private ABSResourceBundle res;
	
	IPDUniqueORPack pdUniqueOrPack;
	/**
	 * Taken once, when the instance is built, from the session current at that time; it is later
	 * used to end the progress process.
	 */
	Session session = AppServer.getCurrentSession();
	private CallbackObject co;
	List<List<Object>> IDs; 
	private long reasonCodeID; 
	long employeeID; 
	private int cancellingType;

	public void initialize(CallbackObject co, List<List<Object>> IDs, long reasonCodeID, long employeeID, int cancellingType) {
		res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
		this.co = co;
		this.IDs = IDs;
		this.reasonCodeID = reasonCodeID;
		this.employeeID = employeeID;
		this.cancellingType = cancellingType; 
	}

	/**
	 * Runs in its own new transaction, separate from any caller's transaction.
	 */
	@AbsTransactional(doCommit=true,propagation=AbsPropagation.REQUIRES_NEW)
	public void cancelPacks() throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
		try {
			proxyPL.startProcess();
			proxyPL.setMessage(res.getString("msgProcessStarted"));
			
			proxyPL.setNoOfUnitsBar(IDs.size());
			Iterator<List<Object>> i = IDs.iterator();
			// A user cancel is checked before each pack, so packs already handled stay cancelled
			// and the rest are skipped.
			while (i.hasNext() && !proxyPL.isProcessCancelled()) {
				// each entry holds the pack ID and its charge number
				List<Object> pair = i.next();
				// The first element must be a boxed Long for this cast, and the second must be a
				// String.
				long nextID = (long) pair.get(0);
				String chargeNumber = (String) pair.get(1);
				
				int result = pdUniqueOrPack.cancelPack(nextID, reasonCodeID, employeeID, chargeNumber, cancellingType);

				showMessage(proxyPL, result);
				proxyPL.incrementBar();
			}
			if (proxyPL.isProcessCancelled()) proxyPL.setMessage(res.getString("msgProcessCancelled"));
		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (Exception ex) {
			// Other failures go to the handler and are not rethrown; the finally block still ends
			// the process.
			ExceptionHandlerServer.handle(ex);
			return;
		} finally {
			proxyPL.endProcess(session);
			// The finished message is set even after a cancel or a handled error.
			proxyPL.setMessage(res.getString("msgProcessFinished"));
		}
	}

	private void showMessage(ProxyCallbackProgressListener proxyPL, int result) {
		switch (result) {
		case PDUniqueORPack.CANCELLED:
			proxyPL.setMessage(res.getString("msgCancelResult0"));
			break;
		case PDUniqueORPack.NOT_FOUND:
			proxyPL.setMessage(res.getString("msgCancelResult1"));
			break;
		case PDUniqueORPack.ALREADY_CANCELLED:
			proxyPL.setMessage(res.getString("msgCancelResult2"));
			break;
		case PDUniqueORPack.IN_USE:
			proxyPL.setMessage(res.getString("msgCancelResult3"));
			break;
		case PDUniqueORPack.NOT_CANCELLED:
			proxyPL.setMessage(res.getString("msgCancelResult4"));
			break;
		// An unknown result code shows no message.
		default:
			break;
		}
	}

}
