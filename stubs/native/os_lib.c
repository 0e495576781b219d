/*
 * Stand-in for: the native library "os-lib" (libos-lib.so), the body of the native methods of
 * cc.norsavio.oslib.utils.NativeUtils. Own code, written from the app's callers. It implements the
 * stand-in protocol shared with the replacement server (stubs/server/Proto.java, same definitions):
 *
 *   getAppState(pkg, ts)        = hex(SHA-256(pkg + ":" + ts))         request signature, main API "verify" calls
 *   getObjConfigState(x)        = hex(SHA-256("obj:" + x))             storage-token service, report upload
 *   getSafeConfigState(x)       = hex(SHA-256("safe:" + x))            kdoc API
 *   getForwardConfigState(x)    = hex(SHA-256("forward:" + x))         LLM gateway
 *   getAesIv(toVec)             = first 16 bytes of SHA-256(toVec)
 *   aesEncrypt(data, key, toVec)/aesDecrypt(str, key, toVec)
 *                               = AES-128-CBC, PKCS5 padding, Base64 text; key = UTF-8 bytes of key
 *                                 when they are 16 bytes, else first 16 bytes of SHA-256(key);
 *                                 iv = getAesIv(toVec)
 *   getAesObsKey()/getAesObsIv() = ASCII "stub.obs.key.16b" / "stub.obs.iv.16by" (the server
 *                                 encrypts storage tokens with them)
 *   aesDecryptOBS(data)         = AES-128-CBC decrypt of Base64 data with that key and iv
 *   appAesDecrypt(data, toVec)  = aesDecrypt with key ASCII "stub.app.key.16b" and iv getAesIv(toVec)
 *
 * Strings cross JNI as real UTF-8 (through String.getBytes / new String), not modified UTF-8.
 * A decryption failure returns "" (as the app's own Java decryptor does).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ------------------------------------------------------------------ SHA-256 (FIPS 180-4) */

typedef struct {
    uint32_t h[8];
    uint64_t len;
    uint8_t buf[64];
    size_t n;
} sha256_ctx;

