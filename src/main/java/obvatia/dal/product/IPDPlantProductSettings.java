/*
 * Declares access to PlantProductSettings, the settings of a product in a plant. It offers lookups
 * by plant and product, a bulk save, a copy between plants by copy type, an update that also takes
 * a product group and two flags, and the packing group of a product in a plant.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import java.util.Iterator;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Product;
import obvatia.bl.plant.Plant;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;
import obvatia.bl.ABSModules;

import obvatia.bl.product.PlantProductSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductSettings extends IPersistenceDelegate<PlantProductSettings> {

	PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException;

	/**
	 * Raw ArrayList types here and in saveAllPlantProductSettings leave the elements untyped, so
	 * callers must cast what they read or pass.
	 */
	ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;

	void saveAllPlantProductSettings(ArrayList lines) throws ServerArchipelException;

	void copyPlantProductSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException;

	/**
	 * Takes the same two ids as getUnique but in the opposite order: product first here, plant
	 * first there.
	 */
	PlantProductSettings findPlantProductSettingsForProduct(long productID, long plantID) throws ServerArchipelException;

	void updatePlantProduct(PlantProductSettings pps, long productGroupID, long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException;

	int getPlantProductPackingGroup(long plantID, long productID) throws ServerArchipelException;
}
