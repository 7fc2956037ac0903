/*
 * Fetches a JSON update list named by the task's first argument on a background thread and passes
 * the parsed UpdateResult to a listener on the main thread. The response body is cached in a file
 * under the app's files directory, paired with the server's Last-Modified time in default shared
 * preferences. A later run whose header date matches the stored one reads the cached file instead
 * of the body. Parsing goes through Gson with adapters that turn JSON null into an empty string or
 * zero. I/O and JSON parse errors end as UpdateResult.ERROR_RESULT instead of an exception.
 */
package net.fenvaro.android.xmlparser.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

@Keep
public final class UpdateAsyncTask extends AsyncTask<String, Integer, UpdateResult> {
    /**
     * Held weakly so a pending task does not keep the listener alive; if it has been collected,
     * the result is dropped.
     */
    public WeakReference<UpdateListener> mOnUpdateListenerRef;
    public SharedPreferences mPreferences;
    public File mUpdateListFile;

    public UpdateAsyncTask(Context context, UpdateListener listener){
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mOnUpdateListenerRef = new WeakReference<>(listener);

        File updPath = new File(context.getFilesDir(), "update");
        if(!updPath.exists()) updPath.mkdir();
        mUpdateListFile = new File(updPath, "updateList");
    }

    @Override
    public UpdateResult doInBackground(String... strings) {
        // Needs at least one argument, since strings[0] with none throws an uncaught
        // ArrayIndexOutOfBoundsException. The base comes from the update.base.url system property,
        // so an argument of app requests base + app.json.
        String urlString = System.getProperty("update.base.url", "https://updates.example/updatelist/")+strings[0]+".json";
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;

        try {
            url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.addRequestProperty("Content-Type", "application/json; utf-8");
            httpURLConnection.addRequestProperty("Cache-Control","max-stale=0");
            httpURLConnection.addRequestProperty("Accept", "application/json");
            httpURLConnection.setDoInput(true);

            // With nothing stored, the default is the current time, which a server date is
            // unlikely to equal, so the first run downloads.
            long lastModified = mPreferences.getLong("update_list_last_modified",System.currentTimeMillis());
            // This call opens the connection, and it falls back to lastModified when the header is
            // missing, so a missing header with an existing file counts as unchanged. Example:
            // stored 1000 and header 1000 reuse the file, while header 2000 downloads.
            long newLastModified = httpURLConnection.getHeaderFieldDate("last-modified", lastModified);
            // Reuse the cached list when the server copy has not changed
            if(mUpdateListFile.exists() && lastModified == newLastModified){
                // The adapters apply to String and boxed Integer only, and primitive int fields
                // keep Gson's default handling. The cache branch never falls back to the network:
                // an empty cached file makes Gson return null, which becomes ERROR_RESULT.
                Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapter(String.class, new StringTypeAdapter()).registerTypeAdapter(Integer.class, new IntegerTypeAdapter()).create();
                Type type = new TypeToken<UpdateResult>() {}.getType();
                UpdateResult updateResult = readUpdateList(gson, type);

                if(updateResult != null){
                    httpURLConnection.disconnect();
                    return updateResult;
                }
                httpURLConnection.disconnect();
                return UpdateResult.ERROR_RESULT;
            }

            // Any status other than 200, including 304, ends with ERROR_RESULT and leaves the
            // cache untouched.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                if(inputStream != null){
                    inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String line; UpdateResult updateResult; StringBuilder sb = new StringBuilder();
                    // readLine drops line breaks, which JSON does not need between tokens.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    // An empty body is rejected before anything is saved, so the cached file and
                    // timestamp stay as they were.
                    if(TextUtils.isEmpty(sb.toString())){
                        httpURLConnection.disconnect();
                        return UpdateResult.ERROR_RESULT;
                    }
                    boolean success = saveJsonToFile(sb.toString(), newLastModified);
                    Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapter(String.class, new StringTypeAdapter()).registerTypeAdapter(Integer.class, new IntegerTypeAdapter()).create();
                    Type type = new TypeToken<UpdateResult>() {}.getType();
                    // After a successful save the list is parsed back from the file just written.
                    // If saving failed, the in-memory body is parsed instead, so the download is
                    // still used.
                    updateResult = success ? readUpdateList(gson, type) : gson.fromJson(sb.toString(), type);
                    if(updateResult != null){
                        httpURLConnection.disconnect();
                        return updateResult;
                    }
                    httpURLConnection.disconnect();
                    return UpdateResult.ERROR_RESULT;
                }
            }
            httpURLConnection.disconnect();
            return UpdateResult.ERROR_RESULT;
        } catch (IOException | JsonParseException e) {
            // Only IOException and JsonParseException reach here. A malformed body raises
            // JsonParseException and ends as ERROR_RESULT.
            if(httpURLConnection != null) httpURLConnection.disconnect();
            e.printStackTrace();

            return UpdateResult.ERROR_RESULT;
        }
    }

    @Override
    public void onPostExecute(UpdateResult result) {
        super.onPostExecute(result);

        // Runs on the main thread after doInBackground returns, so the listener may touch views.
        if(mOnUpdateListenerRef != null && mOnUpdateListenerRef.get() != null){
            mOnUpdateListenerRef.get().onUpdateResult(result);
        }
    }

    /**
     * The reader is closed by try-with-resources, and an IOException propagates to the catch in
     * doInBackground.
     */
    private UpdateResult readUpdateList(Gson gson, Type type) throws IOException {
        try (FileReader fileReader = new FileReader(mUpdateListFile)) {
            return gson.fromJson(fileReader, type);
        }
    }

    private boolean saveJsonToFile(String jsonStr, long lastModified){
        try {
            FileWriter fileWriter = new FileWriter(mUpdateListFile);
            fileWriter.write(jsonStr);
            fileWriter.close();
            // The timestamp is stored only after the file is fully written and closed, keeping
            // file and date paired. apply writes the preference asynchronously.
            mPreferences.edit().putLong("update_list_last_modified",lastModified).apply();
            return true;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    public interface UpdateListener {
        void onUpdateResult(UpdateResult updateResult);
    }

    /**
     * Reads JSON null as an empty string, so String fields are not null after parsing, and
     * nextString returns numbers as their text. Exceptions inside read are logged and also yield
     * an empty string.
     */
    public static class StringTypeAdapter extends TypeAdapter {
        @Override
        public Object read(JsonReader reader) throws IOException {
            String res = "";
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else {
                    res = reader.nextString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void write(JsonWriter writer, Object value) throws IOException {
            String text = (String) value;
            try {
                if (text == null) {
                    writer.nullValue();
                } else {
                    writer.value(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class IntegerTypeAdapter extends TypeAdapter {
        @Override
        public Object read(JsonReader reader) throws IOException {
            Integer res = 0;
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return res;
                }
                // nextString accepts both JSON numbers and strings, so 12 and "12" both give 12.
                // Values such as 1.5, abc or 3000000000 throw NumberFormatException and give 0.
                res = Integer.parseInt(reader.nextString());
            } catch (NumberFormatException e) {
                res = 0;
            }
            return res;
        }

        @Override
        public void write(JsonWriter writer, Object value) throws IOException {
            // Writes the number as a JSON string, so 5 is serialized as "5".
            writer.value(String.valueOf(value));
        }
    }
}
