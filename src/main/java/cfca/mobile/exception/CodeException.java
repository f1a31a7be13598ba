package cfca.mobile.exception;

/**
 * An SCAP failure with its error code (one of the CFCAPublicConstant codes).
 */
public class CodeException extends Exception {
  private static final long serialVersionUID = 2815429076392044471L;
  private final int code;

  public CodeException(final int code, final String message) {
    super(message);
    this.code = code;
  }

  public CodeException(final int code, final String message, final Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
