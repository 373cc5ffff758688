/*
 * Payload body that wraps another body and, when encoding, nests that body's data in a JSON
 * envelope together with an encrypted header. The header text comes from formatTemplate, which
 * decodes the stored key through CodecUtils and fills its format specifiers with args. keyCipher
 * then encrypts that text, and the result becomes the pinfo field.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 对数据包体进行加密
 */
public class EncryptedPayloadBody extends PayloadBody{
    
    public String key;
    
    public KeyCipher keyCipher;

    public Object[] args;
    
    public EncryptedPayloadBody(Context context, PayloadBody body, KeyCipher keyCipher, String key, Object... args) {
        super(body);
        this.key = key;
        this.keyCipher = keyCipher;
        this.args = args;
    }
    
    /**
     * Returns null when the data converts to an empty string. Otherwise the data is inserted raw
     * between the els array brackets, so it must already be comma-separated JSON values. Example:
     * a and b objects become {"pinfo":"...","els":[a,b]}.
     */
    @Override
    public byte[] encode(byte[] data) throws CertificateException, NoSuchAlgorithmException, IOException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeyException, InvalidKeySpecException {
        String els = CodecUtils.bytesToString(data);
        if (TextUtils.isEmpty(els)){
            return null;
        }
        // 取被加密的大包模板
        String template = formatTemplate();
        String bigEncData = "{\"pinfo\":\"" + CodecUtils.bytesToString(keyCipher.encrypt(CodecUtils.stringToBytes(template))) + "\",\"els\":[" + els + "]}";

        return CodecUtils.stringToBytes(bigEncData);
    }
    
    /**
     * Any failure while decoding or formatting is reported through ErrorReporter and yields an
     * empty template, which encode still encrypts.
     */
    public final String formatTemplate() {
        String template = "";
        try {
            template = String.format(CodecUtils.decodeString(key), args);
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "ofm", "gpj");
        }
        return template;
    }
}
