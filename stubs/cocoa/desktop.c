/*
 * Stand-in for the Cocoa desktop and its user: the table of native objects, the screens, and the
 * one way in (standin.Desktop.act) through which a test or a scripted run presses buttons, types,
 * moves, resizes and closes windows, asks for redraws and changes the displays. Each action calls
 * the same Java callbacks Cocoa would, on the calling thread, which is never the event dispatch
 * thread. What Cocoa does on its own, after a user act or a call of the peers, is here too: the
 * target takes new bounds before they are reported, resized windows are redrawn, and windows
 * become key and post their events.
 * Loaded with -agentpath:libcocoa.so[=trace][,actions=FILE]: with actions, a thread of its own
 * runs FILE's lines one by one, waiting for each line's target to exist.
 */
#include "cocoa.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

JavaVM *gVM;
Obj gObjects[MAX_OBJECTS];
int gTrace;
static pthread_mutex_t gLock = PTHREAD_MUTEX_INITIALIZER;
static int gNext = 1;
int gKeyboardNavigation;
int gPointer[2];

void trace(const char *fmt, ...) {
    if (!gTrace) return;
    va_list ap;
    va_start(ap, fmt);
    printf("cocoa: ");
    vprintf(fmt, ap);
    printf("\n");
    fflush(stdout);
    va_end(ap);
}

JNIEnv *env_for_thread(void) {
    JNIEnv *env;
    if ((*gVM)->GetEnv(gVM, (void **)&env, JNI_VERSION_1_8) != JNI_OK) {
        (*gVM)->AttachCurrentThreadAsDaemon(gVM, (void **)&env, NULL);
    }
    return env;
}

/* ---------------------------------------------------------------- objects */

int obj_new(const char *kind, JNIEnv *env, jobject peer, int parent) {
    pthread_mutex_lock(&gLock);
    int h = gNext;
    while (gObjects[h].used) {
        if (++h >= MAX_OBJECTS) h = 1;
    }
    gNext = h + 1 < MAX_OBJECTS ? h + 1 : 1;
    Obj *o = &gObjects[h];
    memset(o, 0, sizeof(Obj));
    o->used = 1;
    snprintf(o->kind, sizeof o->kind, "%s", kind);
    o->peer = (peer != NULL) ? (*env)->NewGlobalRef(env, peer) : NULL;
    o->parent = parent;
    o->refs = 1;
    pthread_mutex_unlock(&gLock);
    trace("new %s %d in %d", kind, h, parent);
    return h;
}

Obj *obj_get(jlong handle) {
    if (handle <= 0 || handle >= MAX_OBJECTS || !gObjects[handle].used) return NULL;
    return &gObjects[handle];
}

void obj_free(int handle) {
    Obj *o = obj_get(handle);
    if (o == NULL) return;
    trace("free %s %d", o->kind, handle);
    if (o->peer != NULL) (*env_for_thread())->DeleteGlobalRef(env_for_thread(), o->peer);
    for (int i = 0; i < o->nprops; i++) free(o->props[i].value);
    item_clear(handle);
    free(o->items);
    free(o->log);
    free(o->pixels);
    o->used = 0;
}

