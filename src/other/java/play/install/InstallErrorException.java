/*
 * Exception for a non-zero install error code, whose message joins the code with a description and
 * reference anchor looked up in InstallErrorCodes.
 */
package play.install;

import core.CoreException;
import model.InstallErrorCodes;

public final class InstallErrorException extends CoreException {
  public InstallErrorException(final int errorCode) {
    super(formatMessage(errorCode));
    // The message is formatted before this check, so errorCode 0 still builds a message and then
    // fails with IllegalArgumentException instead of producing this exception.
    if (errorCode != 0) {
      return;
    }
    throw new IllegalArgumentException("errorCode should not be 0.");
  }

  private static String formatMessage(final int errorCode) {
    final String referenceUrl;
    String error_URL;
    // Both maps must hold the code; a code missing from either, say 42, leaves an empty suffix and
    // gives "Install Error(42): ".
    if (InstallErrorCodes.descriptions.containsKey(errorCode)
        && InstallErrorCodes.anchors.containsKey(errorCode)) {
      final String description = (String) InstallErrorCodes.descriptions.get(errorCode);
      final String anchor = (String) InstallErrorCodes.anchors.get(errorCode);
      referenceUrl = " (https://developer.android.com/reference/com/google/android/play/core/install/model/InstallErrorCode#";
      final int length = String.valueOf(description).length();
      final int length2 = String.valueOf(anchor).length();
      error_URL =
          new StringBuilder(length + 103 + length2).append(description).append(referenceUrl).
              append(anchor).append(")").
              toString();
    } else {
      error_URL = "";
    }
    final Object[] arr = new Object[2];
    arr[0] = errorCode;
    arr[1] = error_URL;
    return String.format("Install Error(%d): %s", arr);
  }
}
