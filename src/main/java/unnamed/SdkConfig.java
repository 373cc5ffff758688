/*
 * Holds an SDK's name, version, full name, enabled flag and package names, which are set only
 * through the nested Builder. The builder takes name, version and full name up front. Its setters
 * replace the version, the flag or the package array and return the builder for chaining, and
 * build() hands the builder to the private constructor.
 */
package unnamed;

/**
 * Identity of an SDK inside the app (name, version, full name, packages) for its error reports, logs and cloud
 * configuration.
 */
public final class SdkConfig {
    private final String name;
    private final String version;
    private final String fullName;
    private final boolean enabled;
    private final String[] packageNames;

    /**
     * Private, so Builder.build() is the only way to create one; every field is read from the
     * builder at that moment.
     */
    private SdkConfig(Builder b) {
        this.name = b.name;
        this.version = b.version;
        this.fullName = b.fullName;
        this.enabled = b.enabled;
        this.packageNames = b.packageNames;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String[] getPackageNames() {
        return packageNames;
    }

    public static final class Builder {
        private final String name;
        private String version;
        private final String fullName;
        /**
         * True unless setEnabled(false) runs before build().
         */
        private boolean enabled = true;
        /**
         * Stays null unless setPackageNames is called, and getPackageNames then returns null.
         */
        private String[] packageNames;

        public Builder(String name, String version, String fullName) {
            this.name = name;
            this.version = version;
            this.fullName = fullName;
        }

        /**
         * Replaces the version passed to the constructor; name and full name have no setters.
         */
        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setPackageNames(String[] packageNames) {
            this.packageNames = packageNames;
            return this;
        }

        /**
         * Each call returns a new SdkConfig from the builder's current values, so later setter
         * calls don't touch configs already built.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
