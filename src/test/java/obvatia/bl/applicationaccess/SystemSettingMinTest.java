package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The server caches each setting's value as the Java type its type of value names. */
class SystemSettingMinTest {

	private static Object cached(char type, String value) {
		SystemSetting ss = new SystemSetting();
		ss.setName("S");
		ss.setTypeOfValue(type);
		ss.setValue(value);
		return new SystemSettingMin(null, ss).getValue();
	}

	@Test
	void valuesAreConvertedByType() {
		assertEquals(30, cached('I', "30"));
		assertEquals(Boolean.TRUE, cached('B', "Y"));
		assertEquals(java.sql.Date.valueOf("2026-01-31"), cached('D', "2026-01-31"));
		assertEquals("x", cached('S', "x"));
		assertEquals("3O", cached('I', "3O"));
	}
}
