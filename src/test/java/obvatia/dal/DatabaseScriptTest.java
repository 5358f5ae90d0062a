package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.database.PDDatabaseScript;

import java.sql.Clob;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Plant-process and invoice scripts rest on PDDatabaseScript: a plant-process script runs statement by statement in the
 * caller's transaction; an invoice script's query yields the file content, or result 1 with the
 * database's message.
 */
class DatabaseScriptTest {

	@Test
	void scriptStatementsRunAndInvoiceScriptAnswers() throws Exception {
		PDDatabaseScript pd = CoreTestSupport.start().getBean(PDDatabaseScript.class);
		CoreTestSupport.inTransaction(() -> {
			DatabaseScript ds = new DatabaseScript(1);
			// Each statement ends with ";" and a line break.
			ds.setScript("insert into SELECTIONCONDITION (SELECTIONCONDITION_ID, FIELD) values (7001, 'SCRIPT');\n"
					+ "insert into SELECTIONCONDITION (SELECTIONCONDITION_ID, FIELD) values (7002, 'SCRIPT');\n");
			// The statements run in the caller's transaction, so the count sees them before any
			// commit.
			pd.executeScript(ds);
			assertEquals(2L, ((Number) pd.selectOneColumnGeneric("select count(*) from SELECTIONCONDITION where FIELD = 'SCRIPT'")).longValue());

			// The two placeholders take 55 and "EN" in that order, giving "SCRIPT" + "55" + "EN".
			ds.setScript("select cast(FIELD || ? || ? as CLOB) from SELECTIONCONDITION where SELECTIONCONDITION_ID = 7001");
			List<Object> result = pd.executeInvoiceScript(ds, 55, "EN");
			// Index 0 holds the content, index 1 the result: 0 on success.
			assertEquals(0, result.get(1));
			Clob content = (Clob) result.get(0);
			assertEquals("SCRIPT55EN", content.getSubString(1, (int) content.length()));

			ds.setScript("select NOCOLUMN from SELECTIONCONDITION");
			// A failing query gives result 1 instead of throwing.
			assertEquals(1, pd.executeInvoiceScript(ds, 55, "EN").get(1));
			return null;
		});
	}
}
