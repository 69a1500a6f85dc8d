package org.velreren.net.toolbox;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ConvertTool {

    /**
     * Decodes the bytes with the encoding, UTF-8 where it is empty or unknown; null for null data.
     */
    public static String convertToString(byte[] data, String encoding) {
        if (data == null) {
            return null;
        }
        Charset charset = StandardCharsets.UTF_8;
        try {
            if (encoding != null && !encoding.isEmpty() && Charset.isSupported(encoding)) {
                charset = Charset.forName(encoding);
            }
        } catch (IllegalArgumentException e) {
            // an illegal name keeps UTF-8
        }
        return new String(data, charset);
    }
}
