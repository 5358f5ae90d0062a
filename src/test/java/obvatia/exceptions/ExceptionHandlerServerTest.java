/*
 * Checks how ExceptionHandlerServer sorts database and other failures into ServerArchipelException
 * subtypes, using an in-memory H2 database in Oracle mode to raise a real duplicate-key error. It
 * also checks that server exceptions pass through and reflection wrappers are unwrapped. Database
 * messages go to a pluggable writer, and executed SQL goes to a log file that ignores writes after
 * closing. The last test separates the variants that only log from those that throw.
 */
package obvatia.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** How the server turns failures into ServerArchipelExceptions. */
class ExceptionHandlerServerTest {

    @Test
    void duplicateKeyOnTheH2StandInBecomesUniqueConstrainedException() throws Exception {
        // Each test uses its own in-memory database name, so the table T created here does not
        // collide with the other test's table.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:ehs;MODE=Oracle");
                Statement st = con.createStatement()) {
            st.execute("CREATE TABLE T (ID NUMBER PRIMARY KEY)");
            st.execute("INSERT INTO T VALUES (1)");
            SQLException dup = assertThrows(SQLException.class, () -> st.execute("INSERT INTO T VALUES (1)"));
            // the PDs compare the raw code with these constants to retry with another sequence
            assertEquals(ExceptionHandlerServer.PRIMARY_KEY_VIOLATED, dup.getErrorCode());
            // getOracleErrorCode maps the raw code to DUP_VAL_ON_INDEX. handle then throws a
            // UniqueConstrainedException with error code "1" and a message that starts with the
            // context text and a space.
            assertEquals(ExceptionHandlerServer.DUP_VAL_ON_INDEX, ExceptionHandlerServer.getOracleErrorCode(dup));
            ServerArchipelException sae = assertThrows(ServerArchipelException.class,
                    () -> ExceptionHandlerServer.handle(dup, "Saving T"));
            assertTrue(sae instanceof UniqueConstrainedException);
            assertEquals("1", sae.getErrorCode());
            assertTrue(sae.getMessage().startsWith("Saving T "));
        }
    }

    @Test
    void aDuplicateKeyRaisedWithItsCodeAndTextKeepsBoth() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:ehsunique;MODE=Oracle");
                Statement st = con.createStatement()) {
            st.execute("CREATE TABLE T (ID NUMBER PRIMARY KEY)");
            st.execute("INSERT INTO T VALUES (1)");
            SQLException dup = assertThrows(SQLException.class, () -> st.execute("INSERT INTO T VALUES (1)"));
            // as the child delegates (PDPOChild, PDWebOrder) raise it: the code, then the text
            UniqueConstrainedException uce = new UniqueConstrainedException("" + dup.getErrorCode(), dup.getMessage());
            assertEquals(dup.getMessage(), uce.getMessage());
            assertEquals("23505", uce.getErrorCode());
        }
    }

    @Test
    void oracleCodesAreClassified() {
        // Classification goes by the vendor error code, the third SQLException argument.
        // NO_DATA_FOUND, 54 and 17002 map to three distinct subclasses, while 1438 falls through
        // to a plain ServerArchipelException that carries its code as text.
        assertTrue(ExceptionHandlerServer.toServerArchipelException(
                new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND), "") instanceof NoDataFoundException);
        assertTrue(ExceptionHandlerServer.toServerArchipelException(
                new SQLException("ORA-00054: resource busy", "61000", 54), "") instanceof ResourceBusyException);
        assertTrue(ExceptionHandlerServer.toServerArchipelException(
                new SQLException("IO Error", "08006", 17002), "") instanceof NoDatabaseConnectionException);
        ServerArchipelException other = ExceptionHandlerServer.toServerArchipelException(
                new SQLException("ORA-01438: value larger than precision", "22003", 1438), "");
        assertEquals(ServerArchipelException.class, other.getClass());
        assertEquals("1438", other.getErrorCode());
    }

    @Test
    void serverExceptionsPassThroughAndReflectionWrappersAreRemoved() {
        // A server exception inside InvocationTargetException comes back as the same instance. Any
        // other throwable is wrapped, with the context and its message joined by a space.
        LicenseException lic = new LicenseException("ERR_LOGIN_014");
        assertSame(lic, ExceptionHandlerServer.toServerArchipelException(new InvocationTargetException(lic), "x"));
        ServerArchipelException wrapped = ExceptionHandlerServer.toServerArchipelException(new IllegalStateException("boom"), "Load");
        assertEquals("Load boom", wrapped.getMessage());
    }

    @Test
    void databaseMessagesGoToTheRegisteredWriterAndExecutedSqlToItsFile(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir)
            throws Exception {
        java.util.List<String> written = new java.util.ArrayList<>();
        // The writer is reset in finally so later tests do not write into this list. The handler
        // passes the priority through and joins source and text with a colon and a space.
        ExceptionHandlerServer.setDatabaseMessageWriter((priority, message, thr) -> written.add(priority + ":" + message));
        try {
            ExceptionHandlerServer.writeMessageToDatabase(2, "ADMIN", "stock received", null, null);
        } finally {
            ExceptionHandlerServer.setDatabaseMessageWriter(null);
        }
        assertEquals(java.util.List.of("2:ADMIN: stock received"), written);

        // Only the line written between create and close reaches the file; the write after close
        // is dropped without an exception.
        ExceptionHandlerServer.createExecutedTransactionsLog(dir.toString(), "ExecutedTransactionsLog_1.log");
        ExceptionHandlerServer.writeInExecutedTransactionsLog("select 1 from dual");
        ExceptionHandlerServer.closeExecutedTransactionsLog();
        ExceptionHandlerServer.writeInExecutedTransactionsLog("after close: ignored");
        assertEquals(java.util.List.of("select 1 from dual"),
                java.nio.file.Files.readAllLines(dir.resolve("ExecutedTransactionsLog_1.log")));
    }

    @Test
    void onlyTheThrowingVariantsThrow() throws ServerArchipelException {
        // Neither call throws: handleWithLogOnly only logs, and this handle overload with these
        // flag values does not rethrow.
        ExceptionHandlerServer.handleWithLogOnly(new RuntimeException("logged"), "only logged");
        ExceptionHandlerServer.handle(new RuntimeException("logged"), "Export", "setting missing", false, true);
        assertThrows(ServerArchipelException.class, () -> ExceptionHandlerServer.handle(new RuntimeException("thrown")));
        // PDPeakUsers: an expected key hit is rethrown, unlogged, as UniqueConstrainedException
        assertThrows(UniqueConstrainedException.class, () -> ExceptionHandlerServer.handle(
                new SQLException("unique", "23505", 23505), "system", "create PeakUsers", true, false));
    }
}
