/*
 * Immutable value holder for an install state: status, download progress, error code and package
 * name are fixed in the constructor and exposed through the InstallState accessors, with
 * value-based equals, hashCode and toString.
 */
package play.install;

import com.google.android.play.core.install.InstallState;

import java.util.Objects;

public final class InstallStateImpl extends InstallState {
  public final int installStatus;
  public final long bytesDownloaded;
  public final long totalBytesToDownload;
  public final int installErrorCode;
  public final String packageName;

  @Override
  public final boolean equals(final Object object) {
    if (object == this) {
      return true;
    }
    // Any InstallState, not just this class, can compare equal, because fields are matched through
    // the other object's accessors.
    if (!(object instanceof InstallState)) {
      return false;
    }
    final InstallState installState = (InstallState) object;
    return installStatus == installState.installStatus()
        && bytesDownloaded == installState.bytesDownloaded()
        && totalBytesToDownload == installState.totalBytesToDownload()
        && installErrorCode == installState.installErrorCode()
        && packageName.equals(installState.packageName());
  }

  public InstallStateImpl(
      final int installStatus,
      final long bytesDownloaded,
      final long totalBytesToDownload,
      final int installErrorCode,
      final String packageName) {
    this.installStatus = installStatus;
    this.bytesDownloaded = bytesDownloaded;
    this.totalBytesToDownload = totalBytesToDownload;
    this.installErrorCode = installErrorCode;
    // Rejecting a null packageName here is what lets equals, hashCode and toString dereference it
    // without checks.
    Objects.requireNonNull(packageName, "Null packageName");
    this.packageName = packageName;
  }

  @Override
  public final long bytesDownloaded() {
    return bytesDownloaded;
  }

  @Override
  public final int installErrorCode() {
    return installErrorCode;
  }

  @Override
  public final int installStatus() {
    return installStatus;
  }

  @Override
  public final String packageName() {
    return packageName;
  }

  @Override
  public final long totalBytesToDownload() {
    return totalBytesToDownload;
  }

  @Override
  public final int hashCode() {
    final int installStatus = this.installStatus;
    final long bytesDownloaded = this.bytesDownloaded;
    final long totalBytesToDownload = this.totalBytesToDownload;
    // Each field is folded in with multiplier 1000003; a long is reduced to an int by XORing its
    // high and low halves, so bytesDownloaded 0x100000001 contributes 0x100000000, which casts to
    // 0.
    return ((((installStatus ^ 1000003) * 1000003 ^ (int) (bytesDownloaded ^ bytesDownloaded >>> 32)) * 1000003
            ^ (int) (totalBytesToDownload >>> 32 ^ totalBytesToDownload)) * 1000003 ^ installErrorCode)
        * 1000003 ^ packageName.hashCode();
  }

  @Override
  public final String toString() {
    // The 164 only presizes the builder; longer output just makes it grow.
    return new StringBuilder(packageName.length() + 164).append(
        "InstallState{installStatus="
            + installStatus
            + ", bytesDownloaded=")
        .append(bytesDownloaded)
        .append(", totalBytesToDownload=")
        .append(totalBytesToDownload)
        .append(", installErrorCode=")
        .append(installErrorCode)
        .append(", packageName=")
        .append(packageName)
        .append("}").
        toString();
  }
}
