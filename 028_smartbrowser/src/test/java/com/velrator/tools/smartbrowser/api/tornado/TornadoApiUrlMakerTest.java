/*
 * Tests the HMAC helper against a known digest, and checks that TornadoApiUrlMaker builds a URL
 * whose mac parameter can be recomputed here from the path, the id and the timestamp that the URL
 * itself carries.
 */
package com.velrator.tools.smartbrowser.api.tornado;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.smartbrowser.utils.UtilHmac;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The signed request of the document web service. */
class TornadoApiUrlMakerTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void downloadArea() {
		// Points user.home at this class's temporary folder before any test creates the URL maker.
		System.setProperty("user.home", home.toString());
	}

	@Test
	void hmacIsLowerCaseHexOfHmacSha256() throws Exception {
		// RFC 4231, test case 2
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				UtilHmac.hmacsha256("Jefe", "what do ya want for nothing?"));
	}

	@Test
	void requestIsSignedOverLocalePathIdAndTimestamp() throws Exception {
		// Region 0 becomes the en-us segment of the path, and the query given by the caller is put
		// first.
		String url = new TornadoApiUrlMaker(0).makeTornadoApiURL("ProductDocuments2", "document", "partNo=R5F565NED");

		String path = new URL(url).getPath();
		assertTrue(path.endsWith("/en-us/tornadoapi/rest/document/ProductDocuments2"), path);
		String query = new URL(url).getQuery();
		assertTrue(query.startsWith("partNo=R5F565NED&id=HMAC_ID_PLACEHOLDER&ts="), query);
		// Takes the digits between "&ts=" and the next "&", which is present because mac follows
		// ts.
		String ts = query.replaceAll(".*&ts=([0-9]+)&.*", "$1");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		// The signed message is the path, the id and the timestamp joined with nothing between
		// them.
		String expected = HexFormat.of().formatHex(mac.doFinal(
				("/en-us/tornadoapi/rest/document/ProductDocuments2HMAC_ID_PLACEHOLDER" + ts).getBytes(StandardCharsets.UTF_8)));
		assertTrue(query.endsWith("&mac=" + expected), query);
	}
}
