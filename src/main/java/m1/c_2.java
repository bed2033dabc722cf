/*
 * Reads and writes a Parcel as a sequence of field records, each made of a size int, an id int and
 * the value. Writing opens a field with p, which first closes the previous field by patching its
 * size; the last field's size is patched only when a runs again. Reading calls i to seek a field
 * id between positions f and g, and then a typed reader consumes that field's value. b creates a
 * nested instance for a sub-range and passes on this instance's a, b and c.
 */
package m1;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

public class c_2 extends b_2 {
    /**
     * Exclusive end of the readable range; i stops seeking here.
     */
    public final int g;
    /**
     * Id of the record i read last; -1 before any read.
     */
    public int k;
    /**
     * Offset of the next record to read; starts at f and advances by each record's size.
     */
    public int j;
    /**
     * Id of the field being written; -1 means none is open, and a then does nothing.
     */
    public int i;
    /**
     * Grows by two spaces for each nesting level created by b.
     */
    public final String h;
    public final Parcel e;
    public final int f;
    /**
     * Maps each written field id to the position of its size slot, so a can patch it later.
     */
    public final SparseIntArray d = new SparseIntArray();

    public c_2(Parcel parcel) {
        // Covers the parcel from its current position to its data size, with an empty prefix and
        // fresh maps.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new o.a_2<String, Method>(), new o.a_2<String, Method>(), new o.a_2<String, Class>());
    }

    public c_2(Parcel parcel, int start, int end, String prefix, o.a_2<String, Method> readCache, o.a_2<String, Method> writeCache, o.a_2<String, Class> parcelCache) {
        super(readCache, writeCache, parcelCache);
        this.i = -1;
        this.j = 0;
        this.k = -1;
        this.e = parcel;
        this.f = start;
        this.g = end;
        this.j = this.f;
        this.h = prefix;
    }

    @Override
    public b_2 b() {
        Parcel parcel = this.e;
        int position = parcel.dataPosition();
        int end = this.j;
        // If no record has been read yet (j still equals f), the child ends where this instance
        // ends; otherwise it ends at j, the end of the current field.
        if (end == this.f) {
            end = this.g;
        }
        return new c_2(parcel, position, end, this.h + "  ", this.a, this.b, this.c);
    }

    @Override
    public boolean f() {
        return this.e.readInt() != 0;
    }

    @Override
    public byte[] g() {
        // A length of -1 marks a null array as written by r; any negative length returns null.
        int length = this.e.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.e.readByteArray(bytes);
        return bytes;
    }

    @Override
    public CharSequence h() {
        // Mirrors TextUtils.writeToParcel in s.
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    // Walks the written fields (size, id) until the requested id is found or passed
    @Override
    public boolean i(int fieldId) {
        while (true) {
            boolean found = true;
            // Past the end no further records exist, so the answer depends only on the last id
            // read.
            if (this.j >= this.g) {
                if (this.k != fieldId) {
                    found = false;
                }
                return found;
            } else if (this.k == fieldId) {
                return true;
            } else {
                // Ids are compared as decimal strings, not as numbers: after reading field 9,
                // i(10) returns false at once because "9" sorts after "10", while after reading
                // 10, i(9) keeps seeking.
                if (String.valueOf(this.k).compareTo(String.valueOf(fieldId)) > 0) {
                    return false;
                }
                // Jumps to the next record, reads its size and id, and moves j past the whole
                // record; the parcel is left after the id, at the start of the value.
                this.e.setDataPosition(this.j);
                int readInt = this.e.readInt();
                this.k = this.e.readInt();
                this.j += readInt;
            }
        }
    }

    @Override
    public int j() {
        return this.e.readInt();
    }

    @Override
    public <T extends Parcelable> T l() {
        return this.e.readParcelable(c_2.class.getClassLoader());
    }

    @Override
    public String n() {
        return this.e.readString();
    }

    @Override
    public void p(int fieldId) {
        // Closes the previous field first so its size is final before a new header is written.
        a();
        this.i = fieldId;
        this.d.put(this.i, this.e.dataPosition());
        // Placeholder size, patched by a: a field opened at 100 whose single int value ends at 112
        // gets size 12, covering both header ints and the value.
        this.e.writeInt(0);
        this.e.writeInt(fieldId);
    }

    // Writes the size of the field that is currently open in front of it
    @Override
    public void a() {
        int field = this.i;
        // A negative id means no field is open, so nothing is patched.
        if (field >= 0) {
            int position = this.d.get(field);
            int dataPosition = this.e.dataPosition();
            // Jumps back to the size slot, writes the distance to the current end, and restores
            // the position so later writes follow the value.
            this.e.setDataPosition(position);
            this.e.writeInt(dataPosition - position);
            this.e.setDataPosition(dataPosition);
        }
    }

    @Override
    public void q(boolean value) {
        this.e.writeInt(value ? 1 : 0);
    }

    @Override
    public void r(byte[] value) {
        if (value != null) {
            this.e.writeInt(value.length);
            this.e.writeByteArray(value);
            return;
        }
        // -1 marks null, which g turns back into null.
        this.e.writeInt(-1);
    }

    @Override
    public void s(CharSequence value) {
        TextUtils.writeToParcel(value, this.e, 0);
    }

    @Override
    public void t(int value) {
        this.e.writeInt(value);
    }

    @Override
    public void u(Parcelable value) {
        // Read back by l with this class's class loader.
        this.e.writeParcelable(value, 0);
    }

    @Override
    public void v(String value) {
        this.e.writeString(value);
    }
}
