/*
 * Static helpers that GZIP-compress a string into bytes and decompress bytes back into a string;
 * the class cannot be instantiated.
 */
package obvatia.bl.webservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Zips a string into bytes (GZIP) and back, for XML that travels zipped and Base64 encoded. */
public final class StringZipper {

	/**
	 * Private so that only the static methods are used.
	 */
	private StringZipper() {
	}

	public static byte[] zipStringToBytes(String input, String charSetName) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// try-with-resources closes the GZIP stream, which writes the trailer before toByteArray
		// runs; read earlier, the bytes would be incomplete.
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			// A null or empty charset name means UTF-8. An unknown name throws
			// UnsupportedEncodingException, which is an IOException, and a null input throws
			// NullPointerException.
			gz.write(charSetName == null || charSetName.isEmpty() ? input.getBytes(StandardCharsets.UTF_8) : input.getBytes(charSetName));
		}
		return bos.toByteArray();
	}

	public static String unzipStringFromBytes(byte[] bytes) throws IOException {
		// Input that is not valid GZIP fails here with an IOException.
		try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			// Always decodes as UTF-8, whatever charset was used to zip. Text survives the round
			// trip only if it was zipped as UTF-8 or is plain ASCII: a single ISO-8859-1 byte for
			// é becomes a replacement character.
			return new String(gz.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
