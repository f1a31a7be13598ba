package cfca.mobile.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * What a native SCAP call returns: an error code (0 on success) and its byte or list result.
 */
public class JniResult {
  private final long errorCode;
  private final byte[] byteResult;
  private final List<byte[]> listByte;

  public JniResult(final long errorCode, final byte[] byteResult, final List<byte[]> listByte) {
    this.errorCode = errorCode;
    this.byteResult = byteResult;
    this.listByte = listByte == null ? new ArrayList<byte[]>() : listByte;
  }

  public long getErrorCode() {
    return errorCode;
  }

  public byte[] getByteResult() {
    return byteResult;
  }

  public List<byte[]> getListByte() {
    return listByte;
  }
}
