/*
 * Extends the IPersistenceDelegate contract for Catalogue with one query for the products of a
 * catalogue, which is given by its id alone.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import org.springframework.beans.factory.annotation.Autowired;
import javax.annotation.PostConstruct;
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
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.DbUtils;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Product;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Color;
import obvatia.bl.product.CatalogueType;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import obvatia.bl.product.Catalogue;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCatalogue extends IPersistenceDelegate<Catalogue> {

	/**
	 * Returns a raw ArrayList, so the signature gives no element type and callers must cast each
	 * entry they read.
	 */
	ArrayList getAllProductsByCatalogue(long catalogueID) throws ServerArchipelException;
}
