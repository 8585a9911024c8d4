/*
 * Contacts a backend at app start to register the device or check its teacher access, then stores
 * the result and the extra content the response carries. checkOnStart picks register on a first
 * start and checkValidation otherwise. Each request runs on its own single-thread executor, waits
 * on a DownloadFile task for the response bytes, and parses them with Gson into a JsonObject.
 * saveResponseData then passes that object to the onboarding, preference and dynamic-card stores.
 * Credentials and teacher validity go to the application's credential store, and the volatile
 * initialized flag is raised as requests finish so other threads can poll isInitialized.
 */
package com.galtatra.ui.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.galtatra.GaltaTraApplication;
import com.galtatra.core.data.cache.DynamicCardImageCache;
import com.galtatra.utils.DynamicCardUtil;
import com.galtatra.utils.LSPreferences;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.OnboardingUtil;
import com.galtatra.utils.keychain.KeyChainException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TeacherManager {

    private static final String TAG = "TeacherManager";

    /**
     * Every request URL is BASE_URL followed by one of the endpoint paths below and a query string
     * built by concatenation; each path already ends in '?' so the first parameter follows
     * directly.
     */
    private static final String BASE_URL = "https://backend.example/";
    private static final String VALIDATION_URL = "api/index.php?";
    private static final String REGISTER_URL = "api/register.php?";
    private static final String DEBUG_URL = "api/debug-iap.php?";

    private static final String REGISTRATION_ID = "registrationID";
    private static final String APP_VERSION_KEY = "app_version";
    private static final String FULL_VERSION_KEY = "full_version";
    private static final String APP_CODE_KEY = "app_code";
    private static final String DEVICE_KEY = "device";
    private static final String NUMBER_OF_STARTS = "numberOfStarts";
    private static final String LANG_1_KEY = "language_setting";
    private static final String LANG_2_KEY = "app_language_setting";
    private static final String LANG_3_KEY = "language_code";
    private static final String IDFV_KEY = "idfv";


    /**
     * Keys read from the JSON response body; a status equal to TEACHER_VALID is the only value
     * that marks the teacher as valid.
     */
    private static final String REGISTRATION_KEY = "id";
    private static final String TEACHER_STATUS_KEY = "status";

    private static final String TEACHER_VALID = "access";

    private static final String SUB_KEY = "sub";

    //Onboarding
    private static final String SHOW_SCREEN_KEY = "showScreen";
    private static final String SHOW_CLOSE_BUTTON_KEY = "showCloseButton";
    private static final String URL_TO_SHOW_KEY = "urlToShow";
    private static final String IS_FULL_SCREEN_KEY = "full_screen";
    private static final String IS_PORTRAIT_KEY = "portrait";

    private static final String STUDENT_URL_SCHEME = "www.school.example/register/";
    public static final String STUDENT_URL = "https://" + STUDENT_URL_SCHEME;

    /**
     * Volatile because it is written on executor threads and read through isInitialized from other
     * threads; it starts false and is only ever set to true, never reset.
     */
    private static volatile boolean initialized;

    // SharedPref Parameters
    private static final String UPGRADE_BUTTON_TEXT = "upgradeButtonText";

    // Dynamic content
    private static final String DYNAMIC_CARDS_KEY = "dynamicCards";
    private static final String HEADER_CARD_KEY = "headerCard";



    /**
     * Returns false until one of the background requests has reached an exit path that sets the
     * flag, so callers polling it are waiting on the network.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs once per app start: it reads the start counter and stored credentials, then starts
     * either registration or validation in the background. The counter is incremented and saved
     * immediately, before the network request completes.
     */
    public static void checkOnStart() {

        // The start counter lives in the private "lsPrefs" file and defaults to 0, so the first
        // recorded start logs 0.
        SharedPreferences prefs = GaltaTraApplication.getContext().getSharedPreferences("lsPrefs", Context.MODE_PRIVATE);
        int numberOfStarts = prefs.getInt(NUMBER_OF_STARTS, 0);
        CredentialStore.Credentials credentials = null;
        String id = null, sub = null;

        // Any failure reading the credential store is only printed, which leaves id and sub null;
        // buildValidationUrl then leaves both parameters out of the query.
        try {
            credentials = GaltaTraApplication.getCredentialStore().getCredentials();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (credentials != null) {
            id = credentials.getId();
            sub = credentials.getSub();
        }

        Logger.debug("checkOnStart: " + numberOfStarts + " times");
        if (LSUserHandlerUtil.isFirstStart()) {
            Logger.debug("First start");
            register();
        } else {
            Logger.debug("Not first start, checking validation");
            checkValidation(id, sub, null);
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(NUMBER_OF_STARTS, numberOfStarts + 1);
        edit.apply();
    }

    /**
     * Sends the registration request and saves the returned sub and id as credentials. Teacher
     * validity is set from the returned status.
     */
    private static void register() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // execute(...).get() blocks this executor thread until the download finishes, so the
        // parsing in finally runs only after the response or an error.
        executor.submit(() -> {
            ByteArrayOutputStream outputStream = null;
            try {
                String registerUrl = buildRegistrationUrl();
                Logger.debug("registerUrl: " + registerUrl);
                AsyncTask<String, String, ByteArrayOutputStream> execute = new DownloadFile().execute(registerUrl);
                outputStream = execute.get();
                // A null stream means no response body was produced; the flag is raised here
                // because the parsing in finally is skipped for null.
                if (outputStream == null) {
                    initialized = true;
                }
            } catch (RuntimeException | ExecutionException | InterruptedException e) {
                e.printStackTrace();
                Logger.error("TeacherManager", "registration failed");

                try {
                    // Download failures mark the teacher as not valid. If the credential store
                    // itself throws, the flag is not raised on this path.
                    GaltaTraApplication.getCredentialStore().setTeacherValid(false);
                    initialized = true;
                } catch (KeyChainException ex) {
                    ex.printStackTrace();
                }


            } finally {

                // Parsing lives in finally, but it is guarded by the null check, so it only runs
                // when a response stream was obtained.
                if (outputStream != null){
                    JsonObject dataToReturn = null;
                    try {
                        // The bytes are decoded as UTF-8 and re-encoded before Gson reads them;
                        // the InputStreamReader is built without a charset, so it uses the
                        // platform default.
                        String result = new String(outputStream.toByteArray(), "UTF-8");
                        Gson gson2 = new Gson();
                        InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
                        Reader inputStreamReader = new InputStreamReader(inputStream);

                        dataToReturn = gson2.fromJson(inputStreamReader, JsonObject.class);
                        // All three of sub, id and status must be present as primitives. For
                        // example, {"sub":"s1","id":"42","status":"access"} stores credentials
                        // ("s1","42") and sets teacher valid to true.
                        if (dataToReturn.getAsJsonPrimitive(SUB_KEY) != null && dataToReturn.getAsJsonPrimitive(REGISTRATION_KEY) != null && dataToReturn.getAsJsonPrimitive(TEACHER_STATUS_KEY) != null) {
                            String sub = dataToReturn.getAsJsonPrimitive(SUB_KEY).getAsString();
                            String registrationID = dataToReturn.getAsJsonPrimitive(REGISTRATION_KEY).getAsString();
                            String teacherStatus = dataToReturn.getAsJsonPrimitive(TEACHER_STATUS_KEY).getAsString();

                            GaltaTraApplication.getCredentialStore().setCredentials(sub, registrationID);

                            if (teacherStatus.equals(TEACHER_VALID)) {
                                GaltaTraApplication.getCredentialStore().setTeacherValid(true);
                            } else {
                                GaltaTraApplication.getCredentialStore().setTeacherValid(false);
                            }

                            initialized = true;

                        }else{
                            Logger.log(TAG, "no id or sub for this user");
                            initialized = true;
                        }

                        // Called whether or not the credential fields were present, so onboarding
                        // and card data are saved even for a user with no id.
                        saveResponseData(dataToReturn);

                    } catch (RuntimeException | IOException | KeyChainException e) {
                        e.printStackTrace();
                        Logger.error("TeacherManager", "registration failed");

                        try {
                            GaltaTraApplication.getCredentialStore().setTeacherValid(false);
                            initialized = true;
                        } catch (KeyChainException ex) {
                            ex.printStackTrace();
                        }

                    } finally {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Logger.error("TeacherManager", "Failed to close stream", e);
                        }
                    }
                }
            }
        });
        // shutdown lets the submitted task run to completion and releases the executor's thread
        // afterwards; it does not cancel the request.
        executor.shutdown();
    }

    /**
     * Reports purchase state to the debug endpoint on a background thread. The response is fetched
     * and discarded, and the flag is raised in finally whatever the outcome.
     */
    public static void inappDebug(boolean savedState, boolean currentState, String iapList, boolean newPurchase) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            String fullDebugUrl = BASE_URL + DEBUG_URL +
                    DEVICE_KEY + "=" + "Android" +
                    "&" + APP_VERSION_KEY + "=" + "3.0.1" +
                    "&" + "saved_state=" + savedState +
                    "&" + "current_state=" + currentState +
                    "&" + "iap_list=" + iapList +
                    "&" + "new_purchase=" + newPurchase;
            try {
                new DownloadFile().execute(fullDebugUrl).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status that get() cleared, so the executor thread still
                // sees it was interrupted.
                Thread.currentThread().interrupt();
            } finally {
                initialized = true;
            }
        });
        executor.shutdown();
    }


    /**
     * Validates stored credentials with the backend, saves any content in the reply, and records
     * teacher validity. The callback may be null. When it is given, it runs on the executor thread
     * and only when the reply has a status; on download, parse or store errors it is never
     * invoked.
     */
    public static void checkValidation(String id, String sub, TeacherManager.TeacherCallback callback) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            ByteArrayOutputStream outputStream = null;
            try {
                String validatorUrl = buildValidationUrl(id, sub);
                Logger.debug("validatorUrl: " + validatorUrl);
                AsyncTask<String, String, ByteArrayOutputStream> execute = new DownloadFile().execute(validatorUrl);
                outputStream = execute.get();

                // With no response body, nothing is parsed and the stored validity is left as it
                // was.
                if (outputStream == null){
                    initialized = true;
                    return;
                }

                JsonObject dataObject;

                String result = new String(outputStream.toByteArray(), "UTF-8");
                Gson gson2 = new Gson();
                InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
                Reader inputStreamReader = new InputStreamReader(inputStream);

                dataObject = gson2.fromJson(inputStreamReader, JsonObject.class);

                // An empty body makes Gson return null; this is treated as not valid.
                if (dataObject == null) {
                    initialized = true;
                    GaltaTraApplication.getCredentialStore().setTeacherValid(false);
                    return;
                }

                // Response content is stored before the status is examined, so it is saved even
                // when status is missing.
                saveResponseData(dataObject);

                JsonPrimitive status = dataObject.getAsJsonPrimitive(TeacherManager.TEACHER_STATUS_KEY);
                if (status != null) {
                    // Exact string comparison: only "access" counts as valid, and any other
                    // status, such as "expired", records false.
                    boolean valid = TeacherManager.TEACHER_VALID.equals(status.getAsString());

                    // Validity is stored before the flag is raised, so a thread that sees
                    // isInitialized true also finds the new validity in the store.
                    GaltaTraApplication.getCredentialStore().setTeacherValid(valid);
                    initialized = true;

                    if (callback != null) {
                        callback.onCheckedResult(valid);
                    }
                }else{
                    Logger.error(TAG, "no id or sub for this user");
                    initialized = true;
                    GaltaTraApplication.getCredentialStore().setTeacherValid(false);
                }

            } catch (RuntimeException | ExecutionException | InterruptedException | KeyChainException | UnsupportedEncodingException e) {
                // Every error path raises the flag, so pollers stop waiting even when validation
                // failed; the stored validity is not changed here.
                initialized = true;
                Logger.error(TAG, "Validation failed", e);
            } finally {
                if (outputStream != null){
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "Failed to close stream", e);
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Builds the registration query from the system locale's language and the app's menu and
     * learning language asset codes, with '-' turned into '_'. For example, an asset code "pt-BR"
     * is sent as "pt_BR".
     */
    private static String buildRegistrationUrl(){
        Resources resources = Resources.getSystem();
        String language = resources.getConfiguration().locale.getLanguage();

        String menuLanguageCode = GaltaTraApplication.localeManager.getMenuLanguage().getAssetCode().replace("-", "_");

        String learningLanguageCode = GaltaTraApplication.localeManager.getLearningLanguage().getAssetCode().replace("-", "_");

        return BASE_URL + REGISTER_URL +
                IDFV_KEY + "=" + "" +
                "&" + LANG_1_KEY + "=" + language +
                "&" + LANG_2_KEY + "=" + menuLanguageCode +
                "&" + LANG_3_KEY + "=" + learningLanguageCode +
                "&" + DEVICE_KEY + "=" + "Android" +
                "&" + APP_VERSION_KEY + "=" + "3.0.1" +
                "&" + APP_CODE_KEY + "=" + "en-US" +
                "&" + FULL_VERSION_KEY + "=" + (GaltaTraApplication.getInappHelper().isFullversion() ? "true" : "false");
    }

    /**
     * Builds the validation query. It always ends with '&'. Id and sub are appended only when
     * non-null, so with id "42" and no sub the query ends "full_version=false&id=42&" or
     * "full_version=true&id=42&".
     */
    private static String buildValidationUrl(String id, String sub) {
        StringBuilder activationUrlBuffer = new StringBuilder();

        activationUrlBuffer.append(BASE_URL)
                .append(VALIDATION_URL).append(DEVICE_KEY)
                .append("=").append("Android")
                .append("&").append(APP_VERSION_KEY)
                .append("=").append("3.0.1")
                .append("&")
                .append(APP_CODE_KEY).append("=").append("en-US")
                .append("&").append(FULL_VERSION_KEY)
                .append("=").append((GaltaTraApplication.getInappHelper().isFullversion() ? "true" : "false"))
                .append("&");

                if(id!=null)
                {
                    activationUrlBuffer.append("id").append("=").append(id).append("&");
                }

                if(sub!=null) {
                    activationUrlBuffer.append("sub").append("=").append(sub).append("&");
                }

        return activationUrlBuffer.toString();
    }

    /**
     * Each saver catches its own ClassCastException, so a malformed value in one section does not
     * stop the others from being saved. The order is onboarding, parameters, header card, then
     * dynamic cards.
     */
    private static void saveResponseData(JsonObject dataFromUrl) {
        Logger.debug("Saving response data: " + dataFromUrl);
        saveOnboardingData(dataFromUrl);
        saveParameters(dataFromUrl);
        saveHeaderData(dataFromUrl);
        saveCardsData(dataFromUrl);
    }


    /**
     * Absent keys come back from getJsonString as null and are passed on as null. A key holding an
     * object or array makes Gson's cast throw ClassCastException, which skips the whole onboarding
     * save.
     */
    private static void saveOnboardingData(JsonObject dataFromUrl) {
        try {
            String showScreen = getJsonString(dataFromUrl, SHOW_SCREEN_KEY);
            String showCloseButton = getJsonString(dataFromUrl, SHOW_CLOSE_BUTTON_KEY);
            String urlToShow = getJsonString(dataFromUrl, URL_TO_SHOW_KEY);

            String isFullScreen = getJsonString(dataFromUrl, IS_FULL_SCREEN_KEY);
            String isPortrait = getJsonString(dataFromUrl, IS_PORTRAIT_KEY);

            Logger.debug("Saving onboarding data:" +
                    "\nShowScreen: " + showScreen +
                    "\nShowCloseButton: " + showCloseButton +
                    "\nUrlToShow: " + urlToShow +
                    "\nIsFullScreen: " + isFullScreen +
                    "\nIsPortrait: " + isPortrait);

            OnboardingUtil.saveOnboardingData(
                    showScreen,
                    showCloseButton,
                    urlToShow,
                    isFullScreen,
                    isPortrait
            );

        } catch (ClassCastException e) {
            Logger.error(TAG, "Invalid onboarding parameter from JSON.", e);
        }
    }

    /**
     * A missing upgradeButtonText is passed on as null.
     */
    private static void saveParameters(JsonObject dataFromUrl) {
        try {
            String upgradeButtonText = getJsonString(dataFromUrl, UPGRADE_BUTTON_TEXT);
            Logger.debug("Saving upgrade button text: " + upgradeButtonText);
            LSPreferences.setUpgradeButtonText(upgradeButtonText);
        } catch (ClassCastException e) {
            Logger.error(TAG, "Invalid parameter from JSON.", e);
        }
    }

    private static void saveHeaderData(JsonObject dataFromUrl){
        try {
            // getAsJsonObject returns null when the key is absent and throws ClassCastException
            // when the value is not an object; in that case the image prefetch is also skipped.
            JsonObject headerCard = dataFromUrl.getAsJsonObject(HEADER_CARD_KEY);
            Logger.debug("Saving header card: " + headerCard);
            DynamicCardUtil.saveHeaderCard(headerCard);
            DynamicCardImageCache.prefetch(headerCard);
        } catch (ClassCastException e) {
            Logger.error(TAG, "Invalid headerCard parameter from JSON.", e);
        }
    }

    private static void saveCardsData(JsonObject dataFromUrl){
        try {
            // Same pattern as the header card: the cards are saved first and then their images are
            // prefetched, and a non-array value skips both.
            JsonArray dynamicCards = dataFromUrl.getAsJsonArray(DYNAMIC_CARDS_KEY);
            Logger.debug("Saving dynamic cards: " + dynamicCards);
            DynamicCardUtil.saveDynamicCards(dynamicCards);
            DynamicCardImageCache.prefetch(dynamicCards);
        } catch (ClassCastException e) {
            Logger.error(TAG, "Invalid dynamicCards parameter from JSON.", e);
        }
    }

    /**
     * Returns the primitive's string form, so numbers and booleans come back as text, for example
     * true becomes "true". An absent key gives null, and a non-primitive value throws
     * ClassCastException.
     */
    private static String getJsonString(JsonObject from, String key) {
        JsonPrimitive value = from.getAsJsonPrimitive(key);
        return value != null
                ? value.getAsString()
                : null;
    }




    /**
     * Package-private listener that receives the validity decided in checkValidation.
     */
    interface TeacherCallback {
        void onCheckedResult(boolean isValid);
    }

}
