// Stand-in for Firebase's DynamicLink: builds the long link from the domain prefix, deep link and Android package.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        /** Sets the deep link the dynamic link opens. */
        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /** Sets the domain prefix, e.g. "https://example.page.link". */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** Builds the long link: prefix + "/?link=" + encoded link + "&apn=" + package. */
        public DynamicLink buildDynamicLink() {
            // Unlike Firebase, where Android parameters are optional, this stub reads them and the
            // link without checks, so leaving either unset throws NullPointerException.
            return new DynamicLink(Uri.parse(domainUriPrefix + "/?link=" + Uri.encode(link.toString())
                    + "&apn=" + androidParameters.packageName));
        }
    }

    public static class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
