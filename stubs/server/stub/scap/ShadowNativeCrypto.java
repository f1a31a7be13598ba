/*
 * Stand-in for the native part of CFCA's SCAP library (libSCAP, not served), as a Robolectric shadow
 * of NativeCrypto's native methods; robolectric.properties instruments cfca.mobile, which also makes
 * System.loadLibrary("SCAP") a no-op. It holds no keys, certificates or CFCA trust root: the
 * certificate store stays empty, every key or certificate operation fails with INNER_ERROR, and no
 * server signature verifies.
 */
package stub.scap;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.exception.JniResult;
import cfca.mobile.nativecrypto.NativeCrypto;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCrypto.class)
public class ShadowNativeCrypto {

  private static JniResult failed() {
    return new JniResult(CFCAPublicConstant.INNER_ERROR, null, null);
  }

  @Implementation
  protected void init(Context context) {
  }

  @Implementation
  protected JniResult getAllCert() {
    return new JniResult(0, null, new ArrayList<byte[]>());
  }

  @Implementation
  protected JniResult createP10Request(String dn, String pwd, int keyType, int keyNum) {
    return failed();
  }

  @Implementation
  protected JniResult importCert(byte[] derEncodedCert) {
    return failed();
  }

  @Implementation
  protected JniResult signMsg(String pwd, byte[] plainText, int hashAlg, int signFormat, byte[] derEncodedCert) {
    return failed();
  }

  @Implementation
  protected JniResult deleteCert(byte[] derEncodedCert) {
    return failed();
  }

  @Implementation
  protected JniResult changePwd(String oldPwd, String newPwd, byte[] derEncodedCert) {
    return failed();
  }

  @Implementation
  protected JniResult envelopeEncryption(byte[] plainText, int algID, byte[] derEncodedCert) {
    return failed();
  }

  @Implementation
  protected JniResult envelopeDecryption(String pwd, byte[] ecnMsg, byte[] derEncodedCert) {
    return failed();
  }

  @Implementation
  protected JniResult signHashData(String pwd, byte[] plainHash, int hashAlg, int signFormat, byte[] derEncodedEncCert) {
    return failed();
  }

  @Implementation
  protected JniResult deleteAllCert() {
    return new JniResult(0, null, null);
  }

  @Implementation
  protected JniResult importDoubleCert(byte[] derEncodedSignCert, byte[] derEncodedEncCert, String keyType) {
    return failed();
  }

  @Implementation
  protected JniResult verifyServerSignature(byte[] originData, String natureData, int hashAlg) {
    return new JniResult(CFCAPublicConstant.SIGNATURE_VERIFY_ERROR, null, null);
  }
}
