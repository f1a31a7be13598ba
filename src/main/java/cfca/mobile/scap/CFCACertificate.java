package cfca.mobile.scap;

import cfca.mobile.constant.CFCAPublicConstant;

/**
 * A certificate held by SCAP.
 */
public interface CFCACertificate {
  byte[] getDercode();

  CFCAPublicConstant.KEY_USAGE getKeyUsage();
}
