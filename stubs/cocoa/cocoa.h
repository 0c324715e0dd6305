/*
 * Stand-in for the Cocoa native side of apple.awt (what AppKit, CoreGraphics and the window
 * server would do), shared by desktop.c and natives.c. Native objects live in one table keyed by
 * handle; each has a kind, a bounds rectangle, text properties, a list of items and, for what a
 * peer made, a global reference to that peer for the callbacks.
 */
#ifndef COCOA_H
#define COCOA_H

#include <jni.h>

#define MAX_OBJECTS 4096
#define MAX_PROPS 40

typedef struct {
    char key[24];
    char *value;
} Prop;

typedef struct {
    int used;
    char kind[16];
    jobject peer;         /* global reference to the Java object that made it, or NULL */
    int parent;           /* enclosing window, view or menu */
    int x, y, w, h;
    int refs;             /* retains held, for images and colours */
    Prop props[MAX_PROPS];
    int nprops;
    char **items;         /* choice items, menu children, pasteboard types, shown files */
    int nitems;
    char *log;            /* what was drawn into it and what was done to it, one entry a line */
    int *pixels;          /* image pixels, ARGB */
} Obj;

extern JavaVM *gVM;
extern Obj gObjects[MAX_OBJECTS];
extern int gTrace;

JNIEnv *env_for_thread(void);
void trace(const char *fmt, ...);

int obj_new(const char *kind, JNIEnv *env, jobject peer, int parent);
Obj *obj_get(jlong handle);
void obj_free(int handle);
void pset(jlong handle, const char *key, const char *fmt, ...);
const char *pget(jlong handle, const char *key);
int pgeti(jlong handle, const char *key, int def);
void item_insert(jlong handle, int index, const char *text);
void item_remove(jlong handle, int index);
void item_clear(jlong handle);
void log_add(jlong handle, const char *fmt, ...);

char *jstr(JNIEnv *env, jstring s);               /* malloc'd UTF-8 copy, "" for null */
int font_size(JNIEnv *env, jobject font);          /* 13 for null */
int color_rgb(JNIEnv *env, jobject color);         /* ARGB, 0 for null */
jobject new_dimension(JNIEnv *env, int w, int h);
jobject new_rectangle(JNIEnv *env, int x, int y, int w, int h);
jobject new_insets(JNIEnv *env, int top, int left, int bottom, int right);
int window_view(int window);                        /* content view of a window, the object itself otherwise */
jlong view_graphics(JNIEnv *env, int view);         /* the view's own NSGraphicsContext (natives.c) */
void init_desktop(void);
int screen_count(void);
int screen_handle(int index);
int screen_index_for(int x, int y);
/* what Cocoa does on its own after a call or a user act (desktop.c) */
void bounds_changed(JNIEnv *env, int h, int x, int y, int w, int height);
void make_key(JNIEnv *env, int window);
void resign_key(JNIEnv *env, int window);
void state_changed(JNIEnv *env, int window, int oldState, int newState);

#endif
