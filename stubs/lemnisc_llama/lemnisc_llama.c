/*
 * Stand-in for the native inference engine `lemnisc_llama` behind LlamaEngine. It is NOT a
 * language model: no inference engine is rebuilt here. It checks model files the way a loader
 * would (readable, GGUF magic), remembers the settings it was loaded with, and "generates" by
 * streaming the prompt's last user turn back word by word through TokenCallback.onToken, so the
 * app's streaming, stop, thinking split and statistics paths run for real.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static char model_path[4096];
static char ple_path[4096];
static int loaded, ctx_len, threads;
static float temperature, top_p;
static long turns;
static volatile int stop_requested;

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* 1 when the file opens and starts with "GGUF", 0 when it starts otherwise, -1 when unreadable. */
static int gguf_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    char magic[4] = {0};
    size_t n = fread(magic, 1, 4, f);
    fclose(f);
    return n == 4 && memcmp(magic, "GGUF", 4) == 0;
}

JNIEXPORT void JNICALL Java_com_selritor_pocket_engine_LlamaEngine_nativeInit(JNIEnv *env, jobject self) {
    loaded = 0;
    turns = 0;
    stop_requested = 0;
}

JNIEXPORT jstring JNICALL Java_com_selritor_pocket_engine_LlamaEngine_nativeLoadModel(
        JNIEnv *env, jobject self, jstring jpath, jstring jple, jint n_ctx, jint n_threads, jfloat temp, jfloat topp) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *ple = (*env)->GetStringUTFChars(env, jple, NULL);
    char message[4400] = "";
    int model = gguf_file(path);
    if (model < 0) snprintf(message, sizeof message, "Cannot read model file: %s", path);
    else if (model == 0) snprintf(message, sizeof message, "Not a GGUF model file: %s", path);
    else if (ple[0] && access(ple, R_OK) != 0) snprintf(message, sizeof message, "Cannot read engram file: %s", ple);
    else {
        snprintf(model_path, sizeof model_path, "%s", path);
        snprintf(ple_path, sizeof ple_path, "%s", ple);
        ctx_len = n_ctx;
        threads = n_threads;
        temperature = temp;
        top_p = topp;
        turns = 0;
        loaded = 1;
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->ReleaseStringUTFChars(env, jple, ple);
    return (*env)->NewStringUTF(env, message);
}

/* Streams the words of [start, end) one per call, each with its following whitespace. */
static int stream_words(JNIEnv *env, jobject callback, jmethodID on_token, const char *start, const char *end,
                        int budget, int *count) {
    const char *p = start;
    while (p < end && *count < budget && !stop_requested) {
        const char *q = p;
        while (q < end && (*q == ' ' || *q == '\n' || *q == '\t' || *q == '\r')) q++;
        while (q < end && !(*q == ' ' || *q == '\n' || *q == '\t' || *q == '\r')) q++;
        while (q < end && (*q == ' ' || *q == '\n' || *q == '\t' || *q == '\r')) q++;
        jbyteArray bytes = (*env)->NewByteArray(env, (jsize)(q - p));
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)(q - p), (const jbyte *)p);
        (*env)->CallVoidMethod(env, callback, on_token, bytes);
        (*env)->DeleteLocalRef(env, bytes);
        if ((*env)->ExceptionCheck(env)) return 0;
        (*count)++;
        p = q;
        usleep(20000);
    }
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_selritor_pocket_engine_LlamaEngine_nativeGenerate(
        JNIEnv *env, jobject self, jstring jprompt, jint max_tokens, jobject callback) {
    if (!loaded) return (*env)->NewStringUTF(env, "ERR: no model loaded");
    stop_requested = 0;
    long started = now_ms();
    const char *prompt = (*env)->GetStringUTFChars(env, jprompt, NULL);
    const char *user_tag = "<|im_start|>user\n";
    const char *start = prompt, *found;
    while ((found = strstr(start, user_tag)) != NULL) start = found + strlen(user_tag);
    if (start == prompt) start = prompt + strlen(prompt);
    const char *end = strstr(start, "<|im_end|>");
    if (!end) end = start + strlen(start);
    /* The prompt ends inside an open think block when its last <think> has no </think> after it. */
    const char *think = NULL;
    for (const char *t = prompt; (t = strstr(t, "<think>")) != NULL; t++) think = t;
    int thinking = think && !strstr(think, "</think>");

    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID on_token = (*env)->GetMethodID(env, cls, "onToken", "([B)V");
    int count = 0, ok = 1;
    if (thinking) {
        ok = stream_words(env, callback, on_token, start, end, max_tokens, &count);
        if (ok && count < max_tokens && !stop_requested) {
            const char *close = "</think>\n\n";
            jbyteArray bytes = (*env)->NewByteArray(env, (jsize)strlen(close));
            (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)strlen(close), (const jbyte *)close);
            (*env)->CallVoidMethod(env, callback, on_token, bytes);
            (*env)->DeleteLocalRef(env, bytes);
            ok = !(*env)->ExceptionCheck(env);
            count++;
        }
    }
    if (ok) stream_words(env, callback, on_token, start, end, max_tokens, &count);
    (*env)->ReleaseStringUTFChars(env, jprompt, prompt);
    turns++;
    char stats[64];
    snprintf(stats, sizeof stats, "%d|%ld", count, now_ms() - started);
    return (*env)->NewStringUTF(env, stats);
}

JNIEXPORT void JNICALL Java_com_selritor_pocket_engine_LlamaEngine_nativeResetChat(JNIEnv *env, jobject self) {
    turns = 0;
}

JNIEXPORT void JNICALL Java_com_selritor_pocket_engine_LlamaEngine_nativeUnloadModel(JNIEnv *env, jobject self) {
    loaded = 0;
    model_path[0] = 0;
    ple_path[0] = 0;
    turns = 0;
}

JNIEXPORT jstring JNICALL Java_com_selritor_pocket_engine_LlamaEngine_nativeSystemInfo(JNIEnv *env, jobject self) {
    char info[4400];
    const char *name = loaded ? strrchr(model_path, '/') : NULL;
    snprintf(info, sizeof info, "lemnisc_llama stand-in (echo, no inference) | model: %s | n_ctx=%d | threads=%d | cpus=%ld",
             loaded ? (name ? name + 1 : model_path) : "none", loaded ? ctx_len : 0, loaded ? threads : 0,
             sysconf(_SC_NPROCESSORS_ONLN));
    return (*env)->NewStringUTF(env, info);
}

JNIEXPORT void JNICALL Java_com_selritor_pocket_engine_LlamaEngine_nativeRequestStop(JNIEnv *env, jobject self) {
    stop_requested = 1;
}