void pset(jlong handle, const char *key, const char *fmt, ...) {
    Obj *o = obj_get(handle);
    if (o == NULL) return;
    char buf[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    pthread_mutex_lock(&gLock);
    int i;
    for (i = 0; i < o->nprops && strcmp(o->props[i].key, key) != 0; i++) ;
    if (i == o->nprops && o->nprops < MAX_PROPS) {
        snprintf(o->props[i].key, sizeof o->props[i].key, "%s", key);
        o->props[i].value = NULL;
        o->nprops++;
    }
    if (i < MAX_PROPS) {
        free(o->props[i].value);
        o->props[i].value = strdup(buf);
    }
    pthread_mutex_unlock(&gLock);
    trace("set %d %s=%s", (int)handle, key, buf);
}

const char *pget(jlong handle, const char *key) {
    Obj *o = obj_get(handle);
    if (o == NULL) return NULL;
    for (int i = 0; i < o->nprops; i++) {
        if (strcmp(o->props[i].key, key) == 0) return o->props[i].value;
    }
    return NULL;
}

int pgeti(jlong handle, const char *key, int def) {
    const char *v = pget(handle, key);
    return v != NULL ? atoi(v) : def;
}

void item_insert(jlong handle, int index, const char *text) {
    Obj *o = obj_get(handle);
    if (o == NULL) return;
    if (index < 0 || index > o->nitems) index = o->nitems;
    o->items = realloc(o->items, sizeof(char *) * (o->nitems + 1));
    memmove(&o->items[index + 1], &o->items[index], sizeof(char *) * (o->nitems - index));
    o->items[index] = strdup(text);
    o->nitems++;
}

void item_remove(jlong handle, int index) {
    Obj *o = obj_get(handle);
    if (o == NULL || index < 0 || index >= o->nitems) return;
    free(o->items[index]);
    memmove(&o->items[index], &o->items[index + 1], sizeof(char *) * (o->nitems - index - 1));
    o->nitems--;
}

void item_clear(jlong handle) {
    Obj *o = obj_get(handle);
    if (o == NULL) return;
    for (int i = 0; i < o->nitems; i++) free(o->items[i]);
    o->nitems = 0;
}

void log_add(jlong handle, const char *fmt, ...) {
    Obj *o = obj_get(handle);
    if (o == NULL) return;
    va_list ap, again;
    va_start(ap, fmt);
    va_copy(again, ap);
    int size = vsnprintf(NULL, 0, fmt, ap) + 1;
    char *buf = malloc(size);
    vsnprintf(buf, size, fmt, again);
    va_end(again);
    va_end(ap);
    pthread_mutex_lock(&gLock);
    size_t old = o->log ? strlen(o->log) : 0;
    o->log = realloc(o->log, old + strlen(buf) + 2);
    strcpy(o->log + old, buf);
    strcat(o->log, "\n");
    pthread_mutex_unlock(&gLock);
    trace("%s %d: %s", o->kind, (int)handle, buf);
    free(buf);
}

/* ---------------------------------------------------------------- Java values */

char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static int call_int(JNIEnv *env, jobject o, const char *cls, const char *name) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, c, name, "()I"));
}

int font_size(JNIEnv *env, jobject font) {
    return font != NULL ? call_int(env, font, "java/awt/Font", "getSize") : 13;
}

int color_rgb(JNIEnv *env, jobject color) {
    return color != NULL ? call_int(env, color, "java/awt/Color", "getRGB") : 0;
}

static jobject new_object(JNIEnv *env, const char *cls, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    va_list ap;
    va_start(ap, sig);
    jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), ap);
    va_end(ap);
    return o;
}

jobject new_dimension(JNIEnv *env, int w, int h) {
    return new_object(env, "java/awt/Dimension", "(II)V", w, h);
}

jobject new_rectangle(JNIEnv *env, int x, int y, int w, int h) {
    return new_object(env, "java/awt/Rectangle", "(IIII)V", x, y, w, h);
}

jobject new_insets(JNIEnv *env, int top, int left, int bottom, int right) {
    return new_object(env, "java/awt/Insets", "(IIII)V", top, left, bottom, right);
}

int window_view(int window) {
    Obj *o = obj_get(window);
    if (o != NULL && strcmp(o->kind, "window") == 0) return pgeti(window, "view", 0);
    return window;
}

/* ---------------------------------------------------------------- screens */

static int gScreens[8];
static int gScreenCount;
jobject gEnvironment;   /* the CGraphicsEnvironment, for display changes */

int screen_count(void) { return gScreenCount; }
int screen_handle(int index) { return (index >= 0 && index < gScreenCount) ? gScreens[index] : 0; }

int screen_index_for(int x, int y) {
    for (int i = 0; i < gScreenCount; i++) {
        Obj *s = obj_get(gScreens[i]);
        if (x >= s->x && x < s->x + s->w && y >= s->y && y < s->y + s->h) return i;
    }
    return -1;
}

