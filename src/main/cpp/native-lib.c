/*
 * native-lib: Utils.getWithWmsAuth and Utils.getStmAuth sign a stream link with a wmsAuthSign
 * token (the public WMSAuth hotlink-protection format):
 *   hash_value  = Base64(MD5(ip + key + server_time + validminutes))
 *   wmsAuthSign = Base64("server_time=<time>&hash_value=<hash>&validminutes=<minutes>")
 * appended to the link as "?wmsAuthSign=..." (or "&wmsAuthSign=..." when it has a query).
 * Arguments: (link, key, ip, validminutes, server_time). getStmAuth signs the same way.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};
static const int S[16] = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

static void md5(const unsigned char *msg, size_t len, unsigned char out[16]) {
    uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    size_t total = (len + 8) / 64 * 64 + 64;
    unsigned char *buf = calloc(total, 1);
    memcpy(buf, msg, len);
    buf[len] = 0x80;
    for (int i = 0; i < 8; i++) {
        buf[total - 8 + i] = (unsigned char) ((uint64_t) len * 8 >> (8 * i));
    }
    for (size_t off = 0; off < total; off += 64) {
        uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
        for (int i = 0; i < 16; i++) {
            const unsigned char *p = buf + off + 4 * i;
            w[i] = p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24;
        }
        for (int i = 0; i < 64; i++) {
            uint32_t f;
            int g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) % 16;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) % 16;
            } else {
                f = c ^ (b | ~d);
                g = 7 * i % 16;
            }
            uint32_t x = a + f + K[i] + w[g];
            int s = S[i / 16 * 4 + i % 4];
            a = d;
            d = c;
            c = b;
            b += x << s | x >> (32 - s);
        }
        h[0] += a;
        h[1] += b;
        h[2] += c;
        h[3] += d;
    }
    free(buf);
    for (int i = 0; i < 16; i++) {
        out[i] = (unsigned char) (h[i / 4] >> (8 * (i % 4)));
    }
}

static char *base64(const unsigned char *in, size_t len) {
    static const char T[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = malloc((len + 2) / 3 * 4 + 1), *p = out;
    for (size_t i = 0; i < len; i += 3) {
        uint32_t v = (uint32_t) in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        *p++ = T[v >> 18 & 63];
        *p++ = T[v >> 12 & 63];
        *p++ = i + 1 < len ? T[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? T[v & 63] : '=';
    }
    *p = 0;
    return out;
}

static jstring sign(JNIEnv *env, jstring link, jstring key, jstring ip, jstring minutes, jstring time) {
    jstring args[5] = {link, key, ip, minutes, time};
    const char *v[5];
    size_t n = 64;
    for (int i = 0; i < 5; i++) {
        v[i] = (*env)->GetStringUTFChars(env, args[i], NULL);
        n += strlen(v[i]);
    }
    char *text = malloc(n);
    unsigned char digest[16];
    snprintf(text, n, "%s%s%s%s", v[2], v[1], v[4], v[3]);
    md5((unsigned char *) text, strlen(text), digest);
    char *hash = base64(digest, 16);
    snprintf(text, n, "server_time=%s&hash_value=%s&validminutes=%s", v[4], hash, v[3]);
    char *token = base64((unsigned char *) text, strlen(text));
    size_t size = strlen(v[0]) + strlen(token) + 14;
    char *url = malloc(size);
    snprintf(url, size, "%s%cwmsAuthSign=%s", v[0], strchr(v[0], '?') ? '&' : '?', token);
    jstring result = (*env)->NewStringUTF(env, url);
    for (int i = 0; i < 5; i++) {
        (*env)->ReleaseStringUTFChars(env, args[i], v[i]);
    }
    free(text);
    free(hash);
    free(token);
    free(url);
    return result;
}

JNIEXPORT jstring JNICALL Java_net_hd_streamz_Utils_getWithWmsAuth(JNIEnv *env, jclass clazz, jstring link,
        jstring key, jstring ip, jstring minutes, jstring time) {
    return sign(env, link, key, ip, minutes, time);
}

JNIEXPORT jstring JNICALL Java_net_hd_streamz_Utils_getStmAuth(JNIEnv *env, jclass clazz, jstring link,
        jstring key, jstring ip, jstring minutes, jstring time) {
    return sign(env, link, key, ip, minutes, time);
}
