/*
 * Binder proxy bound to the telemetry service descriptor that TelemetryServiceClient also reports
 * and queries.
 */
package telemetry.client;

import android.os.IBinder;

import base.BaseBinderProxy;

public final class TelemetryServiceProxy extends BaseBinderProxy {
  public TelemetryServiceProxy(final IBinder iBinder) {
    super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
  }
}