/* Screens side by side, left to right, each "WxH"; the first has the menu bar. */
static void set_screens(JNIEnv *env, char **sizes, int n) {
    int x = 0;
    for (int i = 0; i < n && i < 8; i++) {
        if (i >= gScreenCount) gScreens[i] = obj_new("screen", env, NULL, 0);
        Obj *s = obj_get(gScreens[i]);
        sscanf(sizes[i], "%dx%d", &s->w, &s->h);
        s->x = x;
        s->y = 0;
        x += s->w;
        pset(gScreens[i], "depth", "32");
        pset(gScreens[i], "refresh", "60");
        pset(gScreens[i], "dpi", "72");
        pset(gScreens[i], "menubar", i == 0 ? "22" : "0");
    }
    for (int i = n; i < gScreenCount; i++) obj_free(gScreens[i]);
    gScreenCount = n;
}

/* The desktop starts with one screen. */
void init_desktop(void) {
    if (gScreenCount == 0) {
        char *main[] = {"1440x900"};
        set_screens(NULL, main, 1);
    }
}

/* ---------------------------------------------------------------- actions */

static int find(const char *spec) {
    if (spec == NULL) return 0;
    char *end;
    long h = strtol(spec, &end, 10);
    if (*end == 0) return obj_get(h) ? (int)h : 0;
    char kind[32], label[256] = "";
    sscanf(spec, "%31[^:]:%255[^\n]", kind, label);
    for (int i = MAX_OBJECTS - 1; i > 0; i--) {
        Obj *o = &gObjects[i];
        if (!o->used || strcmp(o->kind, kind) != 0) continue;
        const char *l = pget(i, "label");
        if (l == NULL) l = pget(i, "title");
        if (label[0] == 0 || (l != NULL && strcmp(l, label) == 0)) return i;
    }
    return 0;
}

static jclass proxy_class(JNIEnv *env) {
    return (*env)->FindClass(env, "apple/awt/EventFactoryProxy");
}

static void call_proxy(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass c = proxy_class(env);
    va_list ap;
    va_start(ap, sig);
    (*env)->CallStaticVoidMethodV(env, c, (*env)->GetStaticMethodID(env, c, name, sig), ap);
    va_end(ap);
}

static void call_peer(JNIEnv *env, jobject peer, const char *name, const char *sig, ...) {
    jclass c = (*env)->GetObjectClass(env, peer);
    jmethodID m = NULL;
    /* private callbacks are looked up on the peer's class and its superclasses */
    while (c != NULL && (m = (*env)->GetMethodID(env, c, name, sig)) == NULL) {
        (*env)->ExceptionClear(env);
        c = (*env)->GetSuperclass(env, c);
    }
    if (m == NULL) return;
    va_list ap;
    va_start(ap, sig);
    (*env)->CallNonvirtualVoidMethodV(env, peer, c, m, ap);
    va_end(ap);
}

static jobject peer_target(JNIEnv *env, jobject peer) {
    jclass c = (*env)->FindClass(env, "apple/awt/CComponent");
    return (*env)->GetObjectField(env, peer, (*env)->GetFieldID(env, c, "fTarget", "Ljava/awt/Component;"));
}

static void describe(int h, char *out, size_t size) {
    Obj *o = obj_get(h);
    if (o == NULL) { snprintf(out, size, "error: no object %d", h); return; }
    size_t n = snprintf(out, size, "%s parent=%d bounds=%d,%d,%d,%d refs=%d", o->kind, o->parent, o->x, o->y, o->w, o->h, o->refs);
    for (int i = 0; i < o->nprops && n < size; i++) n += snprintf(out + n, size - n, " %s=%s", o->props[i].key, o->props[i].value);
    if (n < size) n += snprintf(out + n, size - n, " items=[");
    for (int i = 0; i < o->nitems && n < size; i++) n += snprintf(out + n, size - n, "%s%s", i ? "|" : "", o->items[i]);
    if (n < size) n += snprintf(out + n, size - n, "]");
    if (o->log != NULL && n < size) snprintf(out + n, size - n, "\n%s", o->log);
}

/* ---------------------------------------------------------------- what Cocoa does on its own */

static void post(JNIEnv *env, jobject event) {
    jclass c = (*env)->FindClass(env, "apple/awt/CToolkit");
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "postEvent", "(Ljava/awt/AWTEvent;)V"), event);
}

