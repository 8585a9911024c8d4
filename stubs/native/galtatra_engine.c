/*
 * Stand-in for the real native game engine (libnative-galtatra.so), which is not available here.
 * It exports every native method of com.galtatra.GaltaTraNativeInterface, keeps what it is given
 * and prints one line per call. It calls back into Java only twice: initialize() calls
 * showMissingAssetAlert() when the asset folder it is given holds no files, and backPressed() calls
 * finishGaltatra(String) with the last orientation it was given. No game logic.
 * Built by the pom with gcc (JNI headers from the JDK).
 */
#include <dirent.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define NATIVE(name) JNICALL Java_com_galtatra_GaltaTraNativeInterface_##name

static char assetPath[1024], prefPath[1024], fontPath[1024], startingSet[256], lang[64], user[256];
static int width, height, fullVersion, orientation, setNumber, inBackground;
static float pixelsPerPoint, touchX, touchY;
static double elapsedMs;

static const char *keep(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = '\0';
    if (from != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
        snprintf(to, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, from, chars);
    }
    return to;
}

static void say(const char *line) {
    printf("engine: %s\n", line);
    fflush(stdout);
}

static int holdsFiles(const char *path) {
    DIR *dir = opendir(path);
    struct dirent *entry;
    int found = 0;
    if (dir == NULL) return 0;
    while (!found && (entry = readdir(dir)) != NULL) {
        found = strcmp(entry->d_name, ".") != 0 && strcmp(entry->d_name, "..") != 0;
    }
    closedir(dir);
    return found;
}

JNIEXPORT jboolean NATIVE(initialize)(JNIEnv *env, jclass cls, jstring aAssetPath, jstring aPrefPath,
        jint aWidth, jint aHeight, jfloat aPpp, jboolean aIsFullVersion, jstring aFontPath,
        jint aStartOrientation, jstring aStartingSet, jstring aLang, jint aSetNumber, jstring aUser) {
    char line[4096];
    keep(env, aAssetPath, assetPath, sizeof assetPath);
    keep(env, aPrefPath, prefPath, sizeof prefPath);
    keep(env, aFontPath, fontPath, sizeof fontPath);
    keep(env, aStartingSet, startingSet, sizeof startingSet);
    keep(env, aLang, lang, sizeof lang);
    keep(env, aUser, user, sizeof user);
    width = aWidth;
    height = aHeight;
    pixelsPerPoint = aPpp;
    fullVersion = aIsFullVersion;
    orientation = aStartOrientation;
    setNumber = aSetNumber;
    snprintf(line, sizeof line, "initialize(%s, %s, %dx%d, ppp %.2f, full %d, font %s, orientation %d, set %s, %s, %d, user %s)",
             assetPath, prefPath, width, height, pixelsPerPoint, fullVersion, fontPath, orientation, startingSet,
             lang, setNumber, user);
    say(line);
    if (!holdsFiles(assetPath)) {
        jmethodID alert = (*env)->GetStaticMethodID(env, cls, "showMissingAssetAlert", "()V");
        if (alert != NULL) (*env)->CallStaticVoidMethod(env, cls, alert);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void NATIVE(shutdown)(JNIEnv *env, jclass cls) {
    say("shutdown()");
}

JNIEXPORT void NATIVE(drawFrame)(JNIEnv *env, jclass cls, jdouble deltaTime) {
    char line[128];
    elapsedMs += deltaTime;
    snprintf(line, sizeof line, "drawFrame(%.1f) total %.1f ms", deltaTime, elapsedMs);
    say(line);
}

JNIEXPORT void NATIVE(orientationChanged)(JNIEnv *env, jclass cls, jint newOrientation) {
    char line[64];
    orientation = newOrientation;
    snprintf(line, sizeof line, "orientationChanged(%d)", orientation);
    say(line);
}

JNIEXPORT void NATIVE(backPressed)(JNIEnv *env, jclass cls) {
    char value[16];
    jmethodID finish = (*env)->GetStaticMethodID(env, cls, "finishGaltatra", "(Ljava/lang/String;)V");
    say("backPressed()");
    snprintf(value, sizeof value, "%d", orientation);
    if (finish != NULL) (*env)->CallStaticVoidMethod(env, cls, finish, (*env)->NewStringUTF(env, value));
}

JNIEXPORT void NATIVE(resetGame)(JNIEnv *env, jclass cls) {
    say("resetGame()");
}

JNIEXPORT void NATIVE(userSelected)(JNIEnv *env, jclass cls, jstring aUser) {
    char line[300];
    snprintf(line, sizeof line, "userSelected(%s)", keep(env, aUser, user, sizeof user));
    say(line);
}

static void touch(const char *name, float x, float y) {
    char line[96];
    touchX = x;
    touchY = y;
    snprintf(line, sizeof line, "%s(%.1f, %.1f)", name, x, y);
    say(line);
}

JNIEXPORT void NATIVE(touchesBegan)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    touch("touchesBegan", x, y);
}

JNIEXPORT void NATIVE(touchesMoved)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat preX, jfloat preY) {
    char line[96];
    snprintf(line, sizeof line, "touchesMoved from (%.1f, %.1f)", preX, preY);
    say(line);
    touch("touchesMoved", x, y);
}

JNIEXPORT void NATIVE(touchesEnded)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    touch("touchesEnded", x, y);
}

JNIEXPORT void NATIVE(setInBackground)(JNIEnv *env, jclass cls, jboolean enabled) {
    inBackground = enabled;
    say(inBackground ? "setInBackground(true)" : "setInBackground(false)");
}

JNIEXPORT void NATIVE(fontSelected)(JNIEnv *env, jclass cls, jstring aFont) {
    char line[1100];
    snprintf(line, sizeof line, "fontSelected(%s)", keep(env, aFont, fontPath, sizeof fontPath));
    say(line);
}
