/*
 * Computes a 64-bit reflected CRC over bytes, using eight lookup tables that the static block
 * builds once, and merges two CRCs through GF(2) matrix arithmetic. Because update inverts crc on
 * entry and on exit, feeding data in chunks gives the same value as a single call, and reset
 * starts a new stream.
 */
package app.hash;

import java.util.zip.Checksum;

public class Crc64 implements Checksum {

    /**
     * table[0] advances the CRC by one byte, and table[k] gives the effect of that byte followed
     * by k zero bytes, which is what allows eight-byte steps.
     */
    public static final long[][] table = (new long[8][256]);

    private static final long POLY64REV = 0xc96c5795d7870f42L;


    static {
        for (int index = 0; index < table[0].length; index++) {
            long crc = index;

            for (int count = 8; count >= 1; count--) {
                crc = (crc & 1) == 1 ? ((crc >>> 1) ^ POLY64REV) : (crc >>> 1);
            }

            table[0][index] = crc;
        }


        for (int index = 0; index < table[0].length; index++) {
            long crc = table[0][index];

            for (int count = 1; count < table.length; count++) {
                crc = ((crc >>> 8) ^ table[0][(int) (crc & 0xff)]);
                table[count][index] = crc;
            }
        }
    }

    public long crc = 0;

    @Override
    public void reset() {
        crc = 0;
    }

    @Override
    public long getValue() {
        return crc;
    }

    public void updateBytes(byte[] bytes, int nbytes) {
        update(bytes, 0, nbytes);
    }

    @Override
    public void update(int b) {
        byte[] buffer = {(byte) (b & 0xff)};
        updateBytes(buffer, 1);
    }

    @Override
    public void update(byte[] bytes, int offset, int nbytes) {
        // The entry inversion undoes the previous exit inversion, so a crc of 0 starts the
        // register at all ones.
        crc = crc ^ -1L;

        while (nbytes >= 8) {
            // Masking with 0xff after the XOR drops the sign extension of negative bytes, which
            // keeps every index within 0 to 255.
            crc = table[7][(int) ((crc ^ bytes[offset]) & 0xff)]
                    ^ table[6][(int) (((crc >>> 8) ^ bytes[offset + 1]) & 0xff)]
                    ^ table[5][(int) (((crc >>> 16) ^ bytes[offset + 2]) & 0xff)]
                    ^ table[4][(int) (((crc >>> 24) ^ bytes[offset + 3]) & 0xff)]
                    ^ table[3][(int) (((crc >>> 32) ^ bytes[offset + 4]) & 0xff)]
                    ^ table[2][(int) (((crc >>> 40) ^ bytes[offset + 5]) & 0xff)]
                    ^ table[1][(int) (((crc >>> 48) ^ bytes[offset + 6]) & 0xff)]
                    ^ table[0][(int) (((crc >>> 56) ^ bytes[offset + 7]) & 0xff)];
            offset += 8;
            nbytes -= 8;
        }

        while (nbytes > 0) {
            crc = (crc >>> 8) ^ table[0][(int) ((crc ^ bytes[offset]) & 0xff)];
            offset++;
            nbytes--;
        }

        crc = crc ^ -1L;
    }

    /**
     * Returns the CRC of data A followed by data B, given CRC(A), CRC(B) and B's length in bytes.
     * A length of zero returns chksum1 unchanged.
     */
    public static long combine(long chksum1, long chksum2, long len2) {
        if (len2 == 0) {
            return chksum1;
        }

        long[] mtx1 = new long[64];
        long[] mtx2 = new long[64];


        mtx2[0] = POLY64REV;
        long row = 1;
        for (int n = 1; n < 64; n++) {
            mtx2[n] = row;
            row <<= 1;
        }


        // Two squarings give operators for two and then four zero bits, so the first squaring
        // inside the loop gives the operator for one byte.
        squareMatrix(mtx1, mtx2);
        squareMatrix(mtx2, mtx1);

        do {

            // Each bit of len2, taken from low to high, applies the operator for 2^k zero bytes
            // while the two buffers alternate. For example, len2 = 5 applies the operators for 1
            // byte and 4 bytes.
            squareMatrix(mtx1, mtx2);
            if ((len2 & 1) == 1) {
                chksum1 = multiplyMatrixVector(mtx1, chksum1);
            }
            len2 >>>= 1;
            if (len2 == 0) {
                break;
            }

            squareMatrix(mtx2, mtx1);
            if ((len2 & 1) == 1) {
                chksum1 = multiplyMatrixVector(mtx2, chksum1);
            }
            len2 >>>= 1;
        } while (len2 != 0);


        return (chksum1 ^ chksum2);
    }

    public static void squareMatrix(long[] mtxSqr, long[] mtx) {
        for (int n = 0; n < mtx.length; n++) {
            mtxSqr[n] = multiplyMatrixVector(mtx, mtx[n]);
        }
    }

    /**
     * XORs together the rows picked out by the set bits of vec. For example, vec = 5 yields mtx[0]
     * ^ mtx[2].
     */
    public static long multiplyMatrixVector(final long[] mtx, final long vec) {
        long v = vec;
        long mtxRow = 0;
        for (int j = 0; v != 0; j++, v >>>= 1) {
            if ((v & 1) == 1) {
                mtxRow ^= mtx[j];
            }
        }

        return mtxRow;
    }
}
