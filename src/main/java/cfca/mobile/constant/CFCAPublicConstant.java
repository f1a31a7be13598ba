/*
 * Holds the numeric error codes that native results are compared against in
 * CFCAUtil.checkResultCode, plus enums whose code() values are passed as plain ints to the native
 * crypto calls. The class cannot be instantiated, and every member is a static constant or an
 * enum.
 */
package cfca.mobile.constant;

public final class CFCAPublicConstant {
  private CFCAPublicConstant() {
    // no instance
  }
  /**
   * Error codes are compared by exact value: CFCAUtil.checkResultCode gives some of them a fixed
   * message, and any code it does not list falls through to the caller's message.
   */
  public static final int MALLOC_ERROR = 537001985;

  public static final int FILE_OPEN_ERROR = 537001986;

  public static final int FILE_WRITE_ERROR = 537001987;

  public static final int FILE_READ_ERROR = 537001988;

  public static final int SYSTEM_CALL_ERROR = 537001989;

  public static final int FILE_REMOVE_ERROR = 537001990;

  public static final int SMKERNEL_SHA1_ERROR = 537002001;

  public static final int SMKERNEL_SHA256_ERROR = 537002002;

  public static final int SMKERNEL_SIGN_PKCS1_ERROR = 537002003;

  public static final int SMKERNEL_SIGN_ENCODE_PKCS7_ERROR = 537002004;

  public static final int SMKERNEL_ENVELOPE_ENCRYPT_ERROR = 537002005;

  public static final int SMKERNEL_ENVELOPE_DECRYPT_ERROR = 537002006;

  public static final int SMKERNEL_GENERATEKEYPAIR_ERROR = 537002007;

  public static final int SMKERNEL_GENERATEP10_ERROR = 537002008;

  /**
   * CFCAUtil also uses this code for null arguments, failed argument checks and malformed Base64
   * input, so Java-side and native parameter failures share it.
   */
  public static final int PARAMETER_ERROR = 537002017;

  public static final int PASSWORD_ERROR = 537002018;

  public static final int CERTIFICATE_ERROR = 537002019;

  public static final int CERTIFICATE_NOT_MATCH_ERROR = 537002020;

  public static final int INNER_ERROR = 537002021;

  public static final int CERTIFICATE_KEYUSAGE_ERROR = 537002022;

  public static final int DEVICE_IDENT_CALLBACK_NULL_ERROR = 537002023;

  public static final int DEVICE_IDENT_CALLBACK_INVALID_ERROR = 537002024;

  public static final int DEVICE_ID_NOT_MATCH_ERROR = 537002025;

  public static final int SIGNATURE_VERIFY_ERROR = 537002026;

  public static final int HAS_NOT_VERIFY_SERVER_SIGNATURE = 537002027;

  /**
   * Key algorithm selector; code() is passed to createP10Request as keyType and to the native
   * signature check as certType.
   */
  public enum CERT_TYPE {
    CERT_RSA1024(0),
    CERT_RSA2048(1),
    CERT_SM2(2);

    private final int code;

    CERT_TYPE(final int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }

  /**
   * Single or dual certificate setup; SCAP.generateCertReq defaults to SINGLE_CERT and passes
   * code() as keyNum.
   */
  public enum CERT_SYS {
    SINGLE_CERT(1),
    DUAL_CERT(2);

    private final int code;

    CERT_SYS(final int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }

  /**
   * Signature encoding; code() goes to signMsg, signHashData and the native verifier as
   * signFormat.
   */
  public enum SIGN_FORMAT {
    SIGN_PKCS1(0),
    SIGN_PKCS7_A(1),
    SIGN_PKCS7_D(2);

    private final int code;

    SIGN_FORMAT(final int code) {
      this.code = code;
    }


    public int code() {
      return code;
    }
  }

  /**
   * Key usage of a certificate; SCAP only allows signing when a certificate reports USAGE_SIGN or
   * USAGE_SIGN_AND_ENCRYPT.
   */
  public enum KEY_USAGE {
    USAGE_NONE(0),
    USAGE_SIGN(1),
    USAGE_ENCRYPT(2),
    USAGE_SIGN_AND_ENCRYPT(3);
    private final int code;

    KEY_USAGE(final int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }

  /**
   * Hash selector; Verification rejects anything but SHA1 or SHA256 for RSA certificates in PKCS#1
   * checks.
   */
  public enum HASH_TYPE {
    HASH_SHA1(0),
    HASH_SHA256(1),
    HASH_SM3(2);

    private final int code;

    HASH_TYPE(final int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }

  /**
   * Symmetric cipher code passed as algID to envelopeEncryption.
   */
  public enum SYMMETRIC_ALGORITHM {
    ALG_DES3CBC(0),
    ALG_RC4(1);
    private final int code;

    SYMMETRIC_ALGORITHM(final int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }

  public static final String SUBJECT = "CN=CFCA@Mobile@Android@1.0,OU=Customers,O=CFCA,C=CN";
}
