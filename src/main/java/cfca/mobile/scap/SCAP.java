/*
 * Process-wide entry point to the native certificate store: getInstance builds a single instance.
 * Each operation checks its arguments, calls NativeCrypto, converts the error code through
 * CFCAUtil.checkResultCode, and Base64-encodes byte results where a String is returned. An
 * in-memory certificate list mirrors the native store; it is filled at creation, rebuilt after
 * each import or delete, guarded by the instance lock, and handed out only as copies. Certificates
 * go back to native calls as their DER bytes.
 */
package cfca.mobile.scap;

import android.content.Context;
import android.util.Base64;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.constant.CFCAUtil;
import cfca.mobile.exception.CodeException;
import cfca.mobile.exception.JniResult;
import cfca.mobile.nativecrypto.NativeCrypto;
import cfca.mobile.scap.impl.CFCACertificateImpl;

import java.util.ArrayList;
import java.util.List;

public class SCAP {
  /**
   * Fixed subject DN passed to createP10Request for every request.
   */
  private static final String SUBJECT = "CN=CFCA@Mobile@Android@1.0,OU=Customers,O=CFCA,C=CN";
  /**
   * Set only after the first successful construction and certificate load, under the class lock in
   * getInstance.
   */
  private static SCAP instance;
  private final NativeCrypto crypto;
  private final Context context;
  /**
   * Cache of the native store's certificates; read and rewritten only while holding this
   * instance's lock.
   */
  private List<CFCACertificate> mCFCACertificates = new ArrayList<>();

  private SCAP(final Context context) {
    // Keeps the application Context rather than the caller's, so the long-lived singleton does not
    // hold on to an Activity.
    this.context = context.getApplicationContext();
    crypto = new NativeCrypto(this.context);
  }

  public static String getVersion() {
    return "3.3.3.1";
  }

  /**
   * The Context is needed only on the first call; later calls return the existing instance and
   * ignore it. If loading certificates fails, the CodeException is wrapped in a RuntimeException
   * and instance stays null, so the next call tries again.
   */
  public static synchronized SCAP getInstance(final Context context) {
    if (context == null && instance == null) {
      throw new NullPointerException("Context must not be null when initializing");
    }
    if (instance == null) {
      try {
        final SCAP scap = new SCAP(context);
        // The list is loaded before the instance is published, so no caller sees an instance whose
        // list was never filled.
        scap.updateCertificates();
        instance = scap;
      } catch (CodeException e) {
        throw new RuntimeException(e);
      }
    }
    return instance;
  }

  public Context getContext() {
    return context;
  }

  public List<CFCACertificate> getCertificates() {
    synchronized (this) {
      // Returns a new list, so callers can iterate or modify it without racing updateCertificates;
      // the certificate objects themselves are shared.
      final List<CFCACertificate> copyList = new ArrayList<>();
      copyList.addAll(mCFCACertificates);
      return copyList;
    }
  }

  public String generateCertReq(
      final CFCAPublicConstant.CERT_TYPE certType,
      final String pinCode
  ) throws CodeException {
    return generateCertReq(certType, pinCode, CFCAPublicConstant.CERT_SYS.SINGLE_CERT);
  }

