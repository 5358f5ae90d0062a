package obvatia.dal.scan;

import obvatia.bl.scan.ProofOfVisitHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of the proof-of-visit records of consumption points (PROOFOFVISITHISTORY), written by the Route Assistant.
 */
public interface IPDProofOfVisitHistory extends IPersistenceDelegate<ProofOfVisitHistory> {
}
