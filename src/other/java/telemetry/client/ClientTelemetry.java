/*
 * Client entry point for uploading telemetry records; a shared static ApiSpec ties the API name to
 * TelemetryClientBuilder, and each upload is wrapped in a TaskCall run through the inherited
 * execute.
 */
package telemetry.client;

import android.content.Context;

import api.ApiSpec;
import api.ServiceApi;
import base.Features;
import client.TelemetryOptions;
import client.TelemetryRecord;
import common.ApiFeature;
import internal.TaskCall;
import remote.TelemetryUploadCall;
import tasks.ResultTask;

public final class ClientTelemetry extends ServiceApi<TelemetryOptions> {
  public static final TelemetryClientBuilder clientBuilder;
  public static final ApiSpec<TelemetryOptions> api;

  static {
    final ApiSpec.ClientKey clientKey = new ApiSpec.ClientKey<>();
    clientBuilder = new TelemetryClientBuilder();
    api = new ApiSpec<>("ClientTelemetry.API", clientBuilder, clientKey);
  }

  public final ResultTask<Void> uploadTelemetry(final TelemetryRecord record) {
    final TaskCall.Builder builder = new TaskCall.Builder<>();
    builder.features = new ApiFeature[] {Features.telemetryFeature};
    // The call declares the telemetry feature as required and turns off autoResolve before
    // wrapping the record in a TelemetryUploadCall.
    builder.autoResolve = false;
    builder.call = new TelemetryUploadCall(record);
    return execute(2, builder.build());
  }

  public ClientTelemetry(final Context context) {
    super(context, api, TelemetryOptions.DEFAULT, ServiceApi.Settings.DEFAULT);
  }
}
