/*
 * Persistence contract for ProductUniqueItemService that adds one read returning UISItemDTO rows,
 * keyed by products, customers, a driving date and a route control.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSDateUtils;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.ra.UISItemDTO;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.session.AppServer;

import obvatia.bl.product.ProductUniqueItemService;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductUniqueItemService extends IPersistenceDelegate<ProductUniqueItemService> {

	/**
	 * Takes the date as java.sql.Date, so a caller holding a java.util.Date must convert it first;
	 * failures surface as ServerArchipelException.
	 */
	List<UISItemDTO> loadAllUniqueItemServiceForRA(List<Long> productIdList, List<Long> customerIdList, java.sql.Date routeDrivingDate, long routeControlId) throws ServerArchipelException;
}