/* Posts a WindowEvent for a window, as Cocoa's native side does; the states count for WINDOW_STATE_CHANGED. */
static void post_window_event(JNIEnv *env, int w, int id, int oldState, int newState) {
    post(env, new_object(env, "java/awt/event/WindowEvent", "(Ljava/awt/Window;III)V", peer_target(env, obj_get(w)->peer), id, oldState, newState));
}

/* Cocoa asks a window's view to draw a rectangle into a graphics context. */
static void draw(JNIEnv *env, int h, jlong gc, int x, int y, int w, int ht) {
    call_proxy(env, "drawRectForView", "(JIIIIZLjava/lang/Object;J)V", (jlong)window_view(h), x, y, w, ht, JNI_TRUE, obj_get(h)->peer, gc);
}

/*
 * Cocoa redraws a resized window's content on its own thread's next pass, never inside the call
 * that resized it: this thread draws the shown windows marked in gRedraw, one after another, into
 * each view's own graphics context.
 */
static pthread_mutex_t gRedrawLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t gRedrawWanted = PTHREAD_COND_INITIALIZER;
static char gRedraw[MAX_OBJECTS];

static void *redraw_windows(void *unused) {
    pthread_mutex_lock(&gRedrawLock);
    for (;;) {
        char *mark;
        while ((mark = memchr(gRedraw, 1, MAX_OBJECTS)) == NULL) pthread_cond_wait(&gRedrawWanted, &gRedrawLock);
        *mark = 0;
        pthread_mutex_unlock(&gRedrawLock);
        int h = mark - gRedraw;
        Obj *o = obj_get(h);
        if (o != NULL && pgeti(h, "visible", 0)) {
            JNIEnv *env = env_for_thread();
            draw(env, h, view_graphics(env, window_view(h)), 0, 0, o->w, o->h);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
        }
        pthread_mutex_lock(&gRedrawLock);
    }
    return NULL;
}

/*
 * A window or view takes new bounds, moved or resized by the user or the program: the target
 * takes them first (no callback carries them), then the move and the resize are reported, and a
 * resized window is redrawn.
 */
void bounds_changed(JNIEnv *env, int h, int x, int y, int w, int ht) {
    Obj *o = obj_get(h), *view = obj_get(pgeti(h, "view", 0));
    int moved = x != o->x || y != o->y, resized = w != o->w || ht != o->h;
    if (view != NULL) { view->w += w - o->w; view->h += ht - o->h; }
    o->x = x; o->y = y; o->w = w; o->h = ht;
    if (o->peer == NULL) return;
    jobject target = peer_target(env, o->peer);
    jclass c = (*env)->FindClass(env, "java/awt/Component");
    const char *fields[] = {"x", "y", "width", "height"};
    int values[] = {x, y, w, ht};
    for (int i = 0; i < 4; i++) (*env)->SetIntField(env, target, (*env)->GetFieldID(env, c, fields[i], "I"), values[i]);
    if (moved && strcmp(o->kind, "window") == 0) call_proxy(env, "windowMoved", "(Lapple/awt/CWindow;)V", o->peer);
    if (moved) call_proxy(env, "postComponentMovedEvent", "(ILjava/lang/Object;)V", 0, o->peer);
    if (resized) call_proxy(env, "postComponentResizedEvent", "(ILjava/lang/Object;)V", 0, o->peer);
    if (resized && strcmp(o->kind, "window") == 0) {
        pthread_mutex_lock(&gRedrawLock);
        gRedraw[h] = 1;
        pthread_cond_signal(&gRedrawWanted);
        pthread_mutex_unlock(&gRedrawLock);
    }
}

/* The key window: AWT's focus manager peer is told, and WINDOW_GAINED_FOCUS or _LOST_FOCUS is posted. */
static int gKey;

