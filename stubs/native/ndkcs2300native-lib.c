/*
 * Stand-in for the CS2300 analyser's native library (libndkcs2300native-lib, vendor SDK, not
 * available). The analyser is played by a device file whose path the system property
 * "cs2300.device" names; initCore reads the property, disPoseall forgets it. The file holds lines
 * "soc=<battery %>" and "id=<machine id>"; a device that cannot be read answers -1 / null / false.
 * startWBCCheck answers -2 (the SDK's expiry check, which stays in force); the natives that lie
 * only behind it (processPluseData, getWBCCheckdata) are not implemented.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>

static char device[4096];

/* Copies the value of the line "<key>=" of the device file into out; 0 if found, -1 if not. */
static int device_value(const char *key, char *out, size_t size) {
    char line[256];
    int found = -1;
    FILE *f = device[0] ? fopen(device, "r") : NULL;
    if (f == NULL) return -1;
    while (found < 0 && fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, key, strlen(key)) == 0 && line[strlen(key)] == '=') {
            snprintf(out, size, "%s", line + strlen(key) + 1);
            out[strcspn(out, "\r\n")] = 0;
            found = 0;
        }
    }
    fclose(f);
    return found;
}

JNIEXPORT void JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_initCore(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "cs2300.device"));
    device[0] = 0;
    if (path != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
        snprintf(device, sizeof device, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
}

JNIEXPORT void JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_disPoseall(JNIEnv *env, jobject self) {
    device[0] = 0;
}

JNIEXPORT jstring JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_queryMachineID(JNIEnv *env, jobject self) {
    char id[256];
    return device_value("id", id, sizeof id) == 0 ? (*env)->NewStringUTF(env, id) : NULL;
}

JNIEXPORT jshort JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_querySOC(JNIEnv *env, jobject self) {
    char soc[256];
    return device_value("soc", soc, sizeof soc) == 0 ? (jshort) atoi(soc) : -1;
}

JNIEXPORT jshort JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_startWBCCheck(JNIEnv *env, jobject self) {
    return -2;
}

JNIEXPORT jboolean JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_resetMachine(JNIEnv *env, jobject self) {
    FILE *f = device[0] ? fopen(device, "r") : NULL;
    if (f == NULL) return JNI_FALSE;
    fclose(f);
    return JNI_TRUE;
}