  public String generateCertReq(
      final CFCAPublicConstant.CERT_TYPE certType,
      final String pinCode,
      final CFCAPublicConstant.CERT_SYS certSys
  ) throws CodeException {
    // Null checks run before the native call, so bad input fails with PARAMETER_ERROR and never
    // reaches native code.
    CFCAUtil.checkNotNull(pinCode, "Parameter pinCode must not be null");
    CFCAUtil.checkNotNull(certType, "Parameter certType must not be null");
    CFCAUtil.checkNotNull(certSys, "Parameter certSys must not be null");
    final JniResult jniResult = crypto.createP10Request(SUBJECT, pinCode, certType.code(), certSys.code());
    // The long error code is narrowed to int for matching, while the message shows the full value
    // in hex.
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "createP10Request failed: " + Long.toHexString(jniResult.getErrorCode()));
    return Base64.encodeToString(jniResult.getByteResult(), Base64.NO_WRAP);
  }

  public void importCertificate(final String strCert) throws CodeException {
    CFCAUtil.checkNotNull(strCert, "Parameter strCert must not be null");
    // Input must be Base64 text of the DER certificate; malformed text fails here with
    // PARAMETER_ERROR.
    final byte[] derCode = CFCAUtil.base64Decode(strCert, Base64.NO_WRAP);
    final JniResult jniResult = crypto.importCert(derCode);
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "importCert failed: " + Long.toHexString(jniResult.getErrorCode()));
    // The cache is refreshed only after the native import succeeds; a failure throws first and
    // leaves the list as it was.
    updateCertificates();
  }

  public void importDoubleCertificate(
      final String strSignCert,
      final String strEncryptCert,
      final String strPri
  ) throws CodeException {
    CFCAUtil.checkNotNull(strSignCert, "Parameter strSignCert must not be null");
    CFCAUtil.checkNotNull(strEncryptCert, "Parameter strEncryptCert must not be null");
    CFCAUtil.checkNotNull(strPri, "Parameter strPri must not be null");

    // Commas are stripped before decoding, so "AB,CD" decodes as "ABCD".
    final String newStrSignCert = strSignCert.replace(",", "");
    final String newStrEncryptCert = strEncryptCert.replace(",", "");

    final byte[] derSignCode = CFCAUtil.base64Decode(newStrSignCert, Base64.NO_WRAP);
    final byte[] derEncryptCode = CFCAUtil.base64Decode(newStrEncryptCert, Base64.NO_WRAP);
    final JniResult jniResult = crypto.importDoubleCert(derSignCode, derEncryptCode, strPri);
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "importDoubleCert failed: " + Long.toHexString(jniResult.getErrorCode()));
    updateCertificates();
  }

  public void deleteCertificate(final CFCACertificate cert) throws CodeException {
    CFCAUtil.checkNotNull(cert, "Parameter cert must not be null");
    final JniResult jniResult = crypto.deleteCert(cert.getDercode());
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "deleteCertificate failed: " + Long.toHexString(jniResult.getErrorCode()));
    updateCertificates();
  }

  public void deleteAllCertificate() throws CodeException {
    final JniResult jniResult = crypto.deleteAllCert();
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "deleteAllCertificate failed: " + Integer.toHexString((int) jniResult.getErrorCode()));
    // Rebuilding the cache afterward keeps getCertificates in step with the native store.
    updateCertificates();
  }

  public void changePin(
      final String oldPinCode,
      final String newPinCode,
      final CFCACertificate cert
  ) throws CodeException {
    CFCAUtil.checkNotNull(cert, "Parameter cert must not be null");
    CFCAUtil.checkNotNull(oldPinCode, "Parameter oldPinCode must not be null");
    CFCAUtil.checkNotNull(newPinCode, "Parameter newPinCode must not be null");
    // No cache refresh follows, unlike import and delete.
    final JniResult jniResult = crypto.changePwd(oldPinCode, newPinCode, cert.getDercode());
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "changePin failed: " + Long.toHexString(jniResult.getErrorCode()));
  }

  public byte[] signMessage(
      final String pinCode,
      final byte[] srcData,
      final CFCAPublicConstant.HASH_TYPE hashType,
      final CFCAPublicConstant.SIGN_FORMAT signType,
      final CFCACertificate cert
  ) throws CodeException {
    CFCAUtil.checkNotNull(pinCode, "Parameter pinCode must not be null");
    CFCAUtil.checkNotNull(srcData, "Parameter srcData must not be null");
    CFCAUtil.checkNotNull(hashType, "Parameter hashType must not be null");
    CFCAUtil.checkNotNull(signType, "Parameter signType must not be null");
    CFCAUtil.checkNotNull(cert, "Parameter cert must not be null");

    // Rejected before the native call unless the certificate reports USAGE_SIGN or
    // USAGE_SIGN_AND_ENCRYPT; an encrypt-only or USAGE_NONE certificate fails with
    // PARAMETER_ERROR.
    CFCAUtil.checkArgument(cert.getKeyUsage() == CFCAPublicConstant.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT
        || cert.getKeyUsage() == CFCAPublicConstant.KEY_USAGE.USAGE_SIGN,
        "Certificate key usage can not support sign");
    final JniResult jniResult =
        crypto.signMsg(pinCode, srcData, hashType.code(), signType.code(), cert.getDercode());
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "signMessage failed: " + Integer.toHexString((int) jniResult.getErrorCode()));
    // Returns the raw signature bytes, not Base64, in the encoding chosen by signType.
    return jniResult.getByteResult();
  }

  /**
   * Same checks and flow as signMessage, but hashData goes to native signHashData instead of
   * signMsg, with hashType.code() passed alongside it.
   */
  public byte[] signHashData(
      final String pinCode,
      final byte[] hashData,
      final CFCAPublicConstant.HASH_TYPE hashType,
      final CFCAPublicConstant.SIGN_FORMAT signType,
      final CFCACertificate cert
  ) throws CodeException {
    CFCAUtil.checkNotNull(pinCode, "Parameter pinCode must not be null");
    CFCAUtil.checkNotNull(hashData, "Parameter srcData must not be null");
    CFCAUtil.checkNotNull(hashType, "Parameter hashType must not be null");
    CFCAUtil.checkNotNull(signType, "Parameter signType must not be null");
    CFCAUtil.checkNotNull(cert, "Parameter cert must not be null");

    CFCAUtil.checkArgument(cert.getKeyUsage() == CFCAPublicConstant.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT
            || cert.getKeyUsage() == CFCAPublicConstant.KEY_USAGE.USAGE_SIGN,
        "Certificate key usage can not support sign");
    final JniResult jniResult =
        crypto.signHashData(pinCode, hashData, hashType.code(), signType.code(), cert.getDercode());
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "signMessage failed: " + Integer.toHexString((int) jniResult.getErrorCode()));
    return jniResult.getByteResult();
  }

  private void updateCertificates() throws CodeException {
    // The native call and the result check happen outside the lock; if either fails, the exception
    // leaves the old list intact.
    final JniResult jniResult = crypto.getAllCert();
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "getAllCert failed: " + Long.toHexString(jniResult.getErrorCode()));

    // Clearing and refilling under one lock means readers in getCertificates see either the old
    // list or the complete new one, never a partial list.
    synchronized (this) {
      mCFCACertificates.clear();

      for (final byte[] derCertificate : jniResult.getListByte()) {
        // Each DER entry from getListByte becomes one certificate object, in the order native code
        // returns them.
        mCFCACertificates.add(new CFCACertificateImpl(derCertificate));
      }
    }
  }

  /**
   * The recipient certificate arrives as Base64 text and is decoded before the native call; the
   * envelope comes back as single-line Base64 with NO_WRAP.
   */
  public String envelopeEncryptMessage(
      final byte[] plaintext,
      final String certificate,
      final CFCAPublicConstant.SYMMETRIC_ALGORITHM alg
  ) throws CodeException {
    CFCAUtil.checkNotNull(plaintext, "Parameter plaintext must not be null");
    CFCAUtil.checkNotNull(certificate, "Parameter certificate must not be null");
    CFCAUtil.checkNotNull(alg, "Parameter alg must not be null");
    final JniResult jniResult = crypto.envelopeEncryption(plaintext, alg.code(),
        CFCAUtil.base64Decode(certificate, Base64.NO_WRAP));
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "envelopeEncryptMessage failed: " + Long.toHexString(jniResult.getErrorCode()));
    return Base64.encodeToString(jniResult.getByteResult(), Base64.NO_WRAP);
  }

  /**
   * Both ciphertext and certificate are Base64-decoded first; the decrypted bytes are returned
   * Base64-encoded, so callers must decode them to get the plaintext.
   */
  public String envelopeDecryptMessage(
      final String pin,
      final String ciphertext,
      final String certificate
  ) throws CodeException {
    CFCAUtil.checkNotNull(pin, "Parameter pin must not be null");
    CFCAUtil.checkNotNull(certificate, "Parameter certificate must not be null");
    CFCAUtil.checkNotNull(ciphertext, "Parameter ciphertext must not be null");
    final JniResult jniResult =
        crypto.envelopeDecryption(
            pin,
            CFCAUtil.base64Decode(ciphertext, Base64.NO_WRAP),
            CFCAUtil.base64Decode(certificate, Base64.NO_WRAP)
        );
    CFCAUtil.checkResultCode((int) jniResult.getErrorCode(),
        "envelopeDecryptMessage failed: " + Long.toHexString(jniResult.getErrorCode()));
    return Base64.encodeToString(jniResult.getByteResult(), Base64.NO_WRAP);
  }

  /**
   * Unlike the other operations, this throws no CodeException: any nonzero native error code
   * simply yields false.
   */
  public boolean verifySignature(final byte[] dataToSign,
                                 final String signature, CFCAPublicConstant.HASH_TYPE hashType) {
    JniResult jniResult = crypto.verifyServerSignature(dataToSign, signature, hashType.code());
    return jniResult.getErrorCode() == 0L;
  }
}
