/*
 * Base of a chain of body encoders: each one holds an inner encoder, and subclasses implement
 * encode. encode may throw any of the listed crypto, certificate and I/O exceptions.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A packet body encoder that wraps another one.
 */
public abstract class PayloadBody {
    /**
     * Public and mutable, so the inner encoder can be replaced after construction.
     */
    public PayloadBody inner;

    public PayloadBody(PayloadBody inner) {
        this.inner = inner;
    }

    public abstract byte[] encode(byte[] data) throws CertificateException, NoSuchAlgorithmException, IOException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeyException, InvalidKeySpecException;
}
