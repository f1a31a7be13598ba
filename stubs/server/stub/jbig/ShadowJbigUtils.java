/*
 * Stand-in for the native JBIG codec (libjbig, not served), as a Robolectric shadow of jbigUtils'
 * native methods; robolectric.properties instruments com.landicorp.common, which also makes
 * System.loadLibrary("jbig") a no-op. It is not JBIG: the encoder writes width, height and planes
 * (2, 2 and 1 bytes) and then the 1-bit image deflated with java.util.zip, so, as with JBIG, a
 * simple drawing gives a short code; the decoder reverses it.
 */
package stub.jbig;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import com.landicorp.common.jbigUtils;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(jbigUtils.class)
public class ShadowJbigUtils {

  @Implementation
  protected int jbgEncoder(@ClassName("com.landicorp.common.jbigUtils$native_BmpData") Object bmp,
      @ClassName("com.landicorp.common.jbigUtils$native_JbgData") Object jbg) throws Exception {
    int width = (Integer) get(bmp, "width");
    int height = (Integer) get(bmp, "height");
    int planes = (Integer) get(bmp, "planes");
    byte[] bitmap = (byte[]) get(bmp, "buffer");
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
    deflater.setInput(bitmap, 0, Math.min(bitmap.length, width * height * planes / 8));
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(width >> 8);
    out.write(width);
    out.write(height >> 8);
    out.write(height);
    out.write(planes);
    byte[] buf = new byte[4096];
    while (!deflater.finished()) {
      out.write(buf, 0, deflater.deflate(buf));
    }
    byte[] code = out.toByteArray();
    System.arraycopy(code, 0, (byte[]) get(jbg, "buffer"), 0, code.length);
    set(jbg, "size", code.length);
    return 0;
  }

  @Implementation
  protected int jbgDecoder(@ClassName("com.landicorp.common.jbigUtils$native_JbgData") Object jbg,
      @ClassName("com.landicorp.common.jbigUtils$native_BmpData") Object bmp) throws Exception {
    byte[] code = (byte[]) get(jbg, "buffer");
    int size = (Integer) get(jbg, "size");
    if (size < 5) {
      return -1;
    }
    Inflater inflater = new Inflater();
    inflater.setInput(code, 5, size - 5);
    try {
      inflater.inflate((byte[]) get(bmp, "buffer"));
    } catch (DataFormatException e) {
      return -1;
    }
    set(bmp, "width", (code[0] & 0xFF) << 8 | code[1] & 0xFF);
    set(bmp, "height", (code[2] & 0xFF) << 8 | code[3] & 0xFF);
    set(bmp, "planes", (int) code[4]);
    return 0;
  }

  private static Object get(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private static void set(Object o, String name, int value) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.setInt(o, value);
  }
}
