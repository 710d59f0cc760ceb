/*
 * Checks MultipartEntity's written body byte for byte: an email text field, then one binary file
 * field, closed by the AaB03x boundary, with the reported length and content type matching what
 * was written.
 */
package com.lantador.airride.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The upload body: an email text field and the file field, under the boundary AaB03x the callers name. */
public class MultipartEntityTest {

    @Test
    public void bodyHoldsTheEmailFieldAndTheFileBetweenAaB03xBoundaries() throws IOException {
        // The bytes include 0x89, 0, CR LF and 0xff, so any text decoding or line-ending change
        // would alter the body.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, '\r', '\n', (byte) 0xff};
        MultipartEntity entity = new MultipartEntity();
        // The first argument becomes the email field's value; the other three give the file
        // field's name, filename and content.
        entity.addPart("ann@example.com", "upfile", "1700000000000.png", new ByteArrayInputStream(image));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);

        // ISO-8859-1 maps each byte to one char, so the string comparison is exact for the binary
        // part.
        assertEquals("--AaB03x\r\n"
                + "Content-Disposition: form-data; name=\"email\"\r\n\r\n"
                + "ann@example.com\r\n"
                + "--AaB03x\r\n"
                + "Content-Disposition: form-data; name=\"upfile\"; filename=\"1700000000000.png\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n"
                + new String(image, StandardCharsets.ISO_8859_1) + "\r\n"
                + "--AaB03x--\r\n", new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        // The length must equal the bytes actually written.
        assertEquals(out.size(), entity.getContentLength());
        assertEquals("multipart/form-data; boundary=AaB03x", entity.getContentType().getValue());
    }
}
