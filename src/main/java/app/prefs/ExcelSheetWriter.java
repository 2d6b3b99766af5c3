package app.prefs;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A one-sheet .xlsx workbook filled cell by cell (row and column from 0). Numbers are written as
 * numbers, anything else as text. The workbook is finished on the first output, so all cells
 * must be set before it.
 */
public class ExcelSheetWriter {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Workbook workbook = new Workbook(buffer, "GriyoPOS", "1.0");
    private final Worksheet sheet = workbook.newWorksheet("Sheet1");
    private boolean finished = false;

    public void setCell(int row, int column, Object value) {
        if (value instanceof Number) {
            sheet.value(row, column, (Number) value);
        } else {
            sheet.value(row, column, value == null ? "" : String.valueOf(value));
        }
    }

    public void addCell(int row, int column, Object value) {
        setCell(row, column, value);
    }

    public ByteArrayOutputStream toStream() throws IOException {
        if (!finished) {
            workbook.finish();
            finished = true;
        }
        return buffer;
    }

    public ByteArrayOutputStream toByteStream() throws IOException {
        return toStream();
    }

    public ByteArrayOutputStream toByteArrayStream() throws IOException {
        return toStream();
    }

    /**
     * Writes the workbook and closes out.
     */
    public void writeTo(OutputStream out) throws IOException {
        try {
            toStream().writeTo(out);
        } finally {
            out.close();
        }
    }

    public void write(OutputStream out) throws IOException {
        writeTo(out);
    }
}
