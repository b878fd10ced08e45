// Stand-in for the Kingdee platform type kd.bos.license.api.LicenseCheckResult: the answer of a licence check.
package kd.bos.license.api;

public class LicenseCheckResult {

    private boolean hasLicense;
    private String cancelFormShowParameter;

    public boolean getHasLicense() {
        return hasLicense;
    }

    public void setHasLicense(boolean hasLicense) {
        this.hasLicense = hasLicense;
    }

    public String getCancelFormShowParameter() {
        return cancelFormShowParameter;
    }

    public void setCancelFormShowParameter(String cancelFormShowParameter) {
        this.cancelFormShowParameter = cancelFormShowParameter;
    }

    @Override
    public String toString() {
        return "LicenseCheckResult{hasLicense=" + hasLicense + ", cancelFormShowParameter=" + cancelFormShowParameter + "}";
    }
}
