/*
 * Decrypts XXTEA data held as byte arrays. Bytes are packed little-endian into 32-bit words, with
 * unused bytes filled with the pad count, and then decoded with a key padded to four words. The
 * words are unpacked, and trailing padding is stripped, using the last positive byte as the pad
 * length.
 */
package com.autonavi.aps.protocol.aps.common.util;

public final class XxteaCipher {
    public static byte[] decrypt(byte[] input, byte[] key) {
        if (input.length == 0) {
            return input;
        }
        byte[] output = intsToBytes(xxteaDecode(bytesToInts(input), bytesToInts(key)));
        // The last positive byte gives the padding length to strip.
        for (int i = output.length - 1; i > 0; i--) {
            if (output[i] > 0) {
                // Example: with 8 output bytes and a last positive byte of 3 at index 7, length is
                // 5, so bytes 0 to 4 are kept. Zero and negative bytes are skipped, index 0 is
                // never inspected, and if no byte qualifies the whole output is returned.
                int length = (i - output[i]) + 1;
                if (length < 0) {
                    return output;
                }
                byte[] output1 = new byte[length];
                System.arraycopy(output, 0, output1, 0, output1.length);
                return output1;
            }
        }
        return output;
    }

    private static int[] xxteaDecode(int[] v, int[] k) {
        int n = v.length - 1;
        // Data shorter than two words is returned undecoded.
        if (n <= 0) {
            return v;
        }
        // A short key is zero-padded to four words; longer keys are used only through the four
        // indices selected by &3.
        if (k.length < 4) {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        // Example: two words give 52/2 + 6 = 32 rounds.
        int rounds = (52 / v.length) + 6;
        // -1640531527 is the XXTEA delta 0x9E3779B9
        int sum = rounds * -1640531527;
        int y = v[0];
        // The delta is added back once per round, so sum reaches exactly zero after the computed
        // number of rounds.
        while (sum != 0) {
            int z = n;
            // Bits 2 to 3 of sum, combined with the word index, choose which key word each step
            // uses.
            int e = (sum >>> 2) & 3;
            // Walks from the last word down to index 1; each step uses the left neighbour and the
            // just-updated right neighbour y.
            while (z > 0) {
                int y2 = v[z - 1];
                v[z] = v[z] - (((y ^ sum) + (k[(e ^ z) & 3] ^ y2)) ^ (((y2 >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (y2 << 4))));
                y = v[z];
                z--;
            }
            // Word 0 wraps around and uses the last word as its left neighbour.
            int y3 = v[n];
            v[0] = v[0] - (((y ^ sum) + (k[(z & 3) ^ e] ^ y3)) ^ (((y3 >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (y3 << 4))));
            y = v[0];
            sum -= -1640531527;
        }
        return v;
    }

    private static int[] bytesToInts(byte[] buf) {
        // The pad value n is 4 minus the remainder, so 5 bytes give n = 3 and two words whose last
        // three bytes are 3. A multiple of four gives n = 4, but every preset byte is then
        // overwritten.
        int n = 4 - (buf.length % 4);
        int length = ((buf.length & 3) == 0) ? buf.length >>> 2 : (buf.length >>> 2) + 1;
        int patch = (n << 24) + (n << 16) + (n << 8) + n;
        int[] data = new int[length];
        for (int i = 0; i < data.length; i++) {
            data[i] = patch;
        }
        for (int i2 = 0; i2 < buf.length; i2++) {
            // Clears the target byte lane before OR-ing the real byte in, so the preset padding
            // cannot mix with data.
            data[i2 >>> 2] = data[i2 >>> 2] & (~(255 << ((i2 & 3) << 3)));
            data[i2 >>> 2] = ((255 & buf[i2]) << ((i2 & 3) << 3)) | data[i2 >>> 2];
        }
        return data;
    }

    private static byte[] intsToBytes(int[] data) {
        byte[] buf = new byte[(data.length << 2)];
        for (int i = 0; i < buf.length; i++) {
            // Inverse of bytesToInts: the lowest byte of each word comes first, giving four bytes
            // per word.
            buf[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 255);
        }
        return buf;
    }
}
