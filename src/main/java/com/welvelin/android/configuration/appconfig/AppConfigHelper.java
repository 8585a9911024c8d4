/*
 * Turns a config backend response into an AppConfigResult that carries a reason, the server's
 * header message and a parameter map. A 200 response with a body is parsed into a map of parameter
 * maps, which is saved under a fixed file name and returned. Every other outcome returns the last
 * saved map through loadParameters instead. getResponseCode reports a response served from cache
 * as 304, so that case reads as "no update".
 */
package com.welvelin.android.configuration.appconfig;

import android.content.Context;

import com.welvelin.android.configuration.base.AppConfigurationReason;
import com.welvelin.android.utility.FileUtils;
import com.welvelin.android.utility.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;

class AppConfigHelper {

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static AppConfigHelper configHelper;

    private static final String PARAMETER_FILE_NAME = "appconfigparameters";

    private static final String HEADER_APP_CONFIG_MESSAGE = "appconfig-message";

    private AppConfigHelper() {
    }

    static AppConfigHelper getInstance() {
        if (configHelper == null) {
            configHelper = new AppConfigHelper();

        }
        return configHelper;
    }

    /**
     * Parse and save failures are thrown to the caller rather than turned into an ERROR result.
     */
    AppConfigResult parseAppConfigResponse(Context context, Response response) throws IOException, JSONException {
        int responseCode = getResponseCode(response);
        String message = response.header(HEADER_APP_CONFIG_MESSAGE);
        if (message != null) {
            message = response.header(HEADER_APP_CONFIG_MESSAGE);
        }
        switch (responseCode) {
            case HttpURLConnection.HTTP_NO_CONTENT:
                return new AppConfigResult(AppConfigurationReason.NO_CONTENT, message, loadParameters(context));
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                return new AppConfigResult(AppConfigurationReason.NO_UPDATE, message, loadParameters(context));
            case HttpURLConnection.HTTP_OK:
                InputStream inputStream = null;
                if (response.body() != null) {
                    inputStream = response.body().byteStream();
                }
                // When the body or its stream is missing, the result is ERROR with the saved
                // parameters.
                if (inputStream != null) {
                    String json = IOUtils.convertInputStreamToString(inputStream);
                    Map<String, Map<String, Object>> parameters = AppConfigJsonHelper.getInstance().parseJson(json);

                    // The map is saved before the result is returned, so later non-update
                    // responses load these parameters. If parsing throws, nothing is saved.
                    FileUtils.saveObjectToFile(context, PARAMETER_FILE_NAME, parameters);
                    return new AppConfigResult(AppConfigurationReason.UPDATE, message, parameters);
                } else {
                    return new AppConfigResult(AppConfigurationReason.ERROR, "Unknown problem. Response code: " + responseCode + ", message: " + response.message(), loadParameters(context));
                }
            // For 400 and 404, the header message becomes the error text. Other codes get a text
            // built from the code and the status message.
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                return new AppConfigResult(AppConfigurationReason.ERROR, message, loadParameters(context));
            default:
                return new AppConfigResult(AppConfigurationReason.ERROR, "Unknown response code. Response code: " + responseCode + ", message: " + response.message(), loadParameters(context));
        }
    }

    /**
     * Example: when networkResponse is null and cacheResponse has code 200, this returns 304, and
     * that maps to NO_UPDATE.
     */
    private int getResponseCode(Response response) {
        if (response.networkResponse() != null) {
            return response.networkResponse().code();
        } else {
            if (response.cacheResponse() != null && response.cacheResponse().code() == HttpURLConnection.HTTP_OK) {
                return HttpURLConnection.HTTP_NOT_MODIFIED;
            } else {
                return response.code();
            }
        }
    }

    /**
     * When the read yields null, an empty map is returned instead.
     */
    Map<String, Map<String, Object>> loadParameters(Context context) {
        Object parameters = FileUtils.readObjectFromFile(context, PARAMETER_FILE_NAME);
        if (parameters != null) {
            // The cast relies on the file holding a map in the shape written by
            // parseAppConfigResponse.
            return (Map<String, Map<String, Object>>) parameters;
        } else {
            return new HashMap<>();
        }
    }

}
