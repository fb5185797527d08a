/*
 * Writes rows of strings to a FileWriter as delimited text lines, one line per row, quoting fields
 * that need it. writeAll feeds each row to writeNext. close and flush pass straight to the wrapped
 * writer, so closing this object closes that writer.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings.adapter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class CSVWriter {

    private FileWriter writer;
    private String separator = ",";

    public CSVWriter(FileWriter writer) {
        this.writer = writer;
    }

    public CSVWriter(FileWriter writer, String separator) {
        this.writer = writer;
        this.separator = separator;
    }

    public void writeAll(List<String[]> records) throws IOException {
        for (String[] record : records) {
            writeNext(record);
        }
    }

    public void writeNext(String[] record) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < record.length; i++) {
            if (i != 0) {
                sb.append(separator);
            }

            String nextElement = record[i];
            // A null field is written empty but keeps its separator, so the row a, null, x"y is
            // written as a,,"x""y" followed by a newline.
            if (nextElement == null) continue;
            if (stringContainsSpecialCharacters(nextElement)) {
                sb.append('"').append(escapeSpecialCharacters(nextElement)).append('"');
            } else {
                sb.append(nextElement);
            }
        }
        sb.append("\n");
        writer.write(sb.toString());
    }

    private boolean stringContainsSpecialCharacters(String line) {
        // A comma triggers quoting even when a different separator is configured, as do quotes, CR
        // and LF.
        return line.contains("\"") || line.contains(separator) || line.contains(",") || line.contains("\n") || line.contains("\r");
    }

    private String escapeSpecialCharacters(String data) {
        return data.replace("\"", "\"\"");
    }

    public void close() throws IOException {
        writer.close();
    }

    public void flush() throws IOException {
        writer.flush();
    }
}
