// Stands in for libaiimage, the native network part of org.cyvirix.aiimage.AIImageProcess: plain HTTP/1.1
// to the AI server at the base URL, through the JVM's http.proxyHost/http.proxyPort when they are set.
// Server API: POST process?type=T (JPEG body), GET status/ID, GET result/ID (the image), POST cancel/ID;
// the server answers {"result":0,...} or {"result":code >= 1000} when it refuses.
// Codes: 1 no such host, 2 no connection, 3 send failed, 4 no or bad reply; the HTTP status when not 200;
// -1 the upload file cannot be read.
#include <ctype.h>
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

static char base_url[1024] = "http://ai.example/";

static void property(JNIEnv *env, const char *key, char *out, size_t n) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
    out[0] = 0;
    if (v) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, n, "%s", s);
        (*env)->ReleaseStringUTFChars(env, v, s);
    }
}

/* A connected socket, -1 when the host is unknown, -2 when no address answers. */
static int dial(const char *host, const char *port) {
    struct addrinfo hints = {0}, *list, *p;
    struct timeval tv = {30, 0};
    int fd = -2;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &list) != 0) return -1;
    for (p = list; p && fd < 0; p = p->ai_next) {
        if ((fd = socket(p->ai_family, p->ai_socktype, p->ai_protocol)) < 0) { fd = -2; continue; }
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);   /* also bounds connect() */
        if (connect(fd, p->ai_addr, p->ai_addrlen) != 0) { close(fd); fd = -2; }
    }
    freeaddrinfo(list);
    return fd;
}

static int send_all(int fd, const char *b, size_t n) {
    for (ssize_t k; n > 0; b += k, n -= k) if ((k = send(fd, b, n, MSG_NOSIGNAL)) <= 0) return -1;
    return 0;
}

/* One request to base_url + path; on 0 *status is the HTTP status and *body the reply body (NUL-ended,
   in *buf to free). Returns a network code otherwise. */
static int http(JNIEnv *env, const char *method, const char *path, const char *data, size_t len,
                int *status, char **buf, char **body, size_t *blen) {
    char hostport[256], host[256], port[16] = "80", proxy[256], pport[16], head[2048];
    const char *prefix;
    char *colon, *end;
    size_t got = 0, cap = 65536;
    int fd, h;
    *buf = NULL;
    if (strncmp(base_url, "http://", 7) != 0) return 1;
    prefix = strchr(base_url + 7, '/');
    snprintf(hostport, sizeof hostport, "%.*s", (int) (prefix - base_url - 7), base_url + 7);
    snprintf(host, sizeof host, "%s", hostport);
    if ((colon = strchr(host, ':'))) { snprintf(port, sizeof port, "%s", colon + 1); *colon = 0; }
    property(env, "http.proxyHost", proxy, sizeof proxy);
    property(env, "http.proxyPort", pport, sizeof pport);
    fd = proxy[0] ? dial(proxy, pport[0] ? pport : "80") : dial(host, port);
    if (fd < 0) return fd == -1 ? 1 : 2;
    /* through a proxy the request names the whole URL, else only its path */
    h = snprintf(head, sizeof head, "%s %s%s HTTP/1.1\r\nHost: %s\r\nContent-Type: %s\r\nContent-Length: %zu\r\n"
                 "Connection: close\r\n\r\n", method, proxy[0] ? base_url : prefix, path, hostport,
                 len ? "image/jpeg" : "text/plain", len);
    if (send_all(fd, head, h) || send_all(fd, data, len)) { close(fd); return 3; }
    *buf = malloc(cap + 1);
    for (ssize_t k; (k = recv(fd, *buf + got, cap - got, 0)) > 0; ) {
        if ((got += k) == cap) *buf = realloc(*buf, (cap *= 2) + 1);
    }
    close(fd);
    (*buf)[got] = 0;
    if (sscanf(*buf, "HTTP/%*s %d", status) != 1 || !(end = strstr(*buf, "\r\n\r\n"))) return 4;
    *body = end + 4;
    *blen = got - (*body - *buf);
    return 0;
}

