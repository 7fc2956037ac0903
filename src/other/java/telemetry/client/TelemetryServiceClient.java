/*
 * Bound-service client for the telemetry service: it names the service descriptor and start
 * action, adds the options' api string to connection extras, and turns the service binder into a
 * TelemetryServiceProxy.
 */
package telemetry.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.Objects;

import base.Features;
import client.BoundServiceClient;
import client.ClientConfig;
import client.TelemetryOptions;
import common.ApiFeature;
import internal.ConnectionCallback;
import internal.ConnectionFailureListener;

public final class TelemetryServiceClient extends BoundServiceClient {
  public final TelemetryOptions options;

  @Override
  public final IInterface createServiceInterface(final IBinder iBinder) {
    TelemetryServiceProxy proxy;
    // With no binder there is nothing to wrap, so null is returned.
    if (iBinder == null) {
      proxy = null;
    } else {
      // queryLocalInterface yields an object only when the binder lives in this process and is
      // attached with this descriptor; an existing proxy is reused, otherwise a new one wraps the
      // binder.
      final IInterface queryLocalInterface =
          iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
      if (queryLocalInterface instanceof TelemetryServiceProxy) {
        proxy = (TelemetryServiceProxy) queryLocalInterface;
      } else {
        proxy = new TelemetryServiceProxy(iBinder);
      }
    }
    return proxy;
  }

  @Override
  public final Bundle buildExtraArgs() {
    Bundle bundle;
    final TelemetryOptions telemetryOptions = options;
    // Options are required by the time extras are built, so a client made with null options fails
    // here with NullPointerException.
    Objects.requireNonNull(telemetryOptions);
    bundle = new Bundle();
    final String api = telemetryOptions.api;
    // The api key is omitted, not stored as null, when the options carry no api.
    if (api != null) {
      bundle.putString("api", api);
    }
    return bundle;
  }

  public TelemetryServiceClient(
      final Context context,
      final Looper looper,
      final ClientConfig clientSettings,
      final TelemetryOptions options,
      final ConnectionCallback connectionCallbacks,
      final ConnectionFailureListener connectionFailedListener) {
    super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
    this.options = options;
  }

  @Override
  public final int getMinApkVersion() {
    return 203400000;
  }

  @Override
  public final ApiFeature[] getRequiredFeatures() {
    return Features.telemetryFeatures;
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final String getServiceDescriptor() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public final String getStartServiceAction() {
    return "com.google.android.gms.common.telemetry.service.START";
  }
}
