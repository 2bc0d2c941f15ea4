/*
 * Stand-in for the native SIP engine libgsip that com.valtetro.voip.GplexVoip loads.
 * It places no real calls. It keeps the account it is given and answers the service the way the
 * engine does: through the service's own fields (registered, registrationMessage, balanceMessage),
 * its own methods (broadcastRegistration, broadcastBalance) and the call broadcast
 * (R.string.callbroadcast, int "code", String "msg") that CommonCallControl listens for.
 * Built by the pom with gcc; loaded through -Djava.library.path.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define CODE_CONNECTED 200
#define CODE_NOT_REGISTERED 400
#define CODE_ENDED 600

static jobject service;
static char user[128], authId[128], pass[128], dialled[64], tones[64];
static int registered, muted, calls;
static time_t callStart;
static long talkSeconds;

static void copy(JNIEnv *env, jstring from, char *to, size_t size)
{
    to[0] = 0;
    if (from == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

static void setString(JNIEnv *env, const char *field, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, service);
    jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
    (*env)->SetObjectField(env, service, id, (*env)->NewStringUTF(env, value));
}

static void callService(JNIEnv *env, const char *method)
{
    jclass cls = (*env)->GetObjectClass(env, service);
    (*env)->CallVoidMethod(env, service, (*env)->GetMethodID(env, cls, method, "()V"));
}

/* Registration: refused when the user, the auth id or the password is empty. */
static void doRegister(JNIEnv *env)
{
    char message[256];
    registered = user[0] && authId[0] && pass[0];
    if (registered)
        snprintf(message, sizeof message, "Registered as %s", user);
    else
        snprintf(message, sizeof message, "Registration refused: user, auth id and password are needed");
    jclass cls = (*env)->GetObjectClass(env, service);
    (*env)->SetBooleanField(env, service, (*env)->GetFieldID(env, cls, "registered", "Z"), registered ? JNI_TRUE : JNI_FALSE);
    setString(env, "registrationMessage", message);
}

static void sendCallBroadcast(JNIEnv *env, int code, const char *msg)
{
    jclass strings = (*env)->FindClass(env, "com/valtetro/voip/R$string");
    jint actionId = (*env)->GetStaticIntField(env, strings, (*env)->GetStaticFieldID(env, strings, "callbroadcast", "I"));
    jclass cls = (*env)->GetObjectClass(env, service);
    jobject action = (*env)->CallObjectMethod(env, service, (*env)->GetMethodID(env, cls, "getString", "(I)Ljava/lang/String;"), actionId);
    jclass intentCls = (*env)->FindClass(env, "android/content/Intent");
    jobject intent = (*env)->NewObject(env, intentCls, (*env)->GetMethodID(env, intentCls, "<init>", "(Ljava/lang/String;)V"), action);
    (*env)->CallObjectMethod(env, intent, (*env)->GetMethodID(env, intentCls, "putExtra", "(Ljava/lang/String;I)Landroid/content/Intent;"),
                             (*env)->NewStringUTF(env, "code"), code);
    (*env)->CallObjectMethod(env, intent, (*env)->GetMethodID(env, intentCls, "putExtra", "(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;"),
                             (*env)->NewStringUTF(env, "msg"), (*env)->NewStringUTF(env, msg));
    (*env)->CallVoidMethod(env, service, (*env)->GetMethodID(env, cls, "sendBroadcast", "(Landroid/content/Intent;)V"), intent);
}

JNIEXPORT void JNICALL Java_com_valtetro_voip_GplexVoip_createEngine(JNIEnv *env, jclass cls, jobject context, jstring bname,
        jstring imei, jstring localip, jstring userName, jstring auth, jstring password)
{
    if (service != NULL) (*env)->DeleteGlobalRef(env, service);
    service = (*env)->NewGlobalRef(env, context);
    copy(env, userName, user, sizeof user);
    copy(env, auth, authId, sizeof authId);
    copy(env, password, pass, sizeof pass);
    registered = 0;
}

/* The engine registers as soon as it is set up; the service then broadcasts the result. */
JNIEXPORT jint JNICALL Java_com_valtetro_voip_GplexVoip_initDialer(JNIEnv *env, jclass cls, jstring triPrimary, jstring triSecondary, jstring trunkId,
        jstring trunkPort, jstring brandName, jstring brandUrl, jstring brandIvr, jint turboResIpIndex, jstring tresolverTs, jstring appVer, jint lastRegStatus,
        jint masterIpIndex)
{
    if (service == NULL) return -1;
    doRegister(env);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_valtetro_voip_GplexVoip_sendReq(JNIEnv *env, jclass cls, jint requestType, jint command, jstring number,
        jstring uname, jstring auth, jstring password, jstring lip, jstring imei, jint subCode)
{
    char message[256];
    if (service == NULL) return JNI_FALSE;
    switch (requestType) {
    case 0: /* register */
        copy(env, uname, user, sizeof user);
        copy(env, auth, authId, sizeof authId);
        copy(env, password, pass, sizeof pass);
        doRegister(env);
        callService(env, "broadcastRegistration");
        break;
    case 1: /* dial */
        copy(env, number, dialled, sizeof dialled);
        tones[0] = 0;
        if (!registered) {
            sendCallBroadcast(env, CODE_NOT_REGISTERED, "Not registered");
            return JNI_FALSE;
        }
        calls++;
        callStart = time(NULL);
        snprintf(message, sizeof message, "Connected to %s", dialled);
        sendCallBroadcast(env, CODE_CONNECTED, message);
        break;
    case 2: /* hang up */
        if (callStart) {
            talkSeconds += (long) (time(NULL) - callStart);
            callStart = 0;
            sendCallBroadcast(env, CODE_ENDED, "Call ended");
        }
        break;
    case 3: /* balance */
        snprintf(message, sizeof message, "%s: %d calls, %ld s talk time", user, calls, talkSeconds);
        setString(env, "balanceMessage", message);
        callService(env, "broadcastBalance");
        break;
    case 4: /* unregister */
        registered = 0;
        setString(env, "registrationMessage", "Unregistered");
        break;
    case 5: /* DTMF: 0-9, 10 is '*', 11 is '#' */
        if (callStart && strlen(tones) + 1 < sizeof tones) {
            size_t n = strlen(tones);
            tones[n] = subCode == 10 ? '*' : subCode == 11 ? '#' : (char) ('0' + subCode);
            tones[n + 1] = 0;
        }
        break;
    default:
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_valtetro_voip_GplexVoip_updateBrandInfo(JNIEnv *env, jclass cls, jstring brandCode, jstring usr,
        jstring auth, jstring password, jstring lip, jstring imi)
{
    if (service == NULL) return -1;
    copy(env, usr, user, sizeof user);
    copy(env, auth, authId, sizeof authId);
    copy(env, password, pass, sizeof pass);
    doRegister(env);
    callService(env, "broadcastRegistration");
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_valtetro_voip_GplexVoip_getMute(JNIEnv *env, jclass cls)
{
    return muted ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_valtetro_voip_GplexVoip_setMute(JNIEnv *env, jclass cls, jboolean on)
{
    muted = on == JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valtetro_voip_GplexVoip_SyncCallId(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_valtetro_voip_GplexVoip_SendMediaAnn(JNIEnv *env, jclass cls, jstring lip)
{
}
