// Stand-in for the packet key cipher (its algorithm and key are the host's): hands the bytes back unchanged.
package unnamed;

public class KeyCipher {
    public byte[] encrypt(byte[] data) {
        return data == null ? null : data.clone();
    }
}
