/*
 * Feeds three semicolon-separated records through System.in and expects readCompany to parse rank,
 * name, revenue and profit, including a rank with leading spaces and a negative profit, to keep a
 * record cut off at the end, and then to return null.
 */
package at.jku.ssw.pi;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.junit.Test;

public class CompanyTest {

	@Test(timeout = 10000)
	public void testReadCompany() {
		System.setIn(new ByteArrayInputStream("1;Wal-Mart Stores;482130;14694\n  2;Exxon Mobil;246204;-16150\n3;Cut off"
				.getBytes(Charset.defaultCharset())));
		Company c = Company.readCompany();
		assertEquals("  1. Wal-Mart Stores                              482130      14694", c.toString());
		c = Company.readCompany();
		assertEquals(2, c.rank);
		assertEquals("Exxon Mobil", c.name);
		assertEquals(246204, c.revenue);
		assertEquals(-16150, c.profit);
		c = Company.readCompany(); // a record cut off at the end of input does not hang
		assertEquals("Cut off", c.name);
		assertNull(Company.readCompany());
	}
}
