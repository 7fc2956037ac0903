/*
 * Factory that the ClientTelemetry ApiSpec uses to create the connection client, passing every
 * argument straight through to a new TelemetryServiceClient.
 */
package telemetry.client;

import android.content.Context;
import android.os.Looper;

import api.ApiSpec;
import client.ClientConfig;
import client.TelemetryOptions;
import internal.ConnectionCallback;
import internal.ConnectionFailureListener;

public final class TelemetryClientBuilder extends ApiSpec.ClientBuilder {
  @Override
  public final ApiSpec.Client buildClient(
      final Context context,
      final Looper looper,
      final ClientConfig clientSettings,
      final Object options,
      final ConnectionCallback connectionCallbacks,
      final ConnectionFailureListener connectionFailedListener) {
    // The untyped options must be TelemetryOptions or null; any other type throws
    // ClassCastException here.
    final TelemetryOptions telemetryOptions = (TelemetryOptions) options;
    return new TelemetryServiceClient(
        context, looper, clientSettings, telemetryOptions, connectionCallbacks, connectionFailedListener);
  }
}
