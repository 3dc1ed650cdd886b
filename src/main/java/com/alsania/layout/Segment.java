/*
 * Holds one start-end pair that SplitLayout reads and writes as two ints. Its own Externalizable
 * form instead stores each field as a single byte through writeByte and readByte.
 */
package com.alsania.layout;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class Segment implements Externalizable {
    public int start;
    public int end;

    /**
     * Constructs a Segment
     */
    public Segment() {

    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // readByte returns a signed byte, so a stored value comes back in the range -128 to 127.
        start = objectInput.readByte();
        end = objectInput.readByte();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeByte(start);
        objectOutput.writeByte(end);
    }
}