static const uint32_t K256[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    for (int i = 0; i < 16; i++)
        w[i] = (uint32_t) p[4 * i] << 24 | (uint32_t) p[4 * i + 1] << 16 | (uint32_t) p[4 * i + 2] << 8 | p[4 * i + 3];
    for (int i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3]; e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (int i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K256[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1; d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t iv[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memcpy(c->h, iv, sizeof iv);
    c->len = 0;
    c->n = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t len) {
    c->len += len;
    while (len > 0) {
        size_t k = 64 - c->n < len ? 64 - c->n : len;
        memcpy(c->buf + c->n, p, k);
        c->n += k; p += k; len -= k;
        if (c->n == 64) {
            sha256_block(c, c->buf);
            c->n = 0;
        }
    }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32]) {
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    sha256_update(c, &pad, 1);
    while (c->n != 56) sha256_update(c, &zero, 1);
    for (int i = 0; i < 8; i++) lenb[i] = (uint8_t) (bits >> (56 - 8 * i));
    sha256_update(c, lenb, 8);
    for (int i = 0; i < 8; i++) {
        out[4 * i] = (uint8_t) (c->h[i] >> 24); out[4 * i + 1] = (uint8_t) (c->h[i] >> 16);
        out[4 * i + 2] = (uint8_t) (c->h[i] >> 8); out[4 * i + 3] = (uint8_t) c->h[i];
    }
}

/* ------------------------------------------------------------------ AES-128 (FIPS 197) */

static uint8_t SBOX[256], INV_SBOX[256];

static uint8_t rotl8(uint8_t x, int s) { return (uint8_t) ((x << s) | (x >> (8 - s))); }
static uint8_t xtime(uint8_t x) { return (uint8_t) ((x << 1) ^ ((x & 0x80) ? 0x1b : 0)); }

static uint8_t gmul(uint8_t a, uint8_t b) {
    uint8_t r = 0;
    while (b) {
        if (b & 1) r ^= a;
        a = xtime(a);
        b >>= 1;
    }
    return r;
}

/* The S-box from its definition: multiplicative inverse in GF(2^8) followed by the affine map. */
__attribute__((constructor)) static void aes_tables(void) {
    uint8_t p = 1, q = 1;
    do {
        p = (uint8_t) (p ^ xtime(p));            /* p *= 3 */
        q ^= (uint8_t) (q << 1);                   /* q /= 3 */
        q ^= (uint8_t) (q << 2);
        q ^= (uint8_t) (q << 4);
        if (q & 0x80) q ^= 0x09;
        SBOX[p] = (uint8_t) (q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63);
    } while (p != 1);
    SBOX[0] = 0x63;
    for (int i = 0; i < 256; i++) INV_SBOX[SBOX[i]] = (uint8_t) i;
}

static void aes_expand(const uint8_t key[16], uint8_t rk[176]) {
    uint8_t rcon = 1;
    memcpy(rk, key, 16);
    for (int i = 16; i < 176; i += 4) {
        uint8_t t[4];
        memcpy(t, rk + i - 4, 4);
        if (i % 16 == 0) {
            uint8_t u = t[0];
            t[0] = (uint8_t) (SBOX[t[1]] ^ rcon); t[1] = SBOX[t[2]]; t[2] = SBOX[t[3]]; t[3] = SBOX[u];
            rcon = xtime(rcon);
        }
        for (int j = 0; j < 4; j++) rk[i + j] = (uint8_t) (rk[i - 16 + j] ^ t[j]);
    }
}

static void add_key(uint8_t s[16], const uint8_t *k) { for (int i = 0; i < 16; i++) s[i] ^= k[i]; }

static void aes_encrypt_block(const uint8_t rk[176], uint8_t s[16]) {
    uint8_t t[16];
    add_key(s, rk);
    for (int round = 1; round <= 10; round++) {
        for (int i = 0; i < 16; i++) s[i] = SBOX[s[i]];
        for (int c = 0; c < 4; c++) for (int r = 0; r < 4; r++) t[r + 4 * c] = s[r + 4 * ((c + r) % 4)];
        if (round < 10) {
            for (int c = 0; c < 4; c++) {
                uint8_t *a = t + 4 * c, a0 = a[0], a1 = a[1], a2 = a[2], a3 = a[3];
                s[4 * c] = (uint8_t) (xtime(a0) ^ xtime(a1) ^ a1 ^ a2 ^ a3);
                s[4 * c + 1] = (uint8_t) (a0 ^ xtime(a1) ^ xtime(a2) ^ a2 ^ a3);
                s[4 * c + 2] = (uint8_t) (a0 ^ a1 ^ xtime(a2) ^ xtime(a3) ^ a3);
                s[4 * c + 3] = (uint8_t) (xtime(a0) ^ a0 ^ a1 ^ a2 ^ xtime(a3));
            }
        } else {
            memcpy(s, t, 16);
        }
        add_key(s, rk + 16 * round);
    }
}

static void aes_decrypt_block(const uint8_t rk[176], uint8_t s[16]) {
    uint8_t t[16];
    add_key(s, rk + 160);
    for (int round = 9; round >= 0; round--) {
        for (int c = 0; c < 4; c++) for (int r = 0; r < 4; r++) t[r + 4 * ((c + r) % 4)] = s[r + 4 * c];
        for (int i = 0; i < 16; i++) s[i] = INV_SBOX[t[i]];
        add_key(s, rk + 16 * round);
        if (round > 0) {
            for (int c = 0; c < 4; c++) {
                uint8_t a0 = s[4 * c], a1 = s[4 * c + 1], a2 = s[4 * c + 2], a3 = s[4 * c + 3];
                s[4 * c] = (uint8_t) (gmul(a0, 14) ^ gmul(a1, 11) ^ gmul(a2, 13) ^ gmul(a3, 9));
                s[4 * c + 1] = (uint8_t) (gmul(a0, 9) ^ gmul(a1, 14) ^ gmul(a2, 11) ^ gmul(a3, 13));
                s[4 * c + 2] = (uint8_t) (gmul(a0, 13) ^ gmul(a1, 9) ^ gmul(a2, 14) ^ gmul(a3, 11));
                s[4 * c + 3] = (uint8_t) (gmul(a0, 11) ^ gmul(a1, 13) ^ gmul(a2, 9) ^ gmul(a3, 14));
            }
        }
    }
}

/* CBC with PKCS#5/7 padding. Returns a malloc'ed buffer; *outlen gets its length. */
static uint8_t *cbc_encrypt(const uint8_t key[16], const uint8_t iv[16], const uint8_t *in, size_t len, size_t *outlen) {
    uint8_t rk[176], prev[16];
    size_t n = (len / 16 + 1) * 16;
    uint8_t *out = malloc(n);
    if (!out) return NULL;
    memcpy(out, in, len);
    memset(out + len, (int) (n - len), n - len);
    aes_expand(key, rk);
    memcpy(prev, iv, 16);
    for (size_t i = 0; i < n; i += 16) {
        for (int j = 0; j < 16; j++) out[i + j] ^= prev[j];
        aes_encrypt_block(rk, out + i);
        memcpy(prev, out + i, 16);
    }
    *outlen = n;
    return out;
}

/* Returns NULL on bad length or bad padding. */
static uint8_t *cbc_decrypt(const uint8_t key[16], const uint8_t iv[16], const uint8_t *in, size_t len, size_t *outlen) {
    uint8_t rk[176], prev[16], cur[16];
    if (len == 0 || len % 16 != 0) return NULL;
    uint8_t *out = malloc(len);
    if (!out) return NULL;
    aes_expand(key, rk);
    memcpy(prev, iv, 16);
    for (size_t i = 0; i < len; i += 16) {
        memcpy(cur, in + i, 16);
        memcpy(out + i, in + i, 16);
        aes_decrypt_block(rk, out + i);
        for (int j = 0; j < 16; j++) out[i + j] ^= prev[j];
        memcpy(prev, cur, 16);
    }
    uint8_t pad = out[len - 1];
    if (pad < 1 || pad > 16) { free(out); return NULL; }
    for (size_t i = len - pad; i < len; i++) if (out[i] != pad) { free(out); return NULL; }
    *outlen = len - pad;
    return out;
}

/* ------------------------------------------------------------------ Base64 (RFC 4648, padded, no line breaks) */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *b64_encode(const uint8_t *in, size_t len) {
    char *out = malloc(4 * ((len + 2) / 3) + 1), *o = out;
    if (!out) return NULL;
    for (size_t i = 0; i < len; i += 3) {
        uint32_t v = (uint32_t) in[i] << 16 | (i + 1 < len ? (uint32_t) in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        *o++ = B64[v >> 18 & 63];
        *o++ = B64[v >> 12 & 63];
        *o++ = i + 1 < len ? B64[v >> 6 & 63] : '=';
        *o++ = i + 2 < len ? B64[v & 63] : '=';
    }
    *o = 0;
    return out;
}

/* Skips whitespace; accepts '-' and '_' too. Returns NULL on a bad character. */
static uint8_t *b64_decode(const char *in, size_t len, size_t *outlen) {
    uint8_t *out = malloc(len / 4 * 3 + 3);
    uint32_t acc = 0;
    int bits = 0;
    size_t n = 0;
    if (!out) return NULL;
    for (size_t i = 0; i < len; i++) {
        char ch = in[i];
        int v;
        if (ch >= 'A' && ch <= 'Z') v = ch - 'A';
        else if (ch >= 'a' && ch <= 'z') v = ch - 'a' + 26;
        else if (ch >= '0' && ch <= '9') v = ch - '0' + 52;
        else if (ch == '+' || ch == '-') v = 62;
        else if (ch == '/' || ch == '_') v = 63;
        else if (ch == '=') break;
        else if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t') continue;
        else { free(out); return NULL; }
        acc = acc << 6 | (uint32_t) v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[n++] = (uint8_t) (acc >> bits);
        }
    }
    *outlen = n;
    return out;
}

/* ------------------------------------------------------------------ protocol pieces */

static const uint8_t OBS_KEY[16] = "stub.obs.key.16b";
static const uint8_t OBS_IV[16] = "stub.obs.iv.16by";
static const uint8_t APP_KEY[16] = "stub.app.key.16b";

typedef struct { uint8_t *p; size_t n; } buf;

static void sha256_hex(const uint8_t *a, size_t an, const uint8_t *b, size_t bn, char hex[65]) {
    uint8_t d[32];
    sha256_ctx c;
    sha256_init(&c);
    sha256_update(&c, a, an);
    sha256_update(&c, b, bn);
    sha256_final(&c, d);
    for (int i = 0; i < 32; i++) {
        hex[2 * i] = "0123456789abcdef"[d[i] >> 4];
        hex[2 * i + 1] = "0123456789abcdef"[d[i] & 15];
    }
    hex[64] = 0;
}

static void derive16(const buf *in, uint8_t out[16]) {
    uint8_t d[32];
    sha256_ctx c;
    sha256_init(&c);
    sha256_update(&c, in->p, in->n);
    sha256_final(&c, d);
    memcpy(out, d, 16);
}

static void key16(const buf *key, uint8_t out[16]) {
    if (key->n == 16) memcpy(out, key->p, 16);
    else derive16(key, out);
}

/* ------------------------------------------------------------------ JNI helpers (real UTF-8) */

static buf utf8(JNIEnv *env, jstring s) {
    buf b = {NULL, 0};
    if (s == NULL) {
        b.p = calloc(1, 1);
        return b;
    }
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, m, cs);
    if ((*env)->ExceptionCheck(env) || arr == NULL) {
        (*env)->ExceptionClear(env);
        b.p = calloc(1, 1);
        return b;
    }
    b.n = (size_t) (*env)->GetArrayLength(env, arr);
    b.p = malloc(b.n + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, (jsize) b.n, (jbyte *) b.p);
    b.p[b.n] = 0;
    return b;
}

static jstring from_utf8(JNIEnv *env, const uint8_t *p, size_t n) {
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (const jbyte *) p);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, cls, ctor, arr, (*env)->NewStringUTF(env, "UTF-8"));
}

