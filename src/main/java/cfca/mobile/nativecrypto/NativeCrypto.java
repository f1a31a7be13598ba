/*
 * Java face of the native SCAP library. The static block loads the library once, when the class is
 * first used, and the constructor hands the Context to native init. The remaining operations are
 * native calls, each returning a JniResult whose error code and data the SCAP class reads.
 */
package cfca.mobile.nativecrypto;

import android.content.Context;

import cfca.mobile.exception.JniResult;

public class NativeCrypto {
  private final Context context;

  static {
    // Must run before any native method is called; if the library cannot be loaded, class
    // initialization fails with UnsatisfiedLinkError.
    System.loadLibrary("SCAP");
  }

  public NativeCrypto(final Context context) {
    this.context = context;
    // Native init runs for each new instance, after the field is set; SCAP creates only one.
    init(context);
  }

  public native void init(Context context);

  public Context getContext() {
    return context;
  }

  public native JniResult createP10Request(
      String dn, String pwd, int keyType, int keyNum);

  public native JniResult importCert(byte[] derEncodedCert);

  public native JniResult signMsg(
      String pwd, byte[] plainText, int hashAlg, int signFormat, byte[] derEncodedCert);

  public native JniResult getAllCert();

  public native JniResult deleteCert(byte[] derEncodedCert);

  public native JniResult changePwd(
      String oldPwd, String newPwd, byte[] derEncodedCert);

  public native JniResult envelopeEncryption(
      byte[] plainText, int algID, byte[] derEncodedCert);

  public native JniResult envelopeDecryption(
      String pwd, byte[] ecnMsg, byte[] derEncodedCert);

  public native JniResult signHashData(
      String pwd, byte[] plainHash, int hashAlg, int signFormat, byte[] derEncodedEncCert);

  public native JniResult deleteAllCert();

  public native JniResult importDoubleCert(
      byte[] derEncodedSignCert, byte[] derEncodedEncCert, String keyType);

  /**
   * 验证服务器签名的结果
   * @param originData 原始数据
   * @param natureData 签名值
   * @param hashAlg 哈希算法类型
   * @return JniResult
   */
  public native JniResult verifyServerSignature(byte[] originData, String natureData,
                                                int hashAlg);
}