static void set_key(JNIEnv *env, int w, int id) {
    gKey = id == 207 ? w : 0;
    jclass tk = (*env)->FindClass(env, "sun/awt/SunToolkit"), kfm = (*env)->FindClass(env, "java/awt/peer/KeyboardFocusManagerPeer");
    jobject toolkit = (*env)->CallStaticObjectMethod(env, tk, (*env)->GetStaticMethodID(env, tk, "getDefaultToolkit", "()Ljava/awt/Toolkit;"));
    jobject peer = (*env)->CallObjectMethod(env, toolkit, (*env)->GetMethodID(env, tk, "getKeyboardFocusManagerPeer", "()Ljava/awt/peer/KeyboardFocusManagerPeer;"));
    (*env)->CallVoidMethod(env, peer, (*env)->GetMethodID(env, kfm, "setCurrentFocusedWindow", "(Ljava/awt/Window;)V"), gKey ? peer_target(env, obj_get(w)->peer) : NULL);
    post_window_event(env, w, id, 0, 0);
}

/* A shown, unminiaturised window that AWT lets take focus becomes key. */
void make_key(JNIEnv *env, int w) {
    Obj *o = obj_get(w);
    if (w == gKey || o == NULL || strcmp(o->kind, "window") != 0 || !pgeti(w, "visible", 0) || (pgeti(w, "state", 0) & 1)) return;
    jclass c = (*env)->FindClass(env, "java/awt/Window");
    if ((*env)->CallBooleanMethod(env, peer_target(env, o->peer), (*env)->GetMethodID(env, c, "isFocusableWindow", "()Z"))) set_key(env, w, 207);
}

/* The key window hidden or miniaturised resigns key; its owner, if shown, becomes key. */
void resign_key(JNIEnv *env, int w) {
    if (w != gKey) return;
    set_key(env, w, 208);
    make_key(env, pgeti(w, "owner", 0));
}

/* Miniaturised or restored: WINDOW_ICONIFIED or _DEICONIFIED, then WINDOW_STATE_CHANGED. */
void state_changed(JNIEnv *env, int w, int oldState, int newState) {
    if (newState & 1) resign_key(env, w);
    post_window_event(env, w, (newState & 1) ? 203 : 204, 0, 0);
    post_window_event(env, w, 209, oldState, newState);
    make_key(env, w);
}