static jbyteArray to_array(JNIEnv *env, const uint8_t *p, size_t n) {
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (const jbyte *) p);
    return arr;
}

static jstring state_of(JNIEnv *env, const char *prefix, jstring input) {
    char hex[65];
    buf in = utf8(env, input);
    sha256_hex((const uint8_t *) prefix, strlen(prefix), in.p, in.n, hex);
    free(in.p);
    return (*env)->NewStringUTF(env, hex);
}

static jstring encrypt_text(JNIEnv *env, const uint8_t key[16], const uint8_t iv[16], jstring text) {
    buf in = utf8(env, text);
    size_t n;
    uint8_t *ct = cbc_encrypt(key, iv, in.p, in.n, &n);
    free(in.p);
    if (!ct) return (*env)->NewStringUTF(env, "");
    char *b64 = b64_encode(ct, n);
    free(ct);
    jstring r = (*env)->NewStringUTF(env, b64 ? b64 : "");
    free(b64);
    return r;
}

static jstring decrypt_text(JNIEnv *env, const uint8_t key[16], const uint8_t iv[16], jstring data) {
    buf in = utf8(env, data);
    size_t n, pn;
    uint8_t *ct = b64_decode((const char *) in.p, in.n, &n);
    free(in.p);
    if (!ct) return (*env)->NewStringUTF(env, "");
    uint8_t *pt = cbc_decrypt(key, iv, ct, n, &pn);
    free(ct);
    if (!pt) return (*env)->NewStringUTF(env, "");
    jstring r = from_utf8(env, pt, pn);
    free(pt);
    return r;
}

