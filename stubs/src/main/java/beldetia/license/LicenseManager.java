// Stand-in for the outside chemistry library (no registry serves it): the licence check, which no licence passes here.
package beldetia.license;

/**
 * Answers licence checks. The stand-in holds no licences, so every check fails.
 */
public final class LicenseManager {

    private LicenseManager() {
    }

    /**
     * Returns whether a feature is licensed.
     * @param feature the feature name
     * @return always false
     */
    public static boolean isLicensed(final String feature) {
        return false;
    }
}
