/*
 * Wraps a DER-encoded certificate. The constructor keeps the raw bytes, stores their Base64 text
 * and hands the bytes to the native parseCertificate, failing with a RuntimeException on any
 * nonzero result. The remaining fields are exposed through getters. The private setters have no
 * Java caller in this class, so those fields stay at their defaults unless parseCertificate sets
 * them. Type and key-usage integers are mapped to CFCAPublicConstant enums, and unknown codes fall
 * to the last choice.
 */
package cfca.mobile.scap.impl;

import android.util.Base64;
import android.util.Log;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.scap.CFCACertificate;

import java.io.Serializable;
import java.util.Date;

public class CFCACertificateImpl implements CFCACertificate, Serializable {
    private static final long serialVersionUID = 6309889756842190700L;
    private String certEncode;
    private String serialNumber;
    private String issuerDN;
    private Date notBefore;
    private Date notAfter;
    private String subjectDN;
    private String subjectCN;
    /**
     * Held by reference: setDerCode stores, and getDercode returns, the caller's array itself, so
     * changes to it show through.
     */
    private byte[] derCode;
    private int certType;
    private CFCAPublicConstant.CERT_TYPE cert;
    private CFCAPublicConstant.KEY_USAGE usage;
    private static final String TAG = CFCACertificateImpl.class.getSimpleName();

    private void setCertEncode(String certEncode) {
        this.certEncode = certEncode;
    }

    private void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    private void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    /**
     * Takes seconds since the epoch and scales them to milliseconds; for example, 1,700 becomes a
     * Date at 1,700,000 ms.
     */
    private void setNotBefore(long notBefore) {
        this.notBefore = new Date(1000L * notBefore);
    }

    private void setNotAfter(long notAfter) {
        this.notAfter = new Date(1000L * notAfter);
    }

    private void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    private void setSubjectCN(String subjectCN) {
        this.subjectCN = subjectCN;
    }

    private void setDerCode(byte[] derCode) {
        this.derCode = derCode;
    }

    /**
     * Keeps the raw code as well as the enum, so getCertType still reports a code that
     * convertToCert mapped to CERT_SM2 by default.
     */
    private void setCertType(int certType) {
        this.certType = certType;
        this.cert = this.convertToCert(certType);
    }

    /**
     * Only the enum is kept; the raw usage code is discarded.
     */
    private void setKeyUsage(int usage) {
        this.usage = this.convertToUage(usage);
    }

    public String getCertEncode() {
        return this.certEncode;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getIssuerDN() {
        return this.issuerDN;
    }

    public Date getNotBefore() {
        return this.notBefore;
    }

    public Date getNotAfter() {
        return this.notAfter;
    }

    public String getSubjectDN() {
        return this.subjectDN;
    }

    public String getSubjectCN() {
        return this.subjectCN;
    }

    public byte[] getDercode() {
        return this.derCode;
    }

    public int getCertType() {
        return this.certType;
    }

    public CFCAPublicConstant.CERT_TYPE getCert() {
        return this.cert;
    }

    public CFCAPublicConstant.KEY_USAGE getKeyUsage() {
        return this.usage;
    }

    public CFCACertificateImpl(byte[] derCode) {
        this.setDerCode(derCode);
        // Flag 2 is Base64.NO_WRAP, so the text has no line breaks.
        String certEncode = Base64.encodeToString(derCode, 2);
        this.setCertEncode(certEncode);
        int result = this.parseCertificate(derCode);
        // Any nonzero parse result aborts construction, so a constructed object has always parsed
        // successfully.
        if (result != 0) {
            Log.e(TAG, "derCode error");
            throw new RuntimeException("Parse certificate failed");
        }
    }

    private CFCAPublicConstant.CERT_TYPE convertToCert(int certType) {
        return certType == CFCAPublicConstant.CERT_TYPE.CERT_RSA1024.code() ? CFCAPublicConstant.CERT_TYPE.CERT_RSA1024 : (certType == CFCAPublicConstant.CERT_TYPE.CERT_RSA2048.code() ? CFCAPublicConstant.CERT_TYPE.CERT_RSA2048 : CFCAPublicConstant.CERT_TYPE.CERT_SM2);
    }

    private CFCAPublicConstant.KEY_USAGE convertToUage(int code) {
        // Codes matching none of the first three constants become USAGE_SIGN_AND_ENCRYPT.
        return code == CFCAPublicConstant.KEY_USAGE.USAGE_NONE.code() ? CFCAPublicConstant.KEY_USAGE.USAGE_NONE : (code == CFCAPublicConstant.KEY_USAGE.USAGE_SIGN.code() ? CFCAPublicConstant.KEY_USAGE.USAGE_SIGN : (code == CFCAPublicConstant.KEY_USAGE.USAGE_ENCRYPT.code() ? CFCAPublicConstant.KEY_USAGE.USAGE_ENCRYPT : CFCAPublicConstant.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT));
    }

    private native int parseCertificate(byte[] derCode);
}