static void iv_of(JNIEnv *env, jstring toVec, uint8_t iv[16]) {
    buf v = utf8(env, toVec);
    derive16(&v, iv);
    free(v.p);
}

/* ------------------------------------------------------------------ exported natives */

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_cc_norsavio_oslib_utils_NativeUtils_##name

NATIVE(jstring, getObjConfigState)(JNIEnv *env, jclass cls, jstring s) { return state_of(env, "obj:", s); }
NATIVE(jstring, getSafeConfigState)(JNIEnv *env, jclass cls, jstring s) { return state_of(env, "safe:", s); }
NATIVE(jstring, getForwardConfigState)(JNIEnv *env, jclass cls, jstring s) { return state_of(env, "forward:", s); }

NATIVE(jstring, getAppState)(JNIEnv *env, jclass cls, jstring pkg, jstring ts) {
    char hex[65];
    buf p = utf8(env, pkg), t = utf8(env, ts);
    uint8_t *joined = malloc(p.n + 1 + t.n);
    memcpy(joined, p.p, p.n);
    joined[p.n] = ':';
    memcpy(joined + p.n + 1, t.p, t.n);
    sha256_hex(joined, p.n + 1 + t.n, NULL, 0, hex);
    free(joined);
    free(p.p);
    free(t.p);
    return (*env)->NewStringUTF(env, hex);
}

NATIVE(jbyteArray, getAesIv)(JNIEnv *env, jclass cls, jstring toVec) {
    uint8_t iv[16];
    iv_of(env, toVec, iv);
    return to_array(env, iv, 16);
}

NATIVE(jbyteArray, getAesObsIv)(JNIEnv *env, jclass cls) { return to_array(env, OBS_IV, 16); }
NATIVE(jbyteArray, getAesObsKey)(JNIEnv *env, jclass cls) { return to_array(env, OBS_KEY, 16); }

NATIVE(jstring, aesEncrypt)(JNIEnv *env, jclass cls, jstring data, jstring key, jstring toVec) {
    uint8_t k[16], iv[16];
    buf kb = utf8(env, key);
    key16(&kb, k);
    free(kb.p);
    iv_of(env, toVec, iv);
    return encrypt_text(env, k, iv, data);
}

NATIVE(jstring, aesDecrypt)(JNIEnv *env, jclass cls, jstring str, jstring key, jstring toVec) {
    uint8_t k[16], iv[16];
    buf kb = utf8(env, key);
    key16(&kb, k);
    free(kb.p);
    iv_of(env, toVec, iv);
    return decrypt_text(env, k, iv, str);
}

NATIVE(jstring, aesDecryptOBS)(JNIEnv *env, jclass cls, jstring data) { return decrypt_text(env, OBS_KEY, OBS_IV, data); }

NATIVE(jstring, appAesDecrypt)(JNIEnv *env, jclass cls, jstring data, jstring toVec) {
    uint8_t iv[16];
    iv_of(env, toVec, iv);
    return decrypt_text(env, APP_KEY, iv, data);
}
