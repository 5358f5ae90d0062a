package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Emblem template lines: one emblem of a template, with its type, placement, lettering, colours,
 * product and prices (EMBLEMTEMPLATELINEPRICE).
 */
@Repository
@Scope("prototype")
public class PDEmblemTemplateLine extends PersistenceDelegate<EmblemTemplateLine> implements IPDEmblemTemplateLine {

	/**
	 * read() walks these 16 columns in this order. bindFields binds the 15 after the ID in the
	 * same order, so a new column must be added in all three places.
	 */
	static final String TABLE_FIELDS = "EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, ATTACHMENTBY, EMBLEMTYPE, EMBROIDERYCOLORS, EMBROIDERYLETTERINGLINE1, EMBROIDERYLETTERINGLINE2, EMBROIDERYLETTERINGLINE3, PLACEMENT, QTYPERGARMENT, EMBROIDERYLETTERING, DESCRIPTION, PRODUCT_ID, DESCRIPTION2, SYSTEMUSER_ID, TIMESTAMP";

	public PDEmblemTemplateLine() {
		ID_TABLE = "EMBLEMTEMPLATELINE";
		NEXT_ID_ON_CREATE = true;
		// 16 placeholders, one per column of TABLE_FIELDS.
		CREATE = "insert into EMBLEMTEMPLATELINE (" + TABLE_FIELDS + ") values (" + getParams(16) + ")";
		LOAD = "select " + TABLE_FIELDS + " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ?";
		// The SET order must equal bindFields' order, with the line ID bound last.
		STORE = "update EMBLEMTEMPLATELINE set EMBLEMTEMPLATE_ID = ?, ATTACHMENTBY = ?, EMBLEMTYPE = ?, EMBROIDERYCOLORS = ?, EMBROIDERYLETTERINGLINE1 = ?, EMBROIDERYLETTERINGLINE2 = ?, EMBROIDERYLETTERINGLINE3 = ?, PLACEMENT = ?, QTYPERGARMENT = ?, EMBROIDERYLETTERING = ?, DESCRIPTION = ?, PRODUCT_ID = ?, DESCRIPTION2 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATELINE_ID = ?";
		REMOVE = "delete from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, EmblemTemplateLine po, long sysUserID, int col) throws SQLException {
		setRef(stmt, col++, po.getEmblemTemplate());
		stmt.setString(col++, po.getAttachmentBy());
		stmt.setInt(col++, po.getEmblemType());
		// the colours of the line are kept as a list on the line; the column holds their number
		stmt.setInt(col++, po.getEmbroideryColors() != null ? po.getEmbroideryColors().size() : 0);
		stmt.setString(col++, po.getEmbroideryLetteringLine1());
		stmt.setString(col++, po.getEmbroideryLetteringLine2());
		stmt.setString(col++, po.getEmbroideryLetteringLine3());
		stmt.setString(col++, po.getPlacement());
		stmt.setInt(col++, po.getQtyPerGarment());
		// Stored as 'Y'/'N'. read() treats anything but 'Y' as false.
		stmt.setString(col++, po.isEmbroideryLettering() ? "Y" : "N");
		stmt.setString(col++, po.getDescription());
		setRef(stmt, col++, po.getProduct());
		stmt.setString(col++, po.getDescription2());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/** The line prices (type 7) flagged 'I' are inserted with the created line. */
	@Override
	protected void actionsAfterCreatePO(EmblemTemplateLine po) throws ServerArchipelException {
		// No price list means no prices are inserted.
		if (po.getAllPrices(PricesPDHelper.EMBLEM_LINE) == null) {
			return;
		}
		for (GenericPrice p : po.getAllPrices(PricesPDHelper.EMBLEM_LINE)) {
			// Only prices flagged 'I' are created. Prices with other flags are left alone here.
			// This runs after the line is created, so each price refers to a stored line.
			if (p.getDbFlag() == 'I') {
				EmblemTemplateLinePrice price = new EmblemTemplateLinePrice();
				price.setEmblemTemplateLine(po);
				price.setPrice(p.getPrice());
				price.setStartDate(p.getStartDate());
				Main.getBean(IPDEmblemTemplateLinePrice.class).create(price);
			}
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemTemplateLine po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	static void read(ResultSet rs, EmblemTemplateLine po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		long emblemTemplateID = rs.getLong(col++);
		// getLong gives 0 for NULL, which becomes no template.
		po.setEmblemTemplate(emblemTemplateID > 0 ? new EmblemTemplate(emblemTemplateID) : null);
		po.setAttachmentBy(rs.getString(col++));
		po.setEmblemType(rs.getInt(col++));
		// EMBROIDERYCOLORS is skipped. It holds only the number of colours written by bindFields,
		// and the colour list is not rebuilt from it.
		col++;
		po.setEmbroideryLetteringLine1(rs.getString(col++));
		po.setEmbroideryLetteringLine2(rs.getString(col++));
		po.setEmbroideryLetteringLine3(rs.getString(col++));
		po.setPlacement(rs.getString(col++));
		po.setQtyPerGarment(rs.getInt(col++));
		po.setEmbroideryLettering("Y".equals(rs.getString(col++)));
		po.setDescription(rs.getString(col++));
		long productID = rs.getLong(col++);
		// A NULL PRODUCT_ID reads as 0, which becomes no product.
		po.setProduct(productID > 0 ? new Product(productID) : null);
		po.setDescription2(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<EmblemTemplateLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without conditions every line is listed, in ID order.
		return list("select " + TABLE_FIELDS + " from EMBLEMTEMPLATELINE" + (where != null ? " where " + where : "") + " order by EMBLEMTEMPLATELINE_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "emblemTemplate":
			return "EMBLEMTEMPLATE_ID";
		case "attachmentBy":
			return "ATTACHMENTBY";
		case "emblemType":
			return "EMBLEMTYPE";
		case "embroideryColors":
			return "EMBROIDERYCOLORS";
		case "embroideryLetteringLine1":
			return "EMBROIDERYLETTERINGLINE1";
		case "embroideryLetteringLine2":
			return "EMBROIDERYLETTERINGLINE2";
		case "embroideryLetteringLine3":
			return "EMBROIDERYLETTERINGLINE3";
		case "placement":
			return "PLACEMENT";
		case "qtyPerGarment":
			return "QTYPERGARMENT";
		case "embroideryLettering":
			return "EMBROIDERYLETTERING";
		case "description":
			return "DESCRIPTION";
		case "product":
			return "PRODUCT_ID";
		case "description2":
			return "DESCRIPTION2";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The select must start with TABLE_FIELDS, because read() reads from column 1. The params are
	 * bound in order, and sc may be null, as in PDEmblemTemplate.loadDetails.
	 */
	ArrayList<EmblemTemplateLine> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			EmblemTemplateLine po = new EmblemTemplateLine();
			read(rs, po);
			return po;
		}, params);
	}
}
