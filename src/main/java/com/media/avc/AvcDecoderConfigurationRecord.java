/*
 * Reads and writes an AVC decoder configuration record, the ISO/IEC 14496-15 layout. The parsing
 * constructor reads the fields in order from a ByteBuffer. getContentSize computes how many bytes
 * getContent will write, and getContent writes the same layout back from the public fields. The
 * no-argument constructor supplies defaults for building a record by hand. All three methods use
 * one test, hasExts plus profile 100, 110, 122 or 144, to decide whether the chroma and bit depth
 * extension follows the picture parameter sets.
 */
package com.media.avc;

import org.mp4parser.tools.IsoTypeReader;
import org.mp4parser.tools.IsoTypeWriter;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.BitReaderBuffer;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.BitWriterBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AvcDecoderConfigurationRecord
{
    /**
     * Entries hold only the parameter set bytes; the 16-bit length prefix is added on write, so
     * each entry must stay at or under 65535 bytes.
     */
    public List<byte[]> sequenceParameterSets;
    public List<byte[]> pictureParameterSets;
    /**
     * Defaults to true, and the parser clears it when fewer than four bytes follow the picture
     * parameter sets; even when true, the profile still decides whether the extension is used.
     */
    public boolean hasExts;
    /**
     * Parsed records without the extension hold -1 here and in both bit depth fields.
     */
    public int chromaFormat;
    public int bitDepthLumaMinus8;
    public int bitDepthChromaMinus8;
    public List<byte[]> sequenceParameterSetExts;
    public int configurationVersion;
    public int avcProfileIndication;
    public int profileCompatibility;
    public int avcLevelIndication;
    /**
     * Two bits wide, so 0 to 3.
     */
    public int lengthSizeMinusOne;
    /**
     * Defaults fill every padding bit: 63 is six ones, 7 is three ones and 31 is five ones. With
     * lengthSizeMinusOne 3 the first packed byte is 63<<2|3 = 255, and with one SPS the next is
     * 7<<5|1 = 225.
     */
    public int lengthSizeMinusOnePaddingBits;
    public int numberOfSequenceParameterSetsPaddingBits;
    public int chromaFormatPaddingBits;
    public int bitDepthLumaMinus8PaddingBits;
    public int bitDepthChromaMinus8PaddingBits;
    
    /**
     * configurationVersion, profile, compatibility, level and lengthSizeMinusOne stay 0 until the
     * caller sets them.
     */
    public AvcDecoderConfigurationRecord() {
        this.sequenceParameterSets = new ArrayList<byte[]>();
        this.pictureParameterSets = new ArrayList<byte[]>();
        this.hasExts = true;
        this.chromaFormat = 1;
        this.bitDepthLumaMinus8 = 0;
        this.bitDepthChromaMinus8 = 0;
        this.sequenceParameterSetExts = new ArrayList<byte[]>();
        this.lengthSizeMinusOnePaddingBits = 63;
        this.numberOfSequenceParameterSetsPaddingBits = 7;
        this.chromaFormatPaddingBits = 31;
        this.bitDepthLumaMinus8PaddingBits = 31;
        this.bitDepthChromaMinus8PaddingBits = 31;
    }
    
    /**
     * Reading starts at the buffer's position and advances it. If a length runs past the end,
     * byteBuffer.get throws BufferUnderflowException.
     */
    public AvcDecoderConfigurationRecord(final ByteBuffer byteBuffer) {
        this.sequenceParameterSets = new ArrayList<byte[]>();
        this.pictureParameterSets = new ArrayList<byte[]>();
        this.hasExts = true;
        this.chromaFormat = 1;
        this.bitDepthLumaMinus8 = 0;
        this.bitDepthChromaMinus8 = 0;
        this.sequenceParameterSetExts = new ArrayList<byte[]>();
        this.lengthSizeMinusOnePaddingBits = 63;
        this.numberOfSequenceParameterSetsPaddingBits = 7;
        // When the extension is skipped, these three padding defaults survive, while the values
        // they pad are set to -1.
        this.chromaFormatPaddingBits = 31;
        this.bitDepthLumaMinus8PaddingBits = 31;
        this.bitDepthChromaMinus8PaddingBits = 31;
        this.configurationVersion = IsoTypeReader.readUInt8(byteBuffer);
        this.avcProfileIndication = IsoTypeReader.readUInt8(byteBuffer);
        this.profileCompatibility = IsoTypeReader.readUInt8(byteBuffer);
        this.avcLevelIndication = IsoTypeReader.readUInt8(byteBuffer);
        // The 6, 2, 3 and 5 bits read here fill exactly two bytes, so the following readUInt16
        // starts on a byte boundary.
        final BitReaderBuffer bitReader = new BitReaderBuffer(byteBuffer);
        // Padding bits are stored rather than dropped so getContent(ByteBuffer) writes back exactly the
        // bits that were read.
        this.lengthSizeMinusOnePaddingBits = bitReader.readBits(6);
        this.lengthSizeMinusOne = bitReader.readBits(2);
        this.numberOfSequenceParameterSetsPaddingBits = bitReader.readBits(3);
        // The count is 5 bits, so at most 31 entries are read; getContent(ByteBuffer) writes
        // sequenceParameterSets.size() into the same 5 bits, so keep it at 31 or fewer.
        for (int count = bitReader.readBits(5); count > 0; --count) {
            // Each SPS is a 16-bit big-endian length followed by that many bytes; a zero length
            // adds an empty array.
            final byte[] sps = new byte[IsoTypeReader.readUInt16(byteBuffer)];
            byteBuffer.get(sps);
            this.sequenceParameterSets.add(sps);
        }
        // The PPS count takes a whole byte, so up to 255 entries are read.
        for (long count = IsoTypeReader.readUInt8(byteBuffer); count > 0L; --count) {
            final byte[] pps = new byte[IsoTypeReader.readUInt16(byteBuffer)];
            byteBuffer.get(pps);
            this.pictureParameterSets.add(pps);
        }
        // Four bytes is the whole extension: three bit-packed bytes plus the count byte for the SPS extensions.
        if (byteBuffer.remaining() < 4) {
            this.hasExts = false;
        }
        // Only these profiles carry the chroma format and bit depth extension.
        if (!this.hasExts || (this.avcProfileIndication != 100 && this.avcProfileIndication != 110 && this.avcProfileIndication != 122 && this.avcProfileIndication != 144)) {
            // The -1 values mark the absent extension and appear as such in toString.
            this.chromaFormat = -1;
            this.bitDepthLumaMinus8 = -1;
            this.bitDepthChromaMinus8 = -1;
            return;
        }
        // A fresh reader for the three packed bytes: 6 padding bits and 2 of chroma format, then 5
        // and 3 for each bit depth.
        final BitReaderBuffer extBitReader = new BitReaderBuffer(byteBuffer);
        this.chromaFormatPaddingBits = extBitReader.readBits(6);
        this.chromaFormat = extBitReader.readBits(2);
        this.bitDepthLumaMinus8PaddingBits = extBitReader.readBits(5);
        this.bitDepthLumaMinus8 = extBitReader.readBits(3);
        this.bitDepthChromaMinus8PaddingBits = extBitReader.readBits(5);
        this.bitDepthChromaMinus8 = extBitReader.readBits(3);
        // This count byte is the fourth of the four bytes checked above; each extension entry then
        // has its own 16-bit length.
        for (long count = IsoTypeReader.readUInt8(byteBuffer); count > 0L; --count) {
            final byte[] spsExt = new byte[IsoTypeReader.readUInt16(byteBuffer)];
            byteBuffer.get(spsExt);
            this.sequenceParameterSetExts.add(spsExt);
        }
    }
    
    /**
     * Byte length that getContent(ByteBuffer) writes. The fixed 6 is four single bytes plus the two
     * bit-packed bytes. Example: one 10-byte SPS, one 4-byte PPS, profile 66 gives
     * 6+12+1+6 = 25. Profile 100 with hasExts and no SPS extensions gives 25+4 = 29.
     */
    public long getContentSize() {
        long size = 6L;
        final Iterator<byte[]> spsIterator = this.sequenceParameterSets.iterator();
        while (spsIterator.hasNext()) {
            size = size + 2L + spsIterator.next().length;
        }
        long sizeWithPps = size + 1L;
        final Iterator<byte[]> ppsIterator = this.pictureParameterSets.iterator();
        while (ppsIterator.hasNext()) {
            sizeWithPps = sizeWithPps + 2L + ppsIterator.next().length;
        }
        // This condition must stay identical to the ones in the parsing constructor and in
        // getContent(ByteBuffer), or the size and the written bytes disagree.
        if (!this.hasExts || (this.avcProfileIndication != 100 && this.avcProfileIndication != 110 && this.avcProfileIndication != 122 && this.avcProfileIndication != 144)) {
            return sizeWithPps;
        }
        long sizeWithExts = sizeWithPps + 4L;
        // Each extension entry costs its 2-byte length plus its bytes, for example 4+2+8 = 14
        // extra for one 8-byte entry.
        final Iterator<byte[]> extIterator = this.sequenceParameterSetExts.iterator();
        while (extIterator.hasNext()) {
            sizeWithExts = sizeWithExts + 2L + extIterator.next().length;
        }
        return sizeWithExts;
    }
    
    /**
     * Writes at the buffer's position. The buffer needs at least getContentSize() bytes remaining,
     * or put throws BufferOverflowException.
     */
    public void getContent(final ByteBuffer byteBuffer) {
        IsoTypeWriter.writeUInt8(byteBuffer, this.configurationVersion);
        IsoTypeWriter.writeUInt8(byteBuffer, this.avcProfileIndication);
        IsoTypeWriter.writeUInt8(byteBuffer, this.profileCompatibility);
        IsoTypeWriter.writeUInt8(byteBuffer, this.avcLevelIndication);
        final BitWriterBuffer bitWriter = new BitWriterBuffer(byteBuffer);
        // The stored padding bits are written back, so a parsed record reproduces its input bits.
        bitWriter.writeBits(this.lengthSizeMinusOnePaddingBits, 6);
        bitWriter.writeBits(this.lengthSizeMinusOne, 2);
        bitWriter.writeBits(this.numberOfSequenceParameterSetsPaddingBits, 3);
        // Five bits, matching the parser's readBits(5).
        bitWriter.writeBits(this.sequenceParameterSets.size(), 5);
        for (final byte[] sps : this.sequenceParameterSets) {
            IsoTypeWriter.writeUInt16(byteBuffer, sps.length);
            byteBuffer.put(sps);
        }
        // One byte, matching the parser's readUInt8 for the PPS count.
        IsoTypeWriter.writeUInt8(byteBuffer, this.pictureParameterSets.size());
        for (final byte[] pps : this.pictureParameterSets) {
            IsoTypeWriter.writeUInt16(byteBuffer, pps.length);
            byteBuffer.put(pps);
        }
        // When the extension is skipped, nothing is written after the PPS entries.
        if (!this.hasExts || (this.avcProfileIndication != 100 && this.avcProfileIndication != 110 && this.avcProfileIndication != 122 && this.avcProfileIndication != 144)) {
            return;
        }
        // Packs the same 6+2, 5+3, 5+3 bit layout the parser reads.
        final BitWriterBuffer extBitWriter = new BitWriterBuffer(byteBuffer);
        extBitWriter.writeBits(this.chromaFormatPaddingBits, 6);
        extBitWriter.writeBits(this.chromaFormat, 2);
        extBitWriter.writeBits(this.bitDepthLumaMinus8PaddingBits, 5);
        extBitWriter.writeBits(this.bitDepthLumaMinus8, 3);
        extBitWriter.writeBits(this.bitDepthChromaMinus8PaddingBits, 5);
        extBitWriter.writeBits(this.bitDepthChromaMinus8, 3);
        // The extension count is one byte, then each entry's 16-bit length and bytes, as in the
        // parser.
        IsoTypeWriter.writeUInt8(byteBuffer, this.sequenceParameterSetExts.size());
        for (final byte[] spsExt : this.sequenceParameterSetExts) {
            IsoTypeWriter.writeUInt16(byteBuffer, spsExt.length);
            byteBuffer.put(spsExt);
        }
    }
    
    @Override
    public String toString() {
        // Lists only the scalar fields; the parameter set arrays are not printed.
        return "AvcDecoderConfigurationRecord{configurationVersion=" + this.configurationVersion + ", avcProfileIndication=" + this.avcProfileIndication + ", profileCompatibility=" + this.profileCompatibility + ", avcLevelIndication=" + this.avcLevelIndication + ", lengthSizeMinusOne=" + this.lengthSizeMinusOne + ", hasExts=" + this.hasExts + ", chromaFormat=" + this.chromaFormat + ", bitDepthLumaMinus8=" + this.bitDepthLumaMinus8 + ", bitDepthChromaMinus8=" + this.bitDepthChromaMinus8 + ", lengthSizeMinusOnePaddingBits=" + this.lengthSizeMinusOnePaddingBits + ", numberOfSequenceParameterSetsPaddingBits=" + this.numberOfSequenceParameterSetsPaddingBits + ", chromaFormatPaddingBits=" + this.chromaFormatPaddingBits + ", bitDepthLumaMinus8PaddingBits=" + this.bitDepthLumaMinus8PaddingBits + ", bitDepthChromaMinus8PaddingBits=" + this.bitDepthChromaMinus8PaddingBits + '}';
    }
}
