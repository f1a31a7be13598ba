/*
 * Turns bad input and nonzero native result codes into CodeException, so argument failures and
 * native failures both reach callers as one checked exception carrying a numeric code.
 */
package cfca.mobile.constant;

import android.util.Base64;

import cfca.mobile.exception.CodeException;

public final class CFCAUtil {
  /**
   * Returns the reference unchanged so it can be checked inline; null raises PARAMETER_ERROR with
   * the caller's message.
   */
  public static <T> T checkNotNull(final T reference, final String errorMessage)
      throws CodeException {
    if (reference == null) {
      throw new CodeException(CFCAPublicConstant.PARAMETER_ERROR, errorMessage);
    }
    return reference;
  }

  public static void checkArgument(final boolean expression,
                                   final String errorMessage
  ) throws CodeException {
    if (!expression) {
      throw new CodeException(CFCAPublicConstant.PARAMETER_ERROR, errorMessage);
    }
  }

  /**
   * Android's Base64.decode signals malformed input with IllegalArgumentException; it is rethrown
   * as a checked PARAMETER_ERROR with the cause attached.
   */
  public static byte[] base64Decode(final String str, final int flags) throws CodeException {
    try {
      return Base64.decode(str, flags);
    } catch (IllegalArgumentException e) {
      throw new CodeException(CFCAPublicConstant.PARAMETER_ERROR, "Illegal base64 format", e);
    }
  }

  /**
   * Zero means success and returns normally. Listed codes get a fixed message, while
   * PARAMETER_ERROR and any unlisted code keep the caller's message. For example, 537002018
   * (PASSWORD_ERROR) always yields "Illegal pin", whatever errorMessage says.
   */
  public static void checkResultCode(final int code, final String errorMessage) throws CodeException {
    switch (code) {
      case 0:
        break;
      case CFCAPublicConstant.PARAMETER_ERROR:
        throw new CodeException(code, errorMessage);
      case CFCAPublicConstant.PASSWORD_ERROR:
        throw new CodeException(code, "Illegal pin");
      case CFCAPublicConstant.CERTIFICATE_ERROR:
        throw new CodeException(code, "Illegal certificate format");
      case CFCAPublicConstant.CERTIFICATE_NOT_MATCH_ERROR:
        throw new CodeException(code, "Certificate does not match");
      case CFCAPublicConstant.CERTIFICATE_KEYUSAGE_ERROR:
        throw new CodeException(code, "Certificate KeyUsage can only support sign or encrypt, does not match current operation");
      case CFCAPublicConstant.FILE_REMOVE_ERROR:
        throw new CodeException(code, "file remove failed");
      case CFCAPublicConstant.DEVICE_ID_NOT_MATCH_ERROR:
        throw new CodeException(code, "Device and file don't match");
      default:
        throw new CodeException(code, errorMessage);
    }
  }
}
