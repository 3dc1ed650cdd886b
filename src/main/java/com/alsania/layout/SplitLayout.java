/*
 * Converts a split layout record between a binary form and fields: a validity flag, row and column
 * segments, bounds and a list of int values. parse reads the record in the platform's native byte
 * order and rejects invalid flags and bad div counts. toBytes writes the same layout back so that
 * parse can read it. Java serialization stores the toBytes output with a length prefix and
 * rebuilds the fields through parse.
 */
package com.alsania.layout;

import android.graphics.Rect;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SplitLayout implements Externalizable {
    public boolean valid;
    public ArrayList<Segment> rowSegments;
    public ArrayList<Segment> columnSegments;
    public int[] values;
    public Rect bounds;

    /**
     * Constructs a SplitLayout
     */
    public SplitLayout() {
        valid = true;
        bounds = new Rect();
    }

    /**
     * Parses a {@link  SplitLayout} object.
     *
     * @return the parsed layout.
     * @throws InvalidDataException if the chunk is marked as not valid.
     * @throws BufferUnderflowException if the buffer is too small given the chunk data.
     * @throws DivCountException if a div count is zero or odd.
     */
    public static SplitLayout parse(byte[] data) throws DivCountException, InvalidDataException, BufferUnderflowException {
        // Native order means the bytes are read with this device's byte order, so the same array
        // must come from a device with the same order.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        SplitLayout result = new SplitLayout();
        // Any nonzero first byte counts as valid; a zero ends parsing with InvalidDataException.
        result.valid = buffer.get() == 0 ? false : true;

        if (!result.valid) {
            throw new InvalidDataException();
        }

        // Div counts are numbers of ints, two per segment, so a row count of 4 yields 2 row
        // segments.
        byte rowCount = buffer.get();
        checkDivCount(rowCount); //can't be odd
        byte colCount = buffer.get();
        checkDivCount(colCount); //can't be odd
        // The fourth header byte gives how many int values follow the segments.
        result.values = new int[buffer.get()];

        // These two ints, and the one after bounds, are read only to move past them; toBytes
        // writes zeros there.
        buffer.getInt();
        buffer.getInt();

        // Bounds are read in the order left, right, top, bottom, not in Rect's usual left, top,
        // right, bottom order.
        result.bounds.left = buffer.getInt();
        result.bounds.right = buffer.getInt();
        result.bounds.top = buffer.getInt();
        result.bounds.bottom = buffer.getInt();

        buffer.getInt(); // unused field


        // Rows come before columns in the data, so the read order must match toBytes.
        result.rowSegments = new ArrayList<Segment>(rowCount >> 1);
        readSegments(rowCount >> 1, buffer, result.rowSegments);
        result.columnSegments = new ArrayList<Segment>(colCount >> 1);
        readSegments(colCount >> 1, buffer, result.columnSegments);

        // A short array runs out here or earlier and raises BufferUnderflowException rather than
        // returning a partial layout.
        for (int c = 0; c < result.values.length; c++) {
            result.values[c] = buffer.getInt();
        }
        return result;
    }

    /**
     * Rejects 0 and any odd count, so 2, 4 and 6 pass while 3 throws.
     */
    private static void checkDivCount(byte divCount) throws  DivCountException {
        if (divCount == 0 || (divCount & 1) != 0)
            throw new DivCountException("Div count should be aliquot 2 and more then 0, but was: " + divCount);
    }

    private static void readSegments(int count, ByteBuffer buffer, ArrayList<Segment> chunks) {
        for (int c = 0; c < count; c++) {
            Segment chunk = new Segment();
            chunk.start = buffer.getInt();
            chunk.end = buffer.getInt();
            chunks.add(chunk);
        }
    }

    public byte[] toBytes() {
        // Size is a 32-byte header (4 count bytes plus 7 ints) plus 8 bytes per segment plus 4 per
        // value: 2 row segments, 1 column segment and 3 values give 32 + 16 + 8 + 12 = 68 bytes.
        ByteBuffer buffer = ByteBuffer.allocate((rowSegments.size() * 2 * 4) + 32 + (columnSegments.size() * 2 * 4) + (values.length * 4)).order(ByteOrder.nativeOrder());
        // The validity byte is always written as 1, so parse accepts the output.
        buffer.put(Integer.valueOf(1).byteValue());

        buffer.put(Integer.valueOf(rowSegments.size() * 2).byteValue()); // xDiv
        buffer.put(Integer.valueOf(columnSegments.size() * 2).byteValue()); // yDiv
        buffer.put(Integer.valueOf(values.length).byteValue());

        buffer.putInt(0); // unused field
        buffer.putInt(0); // unused field

        // A null bounds is replaced by an empty Rect, which is written as four zeros.
        if (bounds == null) {
            bounds = new Rect();
        }

        buffer.putInt(bounds.left);
        buffer.putInt(bounds.right);
        buffer.putInt(bounds.top);
        buffer.putInt(bounds.bottom);

        buffer.putInt(0); // unused field
        for (Segment segment : rowSegments) {
            buffer.putInt(segment.start);
            buffer.putInt(segment.end);
        }
        for (Segment segment : columnSegments) {
            buffer.putInt(segment.start);
            buffer.putInt(segment.end);
        }
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {

        // The record is stored as its length followed by the bytes written by toBytes.
        byte[] buff = new byte[objectInput.readInt()];
        objectInput.read(buff);
        // On an invalid flag or bad div count the exception is swallowed and the fields keep their
        // earlier values; a BufferUnderflowException is not caught and reaches the caller.
        try {
            SplitLayout splitLayout = parse(buff);
            this.valid = splitLayout.valid;
            this.rowSegments = splitLayout.rowSegments;
            this.columnSegments = splitLayout.columnSegments;
            this.bounds = splitLayout.bounds;
            this.values = splitLayout.values;
        } catch (DivCountException e) {

        } catch (InvalidDataException e) {

        }
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {

        // Writes the length first so readExternal knows how many bytes to read back.
        byte[] buf = toBytes();
        objectOutput.writeInt(buf.length);
        objectOutput.write(buf);

    }
}
