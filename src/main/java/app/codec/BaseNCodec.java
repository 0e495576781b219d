/*
 * Shared buffering state for a block codec. Subclasses supply isInAlphabet and the streaming
 * decode(byte[], int, int), which writes its output into buffer at pos, while readResults drains
 * that output from readPos. decode(byte[]) runs one whole pass: reset, feed the array, send the
 * end signal, then copy all output into a new array. State lives in public mutable fields, so an
 * instance handles one pass at a time.
 */
package app.codec;

public abstract class BaseNCodec {

    protected static final byte PAD_DEFAULT = '=';

    public byte[] buffer;
    
    public int pos;

    public int readPos;

    public boolean eof;

    public int currentLinePos;
    
    public int modulus;

    public final byte pad = PAD_DEFAULT;

    public final int unencodedBlockSize;

    public final int encodedBlockSize;

    public final int lineLength;

    public final int chunkSeparatorLength;

    public BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize,
            final int lineLength, final int chunkSeparatorLength) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        final boolean useChunking = lineLength > 0 && chunkSeparatorLength > 0;
        // The line length is rounded down to whole encoded blocks: 77 with blocks of 4 gives 76.
        // It is 0, meaning no chunking, unless lineLength and chunkSeparatorLength are both
        // positive.
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.chunkSeparatorLength = chunkSeparatorLength;
    }
    
    public int available() {
        // Counts bytes written but not yet read, and is 0 after readResults has dropped the
        // buffer.
        return buffer != null ? pos - readPos : 0;
    }
    
    public abstract void decode(byte[] pArray, int i, int length);

    public boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (pad == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    public byte[] decode(final byte[] pArray) {
    	reset();
        // Null or empty input comes back as the same reference, not a copy.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final byte[] data = pArray;
        final int size = pArray.length;
        decode(data, 0, size);
        
        // a negative length signals the end of the input
        decode(pArray, 0, -1); 
        
        final int pos = this.pos;
        final byte[] rc = new byte[pos];
        this.readResults(rc, 0, pos);
        return rc;
    }

    public void ensureBufferSize(final int size) {
        // Grows at most once per call: it allocates the default size when there is no buffer,
        // otherwise it doubles the current length.
        if (buffer == null || buffer.length < pos + size) {
            resizeBuffer();
        }
    }
    public int getDefaultBufferSize() {
        return 8192;
    }

    public abstract boolean isInAlphabet(byte b);   

    public int readResults(final byte[] b, final int bPos, final int bAvail) {
        if (buffer != null) {
            final int len = Math.min(available(), bAvail);
            System.arraycopy(buffer, readPos, b, bPos, len);
            this.readPos += len;
            // Once every written byte is read, the buffer is released, so the next resize starts
            // again at the default size.
            if (readPos >= pos) {
                this.buffer = null;
            }
            return len;
        }
        // With no buffer this returns -1 if eof is set and 0 otherwise.
        return eof ? -1 : 0;
    }
    
    public final void reset() {

        buffer = null;
        pos = 0;
        readPos = 0;
        currentLinePos = 0;
        modulus = 0;
        eof = false;
    }
    
    public final void resizeBuffer() {
        if (buffer == null) {
            buffer = new byte[getDefaultBufferSize()];
            pos = 0;
            readPos = 0;
        } else {
            final byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }

}
