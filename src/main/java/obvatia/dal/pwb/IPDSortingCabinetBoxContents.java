/*
 * Declares the persistence contract for SortingCabinetBoxContents: the generic operations of
 * IPersistenceDelegate for that type, plus one removal by two IDs.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.pwb.DTOSortingCabinetBoxContents;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.bl.PersistentObject;

import obvatia.bl.pwb.SortingCabinetBoxContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSortingCabinetBoxContents extends IPersistenceDelegate<SortingCabinetBoxContents> {

	/**
	 * Both IDs are long, id first and sbcID second, so arguments passed in the wrong order still
	 * compile and callers must keep the declared order.
	 */
	void removeForURI(long id, long sbcID) throws ServerArchipelException;
}
