package obvatia.dal.pwb;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.LTXSortSessionLocation;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate of the sort-session locations. HelperMgr uses it for the generic services of
 * PersistenceDelegate (column updates of any table, sequence values); the locations themselves are
 * written by the sorting devices' processes, so no statements of its own are set here.
 */
@Repository
@Scope("prototype")
public class PDLTXSortSessionLocation extends PersistenceDelegate<LTXSortSessionLocation> implements IPDLTXSortSessionLocation {
}
