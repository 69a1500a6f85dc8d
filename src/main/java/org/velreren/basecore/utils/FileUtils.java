package org.velreren.basecore.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileUtils {

    /**
     * Writes the text to the file at path, replacing what it held.
     */
    public static void string2File(String text, String path) throws IOException {
        try (Writer writer = new FileWriter(path, false)) {
            writer.write(text);
        }
    }
}
