/*
 * Checks a signature or a certificate chain without needing a SCAP instance. Cheap Java-side
 * checks return false early, and only inputs that pass them reach the private native methods.
 */
package cfca.mobile.scap;

import cfca.mobile.constant.CFCAPublicConstant;

import java.util.List;

public class Verification {
  /**
   * An empty or null signature always fails. PKCS#1 needs both a certificate and data, and with an
   * RSA certificate only SHA1 or SHA256 pass, so RSA2048 with HASH_SM3 returns false without a
   * native call. SIGN_PKCS7_D needs data, and SIGN_PKCS7_A gets no further check here.
   */
  public static boolean verifySignature(
          final String signature,
          final String certificate,
          final byte[] srcData,
          final CFCAPublicConstant.CERT_TYPE certType,
          final CFCAPublicConstant.HASH_TYPE hashType,
          final CFCAPublicConstant.SIGN_FORMAT signType
  ) {
    if ((signature == null) || (signature.length() == 0)) {
      return false;
    }

    // 验证PKCS#1格式
    if (signType == CFCAPublicConstant.SIGN_FORMAT.SIGN_PKCS1) {
      if ((certificate == null) || (srcData == null)
              || (certificate.length() == 0) || (srcData.length == 0)) {
        return false;
      }

      if ((certType == CFCAPublicConstant.CERT_TYPE.CERT_RSA1024)
              || (certType == CFCAPublicConstant.CERT_TYPE.CERT_RSA2048)) {
        // RSA签名支持SHA1\SHA256哈希算法
        if ((hashType != CFCAPublicConstant.HASH_TYPE.HASH_SHA1)
                && (hashType != CFCAPublicConstant.HASH_TYPE.HASH_SHA256)) {
          return false;
        }
      }
    } else if ((signType == CFCAPublicConstant.SIGN_FORMAT.SIGN_PKCS7_D)
            && ((srcData == null) || (srcData.length == 0))) {
      return false;
    }

    return Verification.verifySignatureNative(
            signature, certificate, srcData,
            certType.code(), hashType.code(), signType.code()
    );
  }

  public static boolean verifyCertChain(
          final String certificate,
          final List<String> trustedCertPathList
  ) {
    if ((certificate == null) || (certificate.length() == 0)) {
      return false;
    }

    // A null list fails, but an empty list still goes to native code.
    if (trustedCertPathList == null) {
      return false;
    }

    // Each path is followed by '?', so ["a.cer", "b.cer"] becomes "a.cer?b.cer?".
    StringBuilder pathlist = new StringBuilder();
    for (final String aTrustedCertPathList : trustedCertPathList) {
      pathlist.append(aTrustedCertPathList).append("?");
    }

    return Verification.verifyCertChainNative(certificate, pathlist.toString());
  }

  private static native boolean verifyCertChainNative(final String certificate, final String pathlist);

  private static native boolean verifySignatureNative(
          final String signature,
          final String certificate,
          final byte[] srcData,
          final int certType,
          final int hashType,
          final int signType
  );
}