static char *act(JNIEnv *env, const char *line) {
    static __thread char out[65536];
    char verb[32] = "", a[256] = "", b[256] = "", c[256] = "", d[256] = "", e[256] = "", f[256] = "", g[256] = "";
    sscanf(line, "%31s %255s %255s %255s %255s %255s %255s %255s", verb, a, b, c, d, e, f, g);
    const char *rest = line + strlen(verb);
    while (*rest == ' ') rest++;
    init_desktop();
    strcpy(out, "ok");
    int h = find(a);
    Obj *o = obj_get(h);
    trace("act %s", line);

    if (strcmp(verb, "describe") == 0) {
        describe(h, out, sizeof out);
    } else if (strcmp(verb, "find") == 0) {
        snprintf(out, sizeof out, "%d", h);
    } else if (strcmp(verb, "trace") == 0) {
        gTrace = strcmp(a, "on") == 0;
    } else if (strcmp(verb, "wait") == 0) {
        usleep(atoi(a) * 1000);
    } else if (strcmp(verb, "keyboard") == 0) {
        gKeyboardNavigation = strcmp(a, "on") == 0;
    } else if (strcmp(verb, "pointer") == 0) {
        gPointer[0] = atoi(a);
        gPointer[1] = atoi(b);
    } else if (strcmp(verb, "view") == 0) {
        /* a view made by other native code, to embed or to be embedded in */
        int v = obj_new("view", env, NULL, 0);
        snprintf(out, sizeof out, "%d", v);
    } else if (strcmp(verb, "screens") == 0) {
        char *sizes[] = {a, b, c, d, e, f, g};
        int n = 0;
        while (n < 7 && sizes[n][0]) n++;
        set_screens(env, sizes, n);
        if (gEnvironment != NULL) call_peer(env, gEnvironment, "displayChanged", "()V");
    } else if (strcmp(verb, "palette") == 0) {
        if (gEnvironment != NULL) call_peer(env, gEnvironment, "paletteChanged", "()V");
    } else if (strcmp(verb, "take-pasteboard") == 0) {
        /* another application takes the pasteboard */
        int pb = find("pasteboard");
        Obj *p = obj_get(pb);
        if (p != NULL) {
            item_clear(pb);
            jobject owner = p->peer;
            p->peer = NULL;
            if (owner != NULL) {
                call_peer(env, owner, "lostSelectionOwnershipImpl", "()V");
                (*env)->DeleteGlobalRef(env, owner);
            }
        }
    } else if (strcmp(verb, "file") == 0) {
        /* the user chooses a path in, or cancels, the newest open file dialog */
        int fd = find("filedialog");
        if (fd == 0) return strcpy(out, "error: no file dialog");
        pset(fd, "result", "%s", strcmp(a, "cancel") == 0 ? "" : rest);
        pset(fd, "done", "1");
    } else if (o == NULL) {
        snprintf(out, sizeof out, "error: no target '%s'", a);
    } else if (strcmp(verb, "press") == 0) {
        call_peer(env, o->peer, "handleAction", "()V");
    } else if (strcmp(verb, "tick") == 0) {
        pset(h, "state", "%d", atoi(b));
        call_peer(env, o->peer, "handleAction", "(Z)V", (jboolean)atoi(b));
    } else if (strcmp(verb, "pick") == 0) {
        pset(h, "selected", "%d", atoi(b));
        call_peer(env, o->peer, "handleListChanged", "(IZ)V", atoi(b), JNI_FALSE); /* no Shift held */
    } else if (strcmp(verb, "drag") == 0) {
        pset(h, "value", "%d", atoi(b));
        call_peer(env, o->peer, "handleAdjustmentEvent", "(II)V", c[0] ? atoi(c) : 5, atoi(b));
    } else if (strcmp(verb, "type") == 0) {
        /* types the text that follows the target, then presses return */
        const char *text = rest + strlen(a);
        while (*text == ' ') text++;
        pset(h, "text", "%s", text);
        call_peer(env, o->peer, "handleAction", "()V");
    } else if (strcmp(verb, "choose") == 0) {
        if (pgeti(h, "checkbox", 0)) {
            int state = !pgeti(h, "state", 0);
            pset(h, "state", "%d", state);
            call_peer(env, o->peer, "handleAction", "(Z)V", (jboolean)state);
        } else {
            call_peer(env, o->peer, "handleAction", "()V");
        }
    } else if (strcmp(verb, "move") == 0) {
        bounds_changed(env, h, atoi(b), atoi(c), o->w, o->h);
    } else if (strcmp(verb, "resize") == 0) {
        bounds_changed(env, h, o->x, o->y, atoi(b), atoi(c));
    } else if (strcmp(verb, "close") == 0) {
        /* the user clicks the close box: 201 is WINDOW_CLOSING */
        if (strcmp(o->kind, "window") == 0) post_window_event(env, h, 201, 0, 0);
        else snprintf(out, sizeof out, "error: %d is no window", h);
    } else if (strcmp(verb, "live-resize") == 0) {
        call_proxy(env, strcmp(b, "start") == 0 ? "viewWillStartLiveResize" : "viewDidEndLiveResize", "(ILjava/lang/Object;)V", 0, o->peer);
    } else if (strcmp(verb, "refuse") == 0) {
        pset(window_view(h), "refuse", "%d", strcmp(b, "on") == 0);
    } else if (strcmp(verb, "draw") == 0) {
        /* into a fresh graphics context */
        int gc = obj_new("nsgcontext", env, NULL, window_view(h));
        draw(env, h, gc, atoi(b), atoi(c), atoi(d), atoi(e));
        snprintf(out, sizeof out, "%d", gc);
    } else if (strcmp(verb, "print") == 0) {
        jclass pc = proxy_class(env);
        jlong image = (*env)->CallStaticLongMethod(env, pc, (*env)->GetStaticMethodID(env, pc, "printRectForView", "(IIIIILjava/lang/Object;FF)J"),
                window_view(h), atoi(b), atoi(c), atoi(d), atoi(e), o->peer, (jfloat)atof(f), (jfloat)atof(g));
        snprintf(out, sizeof out, "%ld", (long)image);
    } else if (strcmp(verb, "added") == 0) {
        call_proxy(env, "postComponentAdded", "(Lapple/awt/ComponentModel;)V", o->peer);
    } else if (strcmp(verb, "focus") == 0) {
        call_proxy(env, "changeFocus", "(ZLjava/awt/Component;)V", (jboolean)(strcmp(b, "next") == 0), peer_target(env, o->peer));
    } else if (strcmp(verb, "forward") == 0) {
        /* Cocoa hands on a component event it made: 102 is COMPONENT_SHOWN */
        jobject event = new_object(env, "java/awt/event/ComponentEvent", "(Ljava/awt/Component;I)V", peer_target(env, o->peer), b[0] ? atoi(b) : 102);
        jclass pc = proxy_class(env);
        (*env)->CallStaticIntMethod(env, pc, (*env)->GetStaticMethodID(env, pc, "forwardEvent", "(Ljava/awt/AWTEvent;)I"), event);
    } else if (strcmp(verb, "root") == 0) {
        jclass pc = proxy_class(env);
        jobject root = (*env)->CallStaticObjectMethod(env, pc, (*env)->GetStaticMethodID(env, pc, "findFocusTraversalRoot", "(Ljava/awt/peer/ComponentPeer;)Ljava/awt/Component;"), o->peer);
        if (root == NULL) {
            strcpy(out, "null");
        } else {
            jclass cc = (*env)->FindClass(env, "java/awt/Component");
            char *name = jstr(env, (*env)->CallObjectMethod(env, root, (*env)->GetMethodID(env, cc, "getName", "()Ljava/lang/String;")));
            snprintf(out, sizeof out, "%s", name);
            free(name);
        }
    } else {
        snprintf(out, sizeof out, "error: unknown action '%s'", verb);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    return out;
}

JNIEXPORT jstring JNICALL Java_standin_Desktop_act(JNIEnv *env, jclass cls, jstring line) {
    char *l = jstr(env, line);
    char *result = act(env, l);
    free(l);
    return (*env)->NewStringUTF(env, result);
}

/* ---------------------------------------------------------------- scripted runs */

static char *gActions;

/* Runs each line once its target exists (10 s at the most); "quit" ends the program. */
static void *run_actions(void *unused) {
    FILE *in = fopen(gActions, "r");
    if (in == NULL) { perror(gActions); return NULL; }
    char line[1024];
    JNIEnv *env = NULL;
    for (int waited = 0; find("window") == 0 && waited < 200; waited++) usleep(50000);
    while (fgets(line, sizeof line, in) != NULL) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == 0 || line[0] == '#') continue;
        char verb[32] = "", target[256] = "";
        sscanf(line, "%31s %255s", verb, target);
        int waited = 0;
        while (strstr("describe press tick pick drag type choose move resize close live-resize draw print added focus forward root refuse", verb)
                && find(target) == 0 && waited++ < 200) {
            usleep(50000);
        }
        if (strcmp(verb, "file") == 0) {
            while (find("filedialog") == 0 && waited++ < 200) usleep(50000);
        }
        if (env == NULL) env = env_for_thread();
        if (strcmp(verb, "quit") == 0) {
            usleep(500000);
            jclass sys = (*env)->FindClass(env, "java/lang/System");
            (*env)->CallStaticVoidMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "exit", "(I)V"), 0);
        }
        printf("desktop: %s -> %s\n", line, act(env, line));
        fflush(stdout);
        usleep(200000);
    }
    fclose(in);
    return NULL;
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    gVM = vm;
    if (getenv("COCOA_TRACE") != NULL) gTrace = 1;
    pthread_t redraw;
    pthread_create(&redraw, NULL, redraw_windows, NULL);
    if (options != NULL) {
        if (strstr(options, "trace") != NULL) gTrace = 1;
        char *actions = strstr(options, "actions=");
        if (actions != NULL) {
            gActions = strdup(actions + 8);
            gActions[strcspn(gActions, ",")] = 0;
            pthread_t thread;
            pthread_create(&thread, NULL, run_actions, NULL);
        }
    }
    return 0;
}
