/*
 * Builds a multipart body in an in-memory buffer. body() appends the closing boundary to a fresh
 * copy on each call and never to the buffer, so more parts can still be added afterwards.
 * getContentLength, getContent and writeTo each build that same byte array, which makes the entity
 * repeatable. Nothing changes between those calls unless addPart is called again.
 */
package com.lantador.airride.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data request body with the boundary AaB03x, which the callers name in their
 * own Content-Type header.
 */
public class MultipartEntity implements HttpEntity {
    /**
     * No part's content may contain this line, because a receiver splits the parts wherever it
     * appears.
     */
    public static final String BOUNDARY = "AaB03x";
    private static final String CRLF = "\r\n";

    /**
     * Holds the parts written so far, always without the closing boundary.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Adds a text field "email" holding the email, and a file field named key carrying the
     * stream's bytes under fileName.
     */
    public void addPart(String email, String key, String fileName, InputStream in) {
        try {
            // Each call writes its own email field, so two addPart calls send the email field
            // twice.
            write("--" + BOUNDARY + CRLF
                    + "Content-Disposition: form-data; name=\"email\"" + CRLF + CRLF
                    + email + CRLF);
            write("--" + BOUNDARY + CRLF
                    + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"" + CRLF
                    + "Content-Type: application/octet-stream" + CRLF
                    + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
            byte[] buffer = new byte[4096];
            // The stream is copied in 4096-byte chunks until read returns -1, so the whole file
            // ends up in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // This CRLF ends the file data, so the next boundary line starts on its own line.
            write(CRLF);
        } catch (IOException e) {
            // An IOException is rethrown unchecked, and the part may be left half-written in out.
            // The finally block closes the stream on both the normal and the failing path.
            throw new IllegalStateException(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] body() {
        byte[] parts = out.toByteArray();
        // For example, this adds "--AaB03x--" and CRLF after the last part.
        byte[] end = ("--" + BOUNDARY + "--" + CRLF).getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[parts.length + end.length];
        System.arraycopy(parts, 0, body, 0, parts.length);
        System.arraycopy(end, 0, body, parts.length, end.length);
        return body;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        // The length is found by building the full body, so it matches what writeTo sends as long
        // as no part is added in between.
        return body().length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    @Override
    public Header getContentEncoding() {
        // Returns null because the body has no content encoding.
        return null;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(body());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(body());
    }

    @Override
    public boolean isStreaming() {
        // Not streaming, because the bytes come from memory and consumeContent has nothing to
        // release.
        return false;
    }

    @Override
    @Deprecated
    public void consumeContent() {
    }
}
