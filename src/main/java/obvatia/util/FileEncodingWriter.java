package obvatia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * FileWriter of the process log files, always in one encoding (UTF-8) whatever the platform's
 * default, so that the logs read back the same on every server.
 */
public class FileEncodingWriter extends FileWriter {

    public static final Charset ENCODING = StandardCharsets.UTF_8;

    public FileEncodingWriter(File file) throws IOException {
        // The FileWriter constructors that take a Charset fix the encoding; the ones without a
        // Charset would use the platform default.
        super(file, ENCODING);
    }

    public FileEncodingWriter(File file, boolean append) throws IOException {
        // With append true, writes go to the end of an existing file instead of truncating it.
        super(file, ENCODING, append);
    }

    public FileEncodingWriter(String fileName) throws IOException {
        super(fileName, ENCODING);
    }

    public FileEncodingWriter(String fileName, boolean append) throws IOException {
        super(fileName, ENCODING, append);
    }

    /** In another encoding (e.g. the EXPORTCHARSET of an export file). */
    public FileEncodingWriter(String fileName, Charset charset) throws IOException {
        // The only constructor that does not use ENCODING.
        super(fileName, charset);
    }
}