/* The server's JSON as it is, or {"result":code} when the call failed. */
static jstring json_call(JNIEnv *env, const char *method, const char *path, const char *data, size_t len) {
    char *buf, *body, out[32];
    size_t blen;
    int status, code = http(env, method, path, data, len, &status, &buf, &body, &blen);
    jstring s;
    if (!code && status == 200) {
        s = (*env)->NewStringUTF(env, body);
    } else {
        snprintf(out, sizeof out, "{\"result\":%d}", code ? code : status);
        s = (*env)->NewStringUTF(env, out);
    }
    free(buf);
    return s;
}

static jstring id_call(JNIEnv *env, const char *method, const char *what, jstring uuid) {
    char path[512];
    const char *id = (*env)->GetStringUTFChars(env, uuid, NULL);
    snprintf(path, sizeof path, "%s/%s", what, id);
    (*env)->ReleaseStringUTFChars(env, uuid, id);
    return json_call(env, method, path, NULL, 0);
}

JNIEXPORT void JNICALL Java_org_cyvirix_aiimage_AIImageProcess_update_1base_1url_1jni(JNIEnv *env, jobject thiz, jstring url) {
    const char *s;
    if (!url) return;
    s = (*env)->GetStringUTFChars(env, url, NULL);
    snprintf(base_url, sizeof base_url - 1, "%s", s);
    if (!strchr(base_url + (strncmp(base_url, "http://", 7) ? 0 : 7), '/')) strcat(base_url, "/");
    (*env)->ReleaseStringUTFChars(env, url, s);
}

JNIEXPORT jstring JNICALL Java_org_cyvirix_aiimage_AIImageProcess_request_1image_1process_1jni(
        JNIEnv *env, jobject thiz, jobject context, jstring type, jstring filepath) {
    char path[512] = "process?type=";
    const char *t = (*env)->GetStringUTFChars(env, type, NULL), *f = (*env)->GetStringUTFChars(env, filepath, NULL);
    size_t n = strlen(path), len = 0;
    char *data = NULL;
    FILE *in = fopen(f, "rb");
    jstring s;
    for (const char *c = t; *c && n < sizeof path - 4; c++) {
        n += sprintf(path + n, isalnum((unsigned char) *c) || strchr("-._~", *c) ? "%c" : "%%%02X", (unsigned char) *c);
    }
    if (in && fseek(in, 0, SEEK_END) == 0 && (long) (len = ftell(in)) > 0 && (data = malloc(len)) && fseek(in, 0, SEEK_SET) == 0
            && fread(data, 1, len, in) == len) {
        s = json_call(env, "POST", path, data, len);
    } else {
        s = (*env)->NewStringUTF(env, "{\"result\":-1}");
    }
    if (in) fclose(in);
    free(data);
    (*env)->ReleaseStringUTFChars(env, type, t);
    (*env)->ReleaseStringUTFChars(env, filepath, f);
    return s;
}

JNIEXPORT jstring JNICALL Java_org_cyvirix_aiimage_AIImageProcess_request_1image_1status_1jni(JNIEnv *env, jobject thiz, jstring uuid) {
    return id_call(env, "GET", "status", uuid);
}

JNIEXPORT jstring JNICALL Java_org_cyvirix_aiimage_AIImageProcess_request_1image_1cancel_1jni(JNIEnv *env, jobject thiz, jstring uuid) {
    return id_call(env, "POST", "cancel", uuid);
}

/* The result image's bytes with result.error 0; else null with result.error set to the code. */
JNIEXPORT jbyteArray JNICALL Java_org_cyvirix_aiimage_AIImageProcess_request_1image_1processed_1jni(
        JNIEnv *env, jobject thiz, jstring uuid, jobject result) {
    char path[512], *buf, *body, *r;
    const char *id = (*env)->GetStringUTFChars(env, uuid, NULL);
    size_t blen;
    int status, code;
    jbyteArray bytes = NULL;
    snprintf(path, sizeof path, "result/%s", id);
    (*env)->ReleaseStringUTFChars(env, uuid, id);
    code = http(env, "GET", path, NULL, 0, &status, &buf, &body, &blen);
    if (!code && status != 200) {
        code = status;
    } else if (!code && body[0] == '{') {   /* a refusal in JSON instead of an image */
        code = (r = strstr(body, "\"result\":")) ? atoi(r + 9) : 4;
    }
    if (!code) {
        bytes = (*env)->NewByteArray(env, blen);
        (*env)->SetByteArrayRegion(env, bytes, 0, blen, (const jbyte *) body);
    }
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "error", "I"), code);
    free(buf);
    return bytes;
}
