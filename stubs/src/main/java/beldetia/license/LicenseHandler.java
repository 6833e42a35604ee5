// Stand-in for the outside chemistry library (no registry serves it): keeps the software information for licensing.
package beldetia.license;

/**
 * Keeps the software information it is told; it grants nothing.
 */
public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private String vendor;
    private String product;

    private LicenseHandler() {
    }

    /**
     * Returns the shared instance.
     * @return the handler
     */
    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whether the software information was set.
     * @return true after {@code setSoftwareInformation}
     */
    public synchronized boolean isSoftwareInformationSet() {
        return vendor != null && product != null;
    }

    /**
     * Sets the software information.
     * @param vendor the vendor name
     * @param product the product name
     */
    public synchronized void setSoftwareInformation(final String vendor, final String product) {
        this.vendor = vendor;
        this.product = product;
    }

    /**
     * Sets the licence environment name; the stand-in keeps nothing of it.
     * @param environment the environment name
     */
    public synchronized void setGlobalLicenseEnvironment(final String environment) {
    }
}
