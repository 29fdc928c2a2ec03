/*
 * Immutable description of one app release: version name and code, two URLs, an optional size and
 * an optional SHA-256 string. UpdateCheckTask compares versionCode with the installed code.
 * DownloadTask passes the whole object to UpdateManager.downloadApk, and DownloadErrorTask passes
 * it to the retry button.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class AppReleaseInfo {
    public final String versionName;
    /**
     * UpdateCheckTask offers this release only when this value is strictly greater than the
     * installed version code.
     */
    public final int versionCode;
    public final String originUrl;
    public final String downloadUrl;
    /**
     * sizeBytes and sha256 are the only fields that hashCode treats as nullable.
     */
    public final Long sizeBytes;
    public final String sha256;

    public AppReleaseInfo(String versionName, int versionCode, String originUrl, String downloadUrl, Long sizeBytes, String sha256) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.originUrl = originUrl;
        this.downloadUrl = downloadUrl;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppReleaseInfo)) {
            return false;
        }
        AppReleaseInfo appReleaseInfo = (AppReleaseInfo) obj;
        return Intrinsics.areEqual(this.versionName, appReleaseInfo.versionName) && this.versionCode == appReleaseInfo.versionCode && Intrinsics.areEqual(this.originUrl, appReleaseInfo.originUrl) && Intrinsics.areEqual(this.downloadUrl, appReleaseInfo.downloadUrl) && Intrinsics.areEqual(this.sizeBytes, appReleaseInfo.sizeBytes) && Intrinsics.areEqual(this.sha256, appReleaseInfo.sha256);
    }

    public final int hashCode() {
        // hashCode calls methods directly on versionName, originUrl and downloadUrl, so hashing
        // requires all three to be non-null; equals tolerates nulls.
        int hashCode = ((((((this.versionName.hashCode() * 31) + this.versionCode) * 31) + this.originUrl.hashCode()) * 31) + this.downloadUrl.hashCode()) * 31;
        Long sizeBytes = this.sizeBytes;
        int hashCode2 = (hashCode + (sizeBytes == null ? 0 : sizeBytes.hashCode())) * 31;
        String sha256 = this.sha256;
        return hashCode2 + (sha256 != null ? sha256.hashCode() : 0);
    }

    public final String toString() {
        return "AppReleaseInfo(versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", originUrl=" + this.originUrl + ", downloadUrl=" + this.downloadUrl + ", sizeBytes=" + this.sizeBytes + ", sha256=" + this.sha256 + ")";
    }
}
