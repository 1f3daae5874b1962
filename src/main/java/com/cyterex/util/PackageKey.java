/*
 * Key matching an app by uid or by package name, with any :process suffix dropped, so app.x:push
 * and app.x compare equal.
 */
package com.cyterex.util;

public final class PackageKey {

    int uid;
    String packageName;

    PackageKey(int uid, String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException("packagename can not be null");
        }
        this.uid = uid;
        if (packageName.contains(":")) {
            this.packageName = packageName.split(":")[0];
        } else
        {
            this.packageName = packageName;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || !(o instanceof PackageKey)) {
            return false;
        }
        PackageKey k = (PackageKey) o;
        // a uid of -1 never matches by uid
        return (k.uid == uid && uid != -1)
                || packageName.equals(k.packageName);
    }

    @Override
    public final int hashCode() {
        // Constant because equals can match on uid alone while names differ; every key then shares
        // one hash bucket.
        return 1;
    }

    @Override
    public final String toString() {
        return packageName;
    }
}
