/*
 * Parses a layout string into fields before a bracketed table, the table's columns and the fields
 * after it. RecordParser-style readers then adjust it with skip, moveOffset and setFieldLength and
 * ask for byte offsets and row counts for a given message size.
 */
package com.calrovia.ble.parse.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of one kind of record: fields before a table, the table's columns, fields after
 * it. Lengths are in bytes. A field is written name:length[:type]; the table is the part in
 * square brackets. Without skip the table runs to the end of the message.
 */
public class ParseNode {

    static final class Field {
        final String name;
        int length;
        final String type;

        Field(String spec) {
            // For example, "steps:2:b" gives name steps, length 2, type b; with only two parts the
            // type defaults to "u", and a missing length throws.
            String[] parts = spec.trim().split(":");
            name = parts[0];
            length = Integer.parseInt(parts[1]);
            type = parts.length > 2 ? parts[2] : "u";
        }
    }

    final List<Field> before = new ArrayList<Field>();
    final List<Field> columns = new ArrayList<Field>();
    final List<Field> after = new ArrayList<Field>();
    private int rows = -1;
    private int shift;

    ParseNode(String spec) {
        List<Field> current = before;
        for (String item : spec.split(",")) {
            item = item.trim();
            // For example, "cmd:1:h,[value:1]" puts cmd in before and value in columns and leaves
            // after empty.
            if (item.startsWith("[")) {
                current = columns;
                item = item.substring(1);
            }
            boolean close = item.endsWith("]");
            if (close) {
                item = item.substring(0, item.length() - 1);
            }
            current.add(new Field(item));
            if (close) {
                current = after;
            }
        }
    }

    /** moves every field by delta bytes */
    public void moveOffset(int delta) {
        shift += delta;
    }

    public void setFieldLength(String name, int length) {
        Field field = find(name);
        if (field != null) {
            field.length = length;
        }
    }

    /** sets the number of table rows; the fields after the table follow them */
    public void skip(int rows) {
        this.rows = rows;
    }

    /**
     * Only fields outside the table are searched, so setFieldLength and offsetOf cannot reach a
     * table column.
     */
    Field find(String name) {
        for (List<Field> list : new List[] { before, after }) {
            for (Field field : list) {
                if (field.name.equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    int rowWidth() {
        int width = 0;
        for (Field column : columns) {
            width += column.length;
        }
        return width;
    }

    int tableStart() {
        int offset = shift;
        for (Field field : before) {
            offset += field.length;
        }
        return offset;
    }

    /** the table's row count in a message of size bytes */
    int rowCount(int size) {
        if (columns.isEmpty()) {
            return 0;
        }
        if (rows >= 0) {
            return rows;
        }
        // With no skip, the table fills the rest of the message only when nothing follows it, and
        // integer division drops a partial row; for notZippingData, a 20-byte message has a 9-byte
        // start and gives 11 rows.
        return after.isEmpty() ? Math.max(0, (size - tableStart()) / rowWidth()) : 0;
    }

    /** the byte offset of a field in a message of size bytes, -1 if the node has no such field */
    int offsetOf(String name, int size) {
        int offset = shift;
        for (Field field : before) {
            if (field.name.equals(name)) {
                return offset;
            }
            offset += field.length;
        }
        // For runningStatus after skip(3), the two 1-byte fields plus three 4-byte rows put
        // runningTime at 14 and steps at 16.
        offset += rowCount(size) * rowWidth();
        for (Field field : after) {
            if (field.name.equals(name)) {
                return offset;
            }
            offset += field.length;
        }
        return -1;
    }
}
