/*
 * Wraps a byte array as one part of an Apache multipart HTTP entity: the whole array is written as
 * binary, its length is the content length, and no charset is reported. The one-argument-pair
 * constructor uses the application/octet-stream type.
 */
package org.fenrenex.gamestore.client;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class ByteArrayBody extends AbstractContentBody {

    private final byte[] content;

    private final String filename;

    public ByteArrayBody(final String filename, final byte[] content) {
        this("application/octet-stream", filename, content);
    }

    public ByteArrayBody(final String mimeType, final String filename, final byte[] content) {
        super(mimeType);
        this.filename = filename;
        // The array is stored as given, not copied, so changes made to it before sending change
        // what is written.
        this.content = content;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {

        out.write(this.content);
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public long getContentLength() {
        return this.content.length;
    }

    @Override
    public String getFilename() {
        return this.filename;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

}
