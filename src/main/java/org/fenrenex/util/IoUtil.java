package org.fenrenex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Commonly needed IO functions.
 */
public class IoUtil {

	/**
	 * Reads an {@link InputStream} fully, <b>closes</b> it and returns the
	 * string.
	 * 
	 * @param in
	 *            the input stream
	 * @return the string
	 * @throws IOException
	 */
	public static String readAll(InputStream in) throws IOException {
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in),
				1024);
		StringBuilder builder = new StringBuilder();
		try {
			do {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Each line gets "\n", so CRLF input comes back as LF and a final newline is
				// always added. An empty stream gives "".
				builder.append(line + "\n");
			} while (true);
		} finally {
			try {
				// A failure while closing is only printed, and the text read is still returned.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	/**
	 * Serializes an object into a byte array.
	 * 
	 * @param object
	 *            the object to serialize
	 * @param gzip
	 *            whether or not to gzip the serialized object
	 * @return the byte array representing the object
	 * @throws IOException
	 *             if anything went wrong
	 */
	public static byte[] serialize(final Object object, final boolean gzip)
			throws IOException {
		final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		if (gzip) {
			// The gzip flag given to deserialize must match the one used here.
			oos = new ObjectOutputStream(new GZIPOutputStream(byteOut));
		} else {
			oos = new ObjectOutputStream(byteOut);
		}
		oos.writeObject(object);
		// close writes the gzip trailer and flushes. It must come before toByteArray, or the bytes
		// are incomplete.
		oos.close();
		return byteOut.toByteArray();
	}

	/**
	 * Deserialize a byte array to an object, see
	 * {@link #serialize(Object, boolean)}.
	 * 
	 * @param bytes
	 *            the bytes
	 * @param gzip
	 *            whether gzipped or not
	 * @return the object
	 * @throws IOException
	 *             if anything went wrong
	 */
	public static Object deserialize(final byte[] bytes, final boolean gzip)
			throws IOException {
		final ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
		ObjectInputStream ois;
		if (gzip) {
			ois = new ObjectInputStream(new GZIPInputStream(byteIn));
		} else {
			ois = new ObjectInputStream(byteIn);
		}
		final Object object;
		try {
			object = ois.readObject();
		} catch (ClassNotFoundException e) {
			// Only the message of the ClassNotFoundException is kept.
			throw new IOException("Couldn't parse object: " + e.getMessage());
		}
		ois.close();
		return object;
	}

}
