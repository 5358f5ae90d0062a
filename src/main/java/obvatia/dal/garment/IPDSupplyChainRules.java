/*
 * Persistence contract for SupplyChainRules entities with one lookup that returns a
 * DTOSupplyChainRules instead of the entity, chosen by a level id plus two int selectors.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.product.Supplier;
import obvatia.bl.garment.StockRoomProduct;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.DTOSupplyChainRules;
import obvatia.bl.PersistentObject;

import obvatia.bl.garment.SupplyChainRules;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSupplyChainRules extends IPersistenceDelegate<SupplyChainRules> {

	/**
	 * The two int arguments are bare codes with no enum behind them, so callers must pass the
	 * values the implementation expects, in this order after levelID.
	 */
	DTOSupplyChainRules getSupplyChainRule(long levelID, int definitionLevel, int gradeCategory) throws ServerArchipelException;
}
