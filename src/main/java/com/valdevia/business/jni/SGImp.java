/*
 * Exposes encrypt and decrypt calls that pass their arguments unchanged to native methods in the
 * sg library, which is loaded once when the class initializes.
 */
package com.valdevia.business.jni;

public class SGImp {

    static {
        // If the library cannot load, UnsatisfiedLinkError stops class initialization.
        System.loadLibrary("sg");
    }

    public SGImp() {
    }

    public static class SGImpHolder {
        public static SGImp INSTANCE = new SGImp();

        public static SGImp getInstance() {
            return INSTANCE;
        }
    }

    public static SGImp getInstance() {
        return SGImpHolder.getInstance();
    }

    private native String encryptData(String originData, int keyLength, int type);

    public String encrypt(String originData, int keyLength, int type) {
        return encryptData(originData, keyLength, type);
    }

    private native String decryptData(String originData);

    public String decrypt(String originData) {
        return decryptData(originData);
    }
}
