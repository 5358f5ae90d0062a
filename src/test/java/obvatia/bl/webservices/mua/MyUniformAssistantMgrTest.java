/*
 * Stores a short byte array as image 9401, links it to product 9401 and leaves product 9402
 * without an image. Both products are then fetched through a proxy that has no session: the first
 * returns the identical bytes, the second null.
 */
package obvatia.bl.webservices.mua;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** The MyUniformAssistant calls the server through RemoteBridge without a session, e.g. for a product's image. */
class MyUniformAssistantMgrTest {

	@Test
	void productImageWithoutSession() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		ServerTestSupport.exec("insert into IMAGE (IMAGE_ID, CODE, IMAGENAME, IMAGE) values (9401, 'IMG9401', 'jacket.png', ?)", (Object) png);
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, IMAGE_ID) values (9401, 'MUA9401', 9401)");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9402, 'MUA9402')");

		IMyUniformAssistantMgr mua = ServerTestSupport.remoteWithoutSession(IMyUniformAssistantMgr.class);

		assertArrayEquals(png, mua.getMUAProductImage(9401).getImage());
		// A product with no IMAGE_ID yields null rather than a DTO with an empty image.
		assertNull(mua.getMUAProductImage(9402));
	}
}
