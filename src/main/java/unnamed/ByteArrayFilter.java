/*
 * A ByteFilter that collects every written chunk in memory and returns it all at once. write
 * appends to a ByteArrayOutputStream, and takeBytes returns the collected bytes and starts a fresh
 * stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//数据过滤器：以byte[]为单位输出数据
public class ByteArrayFilter extends ByteFilter {
	
    public ByteArrayOutputStream buffer;
    
    public ByteArrayFilter(ByteFilter list) {
        super(list);
        buffer = new ByteArrayOutputStream();
    }
    
    @Override
    public void write(byte[] data) {
        try {
            buffer.write(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] takeBytes(byte[] dest) {
        byte[] data = buffer.toByteArray();
        try {
            buffer.close();
        } catch (IOException e){
        	e.printStackTrace();
        }
        buffer = new ByteArrayOutputStream();
        return data;
    }
}
