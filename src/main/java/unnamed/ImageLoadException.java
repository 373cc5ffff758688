/*
 * Exception carrying a numeric code alongside its message; toString shows both, as
 * ImageLoadException{code=3, msg=x}.
 */
package unnamed;

public class ImageLoadException extends Exception {
    public final int code;

    public ImageLoadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ImageLoadException{code=" + code + ", msg=" + getMessage() + "}";
    }
}
