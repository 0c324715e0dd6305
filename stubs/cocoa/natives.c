/*
 * Stand-in for the Cocoa native side of apple.awt: one JNI function for every native method of
 * the project. Setters store into the object table of desktop.c, getters give back what was
 * stored or what follows from it (sizes from the text and the font size, insets from the style
 * bits). Drawing is not rasterised: it is recorded, one line an operation, on the view drawn into.
 */
#include "cocoa.h"

#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define J(cls, name) JNICALL Java_apple_awt_##cls##_##name

extern int gKeyboardNavigation;
extern int gPointer[2];
extern jobject gEnvironment;

static int char_width(int fontSize) { return (fontSize * 6 + 5) / 10; }
static int line_height(int fontSize) { return fontSize + 4; }

static int len(jlong h, const char *key) {
    const char *v = pget(h, key);
    return v != NULL ? (int)strlen(v) : 0;
}

static void set_text(jlong h, const char *key, JNIEnv *env, jstring s) {
    char *c = jstr(env, s);
    pset(h, key, "%s", c);
    free(c);
}

static jint control(JNIEnv *env, jobject self, const char *kind, jint parent, jint x, jint y, jint w, jint h,
        jboolean enabled, jboolean visible, jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet) {
    int c = obj_new(kind, env, self, parent);
    Obj *o = obj_get(c);
    o->x = x; o->y = y; o->w = w; o->h = h;
    pset(c, "enabled", "%d", enabled);
    pset(c, "visible", "%d", visible);
    pset(c, "font", "%d", font_size(env, font));
    if (bgSet) pset(c, "background", "%08x", color_rgb(env, bg));
    if (fgSet) pset(c, "foreground", "%08x", color_rgb(env, fg));
    return c;
}

/* ---------------------------------------------------------------- components */

void J(ComponentModel, _1disposeImpl)(JNIEnv *env, jobject self, jlong p) {
    if (pgeti(p, "view", 0)) obj_free(pgeti(p, "view", 0));
    obj_free((int)p);
}
void J(ComponentModel, _1setVisible)(JNIEnv *env, jobject self, jint p, jboolean b) { pset(p, "visible", "%d", b); }
void J(ComponentModel, _1setEnabled)(JNIEnv *env, jobject self, jint p, jboolean b) { pset(p, "enabled", "%d", b); }
void J(ComponentModel, _1setBounds)(JNIEnv *env, jobject self, jint p, jint x, jint y, jint w, jint h) {
    Obj *o = obj_get(p);
    if (o == NULL) return;
    o->x = x; o->y = y; o->w = w; o->h = h;
    trace("bounds %d %d,%d,%d,%d", p, x, y, w, h);
}
void J(ComponentModel, _1updateCursorImmediately)(JNIEnv *env, jobject self, jint p, jobject cursor) {
    jclass c = (*env)->FindClass(env, "java/awt/Cursor");
    pset(p, "cursor", "%d", cursor ? (*env)->CallIntMethod(env, cursor, (*env)->GetMethodID(env, c, "getType", "()I")) : 0);
}
void J(ComponentModel, _1setForeground)(JNIEnv *env, jobject self, jint p, jobject c) { pset(p, "foreground", "%08x", color_rgb(env, c)); }
void J(ComponentModel, _1setBackground)(JNIEnv *env, jobject self, jint p, jobject c) { pset(p, "background", "%08x", color_rgb(env, c)); }
void J(ComponentModel, _1setFont)(JNIEnv *env, jobject self, jint p, jobject f) { pset(p, "font", "%d", font_size(env, f)); }

void J(ContainerModel, initIDs)(JNIEnv *env, jclass cls) { }
jlong J(ContainerModel, _1getViewPtr)(JNIEnv *env, jobject self, jlong model) { return window_view((int)model); }
void J(ContainerModel, setIsLayouting)(JNIEnv *env, jobject self, jlong model, jboolean b) { pset(model, "layouting", "%d", b); }

/* A CoreGraphics context of its own for the container's view, with the given transform. */
jlong J(ContainerModel, getContainerContext)(JNIEnv *env, jobject self, jlong model, jboolean onEDT,
        jfloat a, jfloat b, jfloat c, jfloat d, jfloat tx, jfloat ty) {
    int view = window_view((int)model);
    int cg = pgeti(view, "context", 0);
    if (obj_get(cg) == NULL) {
        cg = obj_new("cgcontext", env, NULL, view);
        pset(view, "context", "%d", cg);
    }
    pset(cg, "ctm", "%g,%g,%g,%g,%g,%g", a, b, c, d, tx, ty);
    return cg;
}

/* ---------------------------------------------------------------- controls */

jint J(CButton, createNativeButton)(JNIEnv *env, jobject self, jint parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor, jstring label) {
    jint c = control(env, self, "button", parent, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet);
    set_text(c, "label", env, label);
    Java_apple_awt_ComponentModel__1updateCursorImmediately(env, self, c, cursor);
    return c;
}
void J(CButton, _1setLabel)(JNIEnv *env, jobject self, jint p, jstring s) { set_text(p, "label", env, s); }
jobject J(CButton, _1getMinimumSize)(JNIEnv *env, jobject self, jint p) {
    int fs = pgeti(p, "font", 13);
    return new_dimension(env, len(p, "label") * char_width(fs) + 16, fs + 8);
}
jobject J(CButton, _1getPreferredSize)(JNIEnv *env, jobject self, jint p) {
    int fs = pgeti(p, "font", 13);
    return new_dimension(env, len(p, "label") * char_width(fs) + 28, fs + 10);
}

jint J(CCheckbox, createNativeCheckbox)(JNIEnv *env, jobject self, jint parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor, jstring label, jboolean state) {
    jint c = control(env, self, "checkbox", parent, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet);
    set_text(c, "label", env, label);
    pset(c, "state", "%d", state);
    pset(c, "group", "0");
    return c;
}
void J(CCheckbox, _1setState)(JNIEnv *env, jobject self, jint p, jboolean b) { pset(p, "state", "%d", b); }
void J(CCheckbox, _1setLabel)(JNIEnv *env, jobject self, jint p, jstring s) { set_text(p, "label", env, s); }
/* Boxes of one group share its identity; 0 is no group. */
void J(CCheckbox, _1setCheckboxGroup)(JNIEnv *env, jobject self, jint p, jobject group) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jint id = group ? (*env)->CallStaticIntMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "identityHashCode", "(Ljava/lang/Object;)I"), group) : 0;
    pset(p, "group", "%d", id);
}

jint J(CChoice, createNativeChoice)(JNIEnv *env, jobject self, jint parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor) {
    jint c = control(env, self, "choice", parent, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet);
    pset(c, "selected", "-1");
    return c;
}
jobject J(CChoice, _1getMinimumSize)(JNIEnv *env, jobject self, jint p) {
    Obj *o = obj_get(p);
    int fs = pgeti(p, "font", 13), widest = 0;
    for (int i = 0; o != NULL && i < o->nitems; i++) {
        if ((int)strlen(o->items[i]) > widest) widest = strlen(o->items[i]);
    }
    return new_dimension(env, widest * char_width(fs) + 32, fs + 10);
}
void J(CChoice, _1add)(JNIEnv *env, jobject self, jint p, jstring item, jint index) {
    char *c = jstr(env, item);
    item_insert(p, index, c);
    free(c);
}
void J(CChoice, _1remove)(JNIEnv *env, jobject self, jint p, jint index) { item_remove(p, index); }
void J(CChoice, _1removeAll)(JNIEnv *env, jobject self, jint p) { item_clear(p); pset(p, "selected", "-1"); }
void J(CChoice, _1select)(JNIEnv *env, jobject self, jint p, jint index) { pset(p, "selected", "%d", index); }

jint J(CScrollbar, createNativeScrollbar)(JNIEnv *env, jobject self, jint parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor, jboolean vert, jint min, jint max, jint value,
        jint visible, jint inc, jint pageInc) {
    jint c = control(env, self, "scrollbar", parent, x, y, w, h, en, vis, NULL, bg, bgSet, fg, fgSet);
    pset(c, "vertical", "%d", vert);
    pset(c, "min", "%d", min);
    pset(c, "max", "%d", max);
    pset(c, "value", "%d", value);
    pset(c, "amount", "%d", visible);
    pset(c, "line", "%d", inc);
    pset(c, "page", "%d", pageInc);
    return c;
}
jobject J(CScrollbar, _1getMinimumSize)(JNIEnv *env, jobject self, jint p) {
    return pgeti(p, "vertical", 0) ? new_dimension(env, 15, 31) : new_dimension(env, 31, 15);
}
void J(CScrollbar, _1setValues)(JNIEnv *env, jobject self, jint p, jint value, jint visible, jint min, jint max) {
    pset(p, "value", "%d", value);
    pset(p, "amount", "%d", visible);
    pset(p, "min", "%d", min);
    pset(p, "max", "%d", max);
}
void J(CScrollbar, _1setLineIncrement)(JNIEnv *env, jobject self, jint p, jint v) { pset(p, "line", "%d", v); }
void J(CScrollbar, _1setPageIncrement)(JNIEnv *env, jobject self, jint p, jint v) { pset(p, "page", "%d", v); }

/* ---------------------------------------------------------------- text */

static void select_range(jlong p, int start, int end) {
    int n = len(p, "text");
    start = start < 0 ? 0 : start > n ? n : start;
    end = end < start ? start : end > n ? n : end;
    pset(p, "selStart", "%d", start);
    pset(p, "selEnd", "%d", end);
    pset(p, "caret", "%d", end);
}

static void replace_text(JNIEnv *env, jlong p, jstring s, int start, int end) {
    const char *old = pget(p, "text");
    int n = old ? strlen(old) : 0;
    if (start < 0 || end < start || end > n) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/StringIndexOutOfBoundsException"), "Range out of bounds");
        return;
    }
    char *insert = jstr(env, s);
    char *text = malloc(n + strlen(insert) + 1);
    sprintf(text, "%.*s%s%s", start, old ? old : "", insert, old ? old + end : "");
    pset(p, "text", "%s", text);
    pset(p, "caret", "%d", start + (int)strlen(insert));
    free(text);
    free(insert);
}

jint J(CTextField, createNativeTextField)(JNIEnv *env, jobject self, jlong parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor, jstring text, jboolean editable, jchar echo) {
    jint c = control(env, self, "textfield", (jint)parent, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet);
    set_text(c, "text", env, text);
    pset(c, "editable", "%d", editable);
    pset(c, "echo", "%d", echo);
    select_range(c, 0, 0);
    return c;
}
void J(CTextField, _1setEditable)(JNIEnv *env, jobject self, jlong p, jboolean b) { pset(p, "editable", "%d", b); }
jstring J(CTextField, _1getText)(JNIEnv *env, jobject self, jlong p) { return (*env)->NewStringUTF(env, pget(p, "text") ? pget(p, "text") : ""); }
void J(CTextField, _1setText)(JNIEnv *env, jobject self, jlong p, jstring s) { set_text(p, "text", env, s); select_range(p, 0, 0); }
jint J(CTextField, _1getSelectionStart)(JNIEnv *env, jobject self, jlong p) { return pgeti(p, "selStart", 0); }
jint J(CTextField, _1getSelectionEnd)(JNIEnv *env, jobject self, jlong p) { return pgeti(p, "selEnd", 0); }
void J(CTextField, _1nSelect)(JNIEnv *env, jobject self, jlong p, jint s, jint e) { select_range(p, s, e); }
void J(CTextField, _1setEchoChar)(JNIEnv *env, jobject self, jlong p, jchar c) { pset(p, "echo", "%d", c); }
jobject J(CTextField, _1getPreferredSize)(JNIEnv *env, jobject self, jlong p, jint columns) {
    int fs = pgeti(p, "font", 13);
    return new_dimension(env, columns * char_width(fs) + 8, line_height(fs) + 6);
}

jint J(CTextArea, createNativeTextArea)(JNIEnv *env, jobject self, jint parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor, jstring text, jboolean editable,
        jint visibility, jint selStart, jint selEnd) {
    jint c = control(env, self, "textarea", parent, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet);
    set_text(c, "text", env, text);
    pset(c, "editable", "%d", editable);
    pset(c, "scrollbars", "%d", visibility);
    select_range(c, selStart, selEnd);
    return c;
}
void J(CTextArea, _1setEditable)(JNIEnv *env, jobject self, jint p, jboolean b) { pset(p, "editable", "%d", b); }
jstring J(CTextArea, _1getText)(JNIEnv *env, jobject self, jint p) { return (*env)->NewStringUTF(env, pget(p, "text") ? pget(p, "text") : ""); }
void J(CTextArea, _1setText)(JNIEnv *env, jobject self, jint p, jstring s) { set_text(p, "text", env, s); select_range(p, 0, 0); }
jint J(CTextArea, _1getSelectionStart)(JNIEnv *env, jobject self, jint p) { return pgeti(p, "selStart", 0); }
jint J(CTextArea, _1getSelectionEnd)(JNIEnv *env, jobject self, jint p) { return pgeti(p, "selEnd", 0); }
void J(CTextArea, _1select)(JNIEnv *env, jobject self, jint p, jint s, jint e) { select_range(p, s, e); }
void J(CTextArea, _1setCaretPosition)(JNIEnv *env, jobject self, jint p, jint pos) { select_range(p, pos, pos); }
jint J(CTextArea, _1getCaretPosition)(JNIEnv *env, jobject self, jint p) { return pgeti(p, "caret", 0); }
/* Index of the character at a point, by lines of line_height and columns of char_width. */
jint J(CTextArea, _1getIndexAtPoint)(JNIEnv *env, jobject self, jint p, jint x, jint y) {
    const char *t = pget(p, "text");
    int fs = pgeti(p, "font", 13), line = y / line_height(fs), col = x / char_width(fs), i = 0;
    for (; t && t[i] && line > 0; i++) if (t[i] == '\n') line--;
    for (; t && t[i] && t[i] != '\n' && col > 0; i++) col--;
    return i;
}
jobject J(CTextArea, _1getCharacterBounds)(JNIEnv *env, jobject self, jint p, jint index) {
    const char *t = pget(p, "text");
    int fs = pgeti(p, "font", 13), line = 0, col = 0;
    for (int i = 0; t && t[i] && i < index; i++) {
        if (t[i] == '\n') { line++; col = 0; } else col++;
    }
    return new_rectangle(env, col * char_width(fs), line * line_height(fs), char_width(fs), line_height(fs));
}
jlong J(CTextArea, _1filterEvents)(JNIEnv *env, jobject self, jint p, jlong filter) { pset(p, "filter", "%ld", (long)filter); return filter; }
void J(CTextArea, _1insert)(JNIEnv *env, jobject self, jint p, jstring s, jint pos) { replace_text(env, p, s, pos, pos); }
void J(CTextArea, _1replaceRange)(JNIEnv *env, jobject self, jint p, jstring s, jint start, jint end) { replace_text(env, p, s, start, end); }
static jobject area_size(JNIEnv *env, jint p, jint rows, jint columns) {
    int fs = pgeti(p, "font", 13), v = pgeti(p, "scrollbars", 0);
    return new_dimension(env, columns * char_width(fs) + 8 + ((v == 0 || v == 1) ? 15 : 0),
            rows * line_height(fs) + 8 + ((v == 0 || v == 2) ? 15 : 0));
}
jobject J(CTextArea, _1getPreferredSize)(JNIEnv *env, jobject self, jint p, jint rows, jint columns) { return area_size(env, p, rows, columns); }
jobject J(CTextArea, _1getMinimumSize)(JNIEnv *env, jobject self, jint p, jint rows, jint columns) { return area_size(env, p, rows, columns); }

/* ---------------------------------------------------------------- panels and canvases */

jint J(CPanel, createNativePanel)(JNIEnv *env, jobject self, jint parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor) {
    return control(env, self, "panel", parent, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet);
}
void J(CPanel, setInnerView)(JNIEnv *env, jobject self, jint p, jint view) {
    pset(p, "innerview", "%d", view);
    if (obj_get(view)) obj_get(view)->parent = p;
}
jobject J(CPanel, _1getPreferredSize)(JNIEnv *env, jobject self, jint p) { Obj *o = obj_get(p); return new_dimension(env, o ? o->w : 0, o ? o->h : 0); }
jobject J(CPanel, _1getMinimumSize)(JNIEnv *env, jobject self, jint p) { Obj *o = obj_get(p); return new_dimension(env, o ? o->w : 0, o ? o->h : 0); }

/* ---------------------------------------------------------------- menus */

static jint menu_object(JNIEnv *env, jobject self, const char *kind, jint parent, jstring label, jboolean enabled) {
    jint m = obj_new(kind, env, self, parent);
    set_text(m, "label", env, label);
    pset(m, "enabled", "%d", enabled);
    char handle[16];
    snprintf(handle, sizeof handle, "%d", m);
    item_insert(parent, -1, handle);
    return m;
}
jint J(CMenuBar, createNativeMenuBar)(JNIEnv *env, jobject self) { return obj_new("menubar", env, self, 0); }
void J(CMenuBar, _1delMenu)(JNIEnv *env, jobject self, jint p, jint index) { item_remove(p, index); }
void J(CMenuBar, _1dispose)(JNIEnv *env, jobject self, jint p) { obj_free(p); }
jint J(CMenu, createNativeMenu)(JNIEnv *env, jobject self, jint parent, jstring label, jboolean en) { return menu_object(env, self, "menu", parent, label, en); }
void J(CMenu, _1addSeparator)(JNIEnv *env, jobject self, jint p) { item_insert(p, -1, "-"); }
void J(CMenu, _1delItem)(JNIEnv *env, jobject self, jint p, jint index) { item_remove(p, index); }
jint J(CMenuItem, createNativeMenuItem)(JNIEnv *env, jobject self, jint parent, jstring label, jboolean en) { return menu_object(env, self, "menuitem", parent, label, en); }
void J(CMenuItem, _1setLabel)(JNIEnv *env, jobject self, jint p, jstring s) { set_text(p, "label", env, s); }
void J(CMenuItem, _1setEnabled)(JNIEnv *env, jobject self, jint p, jboolean b) { pset(p, "enabled", "%d", b); }
void J(CMenuItem, _1dispose)(JNIEnv *env, jobject self, jint p) { obj_free(p); }
void J(CCheckboxMenuItem, nativeSetIsCheckbox)(JNIEnv *env, jobject self, jint p) { pset(p, "checkbox", "1"); }
void J(CCheckboxMenuItem, nativeSetState)(JNIEnv *env, jobject self, jint p, jboolean b) { pset(p, "state", "%d", b); }

/* ---------------------------------------------------------------- windows */

/* The title bar of a titled window (style bit 1) is 22 high. */
static int top_inset(jint w) { return (pgeti(w, "type", 0) & 1) ? 22 : 0; }

static jint window(JNIEnv *env, jobject self, jint parent, jint x, jint y, jint w, jint h, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jint type, jstring title, jlong screen) {
    jint win = control(env, self, "window", parent, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet);
    pset(win, "type", "%d", type);
    set_text(win, "title", env, title);
    pset(win, "screen", "%ld", (long)screen);
    int view = obj_new("view", env, self, win);
    Obj *v = obj_get(view);
    v->w = w;
    v->h = h - top_inset(win);
    pset(win, "view", "%d", view);
    return win;
}
jint J(CWindow, createNativeWindow)(JNIEnv *env, jobject self, jobject target, jlong owner, jint x, jint y, jint w, jint h,
        jboolean en, jboolean vis, jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor,
        jint type, jstring title, jint styleMask, jint state, jint backing, jlong screen, jboolean dialog, jboolean undecorated) {
    jint win = window(env, self, 0, x, y, w, h, en, vis, font, bg, bgSet, fg, fgSet, type, title, screen);
    pset(win, "owner", "%ld", (long)owner);
    pset(win, "state", "%d", state);
    pset(win, "dialog", "%d", dialog);
    pset(win, "undecorated", "%d", undecorated);
    return win;
}
jint J(CAppletWindow, createNativeAppletWindow)(JNIEnv *env, jobject self, jobject target, jint parentView, jboolean en, jboolean vis,
        jobject font, jobject bg, jboolean bgSet, jobject fg, jboolean fgSet, jobject cursor, jint type, jstring title,
        jint minW, jint minH, jint maxW, jlong screen, jboolean closeable) {
    jint win = window(env, self, parentView, 0, 0, 0, 0, en, vis, font, bg, bgSet, fg, fgSet, type, title, screen);
    pset(win, "applet", "1");
    pset(win, "minsize", "%dx%d", minW, minH);
    pset(win, "maxwidth", "%d", maxW);
    pset(win, "closeable", "%d", closeable);
    return win;
}
void J(CWindow, initIDs)(JNIEnv *env, jclass cls) { }
jlong J(CWindow, _1getViewPtr)(JNIEnv *env, jobject self, jlong w) { return pgeti(w, "view", 0); }
jint J(CAppletWindow, _1getViewPtr)(JNIEnv *env, jobject self, jint w) { return pgeti(w, "view", 0); }
jint J(CWindow, attachPaintingSurface)(JNIEnv *env, jobject self, jint w) { return pgeti(w, "view", 0); }
void J(CWindow, removePaintingSurface)(JNIEnv *env, jobject self, jint w) { }
void J(CWindow, toFront)(JNIEnv *env, jobject self, jlong w) { pset(w, "order", "front"); make_key(env, (int)w); }
void J(CWindow, toBack)(JNIEnv *env, jobject self, jlong w) { pset(w, "order", "back"); }
void J(CWindow, _1setTitle)(JNIEnv *env, jobject self, jlong w, jstring s) { set_text(w, "title", env, s); }
void J(CWindow, _1setResizable)(JNIEnv *env, jobject self, jint w, jboolean b) {
    pset(w, "type", "%d", b ? (pgeti(w, "type", 0) | 8) : (pgeti(w, "type", 0) & ~8));
}
void J(CWindow, _1setState)(JNIEnv *env, jobject self, jint w, jint s) {
    int old = pgeti(w, "state", 0);
    pset(w, "state", "%d", s);
    if ((old ^ s) & 1) state_changed(env, w, old, s);
}
jint J(CWindow, _1getState)(JNIEnv *env, jobject self, jint w) { return pgeti(w, "state", 0); }
void J(CWindow, _1resetMaxBounds)(JNIEnv *env, jobject self, jint w) { pset(w, "maxbounds", "none"); }
void J(CWindow, _1setMaximizeBounds)(JNIEnv *env, jobject self, jint w, jint x, jint y, jint wd, jint h) { pset(w, "maxbounds", "%d,%d,%d,%d", x, y, wd, h); }
jobject J(CWindow, _1getInsets)(JNIEnv *env, jobject self, jint w) { return new_insets(env, top_inset(w), 0, 0, 0); }
static void set_visible(jint w, jboolean en, jboolean vis) {
    pset(w, "enabled", "%d", en);
    pset(w, "visible", "%d", vis);
}
/* A shown window becomes key; a hidden one resigns. */
void J(CWindow, _1setVisible)(JNIEnv *env, jobject self, jint w, jboolean en, jboolean vis) {
    set_visible(w, en, vis);
    if (vis) make_key(env, w); else resign_key(env, w);
}
void J(CAppletWindow, _1setVisible)(JNIEnv *env, jobject self, jint w, jboolean en, jboolean vis) { set_visible(w, en, vis); }
void J(CWindow, _1setBounds)(JNIEnv *env, jobject self, jint w, jint x, jint y, jint wd, jint h, jint minW, jint minH) {
    if (obj_get(w) == NULL) return;
    pset(w, "minsize", "%dx%d", minW, minH);
    bounds_changed(env, w, x, y, wd, h);   /* Cocoa reports it as it reports the user's move or resize */
}
/* A window's place on the screen; an applet window's is its parent view's window's plus its own. */
static void location(jlong w, int *x, int *y) {
    Obj *o = obj_get(w);
    *x = o ? o->x : 0;
    *y = o ? o->y : 0;
    Obj *parent = o ? obj_get(o->parent) : NULL;
    Obj *host = parent ? obj_get(parent->parent) : NULL;
    if (host != NULL) { *x += host->x; *y += host->y + top_inset(parent->parent); }
}
void J(CWindow, _1getLocationOnScreen)(JNIEnv *env, jobject self, jlong w, jintArray r) {
    jint xy[2];
    location(w, &xy[0], &xy[1]);
    (*env)->SetIntArrayRegion(env, r, 0, 2, xy);
}
void J(CAppletWindow, _1getLocationInWindow)(JNIEnv *env, jobject self, jint w, jintArray r) {
    Obj *o = obj_get(w);
    jint xy[2] = {o ? o->x : 0, o ? o->y : 0};
    (*env)->SetIntArrayRegion(env, r, 0, 2, xy);
}
/* The window takes the screen it now lies on. */
void J(CWindow, resetGraphicsConfiguration)(JNIEnv *env, jobject self, jlong w) {
    Obj *o = obj_get(w);
    if (o != NULL) pset(w, "screen", "%d", screen_handle(screen_index_for(o->x + o->w / 2, o->y + o->h / 2)));
}
void J(CWindow, _1setDocumentEdited)(JNIEnv *env, jobject self, jint w, jboolean b) { pset(w, "edited", "%d", b); }
/* Cocoa keeps the icon it is given, with its size. */
void J(CFrame, setIconImage)(JNIEnv *env, jobject self, jlong w, jlong image) {
    Obj *old = obj_get(pgeti(w, "icon", 0)), *img = obj_get(image);
    if (img != NULL) img->refs++;
    if (old != NULL && --old->refs == 0) obj_free(pgeti(w, "icon", 0));
    pset(w, "icon", "%ld", (long)image);
    pset(w, "iconsize", "%dx%d", img ? img->w : 0, img ? img->h : 0);
}
void J(CFrame, nativeSetMenuBar)(JNIEnv *env, jobject self, jint w, jint mb) { pset(w, "menubar", "%d", mb); }
void J(CAppletFrame, nativeSetMenuBar)(JNIEnv *env, jobject self, jint w, jint mb) { pset(w, "menubar", "%d", mb); }
void J(CAppletFrame, nativeSetIconImageFromIntRasterData)(JNIEnv *env, jobject self, jint w, jintArray data, jint wd, jint h) {
    pset(w, "iconsize", "%dx%d", wd, h);
}

/* ---------------------------------------------------------------- screens */

static int device_screen(JNIEnv *env, jobject device) {
    jclass c = (*env)->GetObjectClass(env, device);
    return screen_handle((*env)->GetIntField(env, device, (*env)->GetFieldID(env, c, "screenIndex", "I")));
}
jint J(CGraphicsEnvironment, getNumScreens)(JNIEnv *env, jobject self) {
    if (gEnvironment == NULL) gEnvironment = (*env)->NewGlobalRef(env, self);
    init_desktop();
    return screen_count();
}
jobject J(CGraphicsConfig, _1getBounds)(JNIEnv *env, jobject self, jlong screen) {
    Obj *s = obj_get(screen);
    return new_rectangle(env, s ? s->x : 0, s ? s->y : 0, s ? s->w : 0, s ? s->h : 0);
}
jlong J(CGraphicsDevice, getNSScreen)(JNIEnv *env, jobject self) { return device_screen(env, self); }
jint J(CGraphicsDevice, getScreenResolution)(JNIEnv *env, jobject self) { return pgeti(device_screen(env, self), "dpi", 72); }
jobject J(CGraphicsDevice, getScreenInsets)(JNIEnv *env, jobject self) { return new_insets(env, pgeti(device_screen(env, self), "menubar", 0), 0, 0, 0); }
jint J(CGraphicsDevice, getScreenIndexForCWindow)(JNIEnv *env, jclass cls, jlong w) {
    Obj *o = obj_get(w);
    return o ? screen_index_for(o->x + o->w / 2, o->y + o->h / 2) : -1;
}
static jobject display_mode(JNIEnv *env, int w, int h, int depth, int refresh) {
    jclass c = (*env)->FindClass(env, "java/awt/DisplayMode");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(IIII)V"), w, h, depth, refresh);
}
/* Out of full screen only the current mode is offered; in it, three more. */
static const int kModes[3][3] = {{1024, 768, 32}, {800, 600, 32}, {640, 480, 8}};
jobject J(CGraphicsDevice, getDisplayMode)(JNIEnv *env, jobject self) {
    int s = device_screen(env, self);
    Obj *o = obj_get(s);
    return display_mode(env, o->w, o->h, pgeti(s, "depth", 32), pgeti(s, "refresh", 60));
}
jobjectArray J(CGraphicsDevice, getDisplayModes)(JNIEnv *env, jobject self, jboolean inFullScreen) {
    jobjectArray modes = (*env)->NewObjectArray(env, inFullScreen ? 4 : 1, (*env)->FindClass(env, "java/awt/DisplayMode"), NULL);
    (*env)->SetObjectArrayElement(env, modes, 0, Java_apple_awt_CGraphicsDevice_getDisplayMode(env, self));
    for (int i = 0; inFullScreen && i < 3; i++) {
        (*env)->SetObjectArrayElement(env, modes, i + 1, display_mode(env, kModes[i][0], kModes[i][1], kModes[i][2], 60));
    }
    return modes;
}
jboolean J(CGraphicsDevice, _1setDisplayMode)(JNIEnv *env, jobject self, jobject mode) {
    jclass c = (*env)->FindClass(env, "java/awt/DisplayMode");
    int w = (*env)->CallIntMethod(env, mode, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, mode, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    int depth = (*env)->CallIntMethod(env, mode, (*env)->GetMethodID(env, c, "getBitDepth", "()I"));
    int s = device_screen(env, self);
    Obj *o = obj_get(s);
    int ok = (w == o->w && h == o->h && depth == pgeti(s, "depth", 32));
    for (int i = 0; i < 3; i++) ok |= (w == kModes[i][0] && h == kModes[i][1] && depth == kModes[i][2]);
    if (ok) {
        o->w = w;
        o->h = h;
        pset(s, "depth", "%d", depth);
    }
    return ok;
}
void J(CGraphicsDevice, enterFullScreen)(JNIEnv *env, jobject self) { pset(device_screen(env, self), "fullscreen", "1"); }
void J(CGraphicsDevice, exitFullScreen)(JNIEnv *env, jobject self) { pset(device_screen(env, self), "fullscreen", "0"); }

/* ---------------------------------------------------------------- images and colours */

static jlong image(JNIEnv *env, int w, int h) {
    jlong i = obj_new("image", env, NULL, 0);
    Obj *o = obj_get(i);
    o->w = w;
    o->h = h;
    o->pixels = calloc((size_t)w * h + 1, sizeof(int));
    return i;
}
jint J(CImage, width)(JNIEnv *env, jobject self, jlong i) { Obj *o = obj_get(i); return o ? o->w : 0; }
jint J(CImage, height)(JNIEnv *env, jobject self, jlong i) { Obj *o = obj_get(i); return o ? o->h : 0; }
void J(CImage, flip)(JNIEnv *env, jobject self, jlong i) { pset(i, "flipped", "%d", !pgeti(i, "flipped", 0)); }
jlong J(CImage, createCGImageRef)(JNIEnv *env, jobject self, jobject surface, jint w, jint h) {
    jlong i = obj_new("cgimage", env, NULL, 0);
    obj_get(i)->w = w;
    obj_get(i)->h = h;
    return i;
}
/* An icon file gives an image of its size and pixels, read by ImageIO; a file it cannot read gives none. */
jlong J(CImage, icon)(JNIEnv *env, jobject self, jstring file) {
    jclass io = (*env)->FindClass(env, "javax/imageio/ImageIO"), fc = (*env)->FindClass(env, "java/io/File");
    jobject f = (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "(Ljava/lang/String;)V"), file);
    jobject bi = f ? (*env)->CallStaticObjectMethod(env, io,
            (*env)->GetStaticMethodID(env, io, "read", "(Ljava/io/File;)Ljava/awt/image/BufferedImage;"), f) : NULL;
    (*env)->ExceptionClear(env);
    if (bi == NULL) return 0;
    jclass c = (*env)->GetObjectClass(env, bi);
    int w = (*env)->CallIntMethod(env, bi, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bi, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray argb = (*env)->CallObjectMethod(env, bi, (*env)->GetMethodID(env, c, "getRGB", "(IIII[III)[I"), 0, 0, w, h, NULL, 0, w);
    jlong i = image(env, w, h);
    (*env)->GetIntArrayRegion(env, argb, 0, w * h, obj_get(i)->pixels);
    set_text(i, "file", env, file);
    return i;
}
/* A system icon, 32 by 32. */
jlong J(CImage, imageFromIconSelector)(JNIEnv *env, jobject self, jint selector) {
    jlong i = image(env, 32, 32);
    pset(i, "selector", "%d", selector);
    return i;
}
jlong J(CImage, nativeCreateNSImageFromArray)(JNIEnv *env, jobject self, jintArray argb, jint w, jint h) {
    jlong i = image(env, w, h);
    (*env)->GetIntArrayRegion(env, argb, 0, w * h, obj_get(i)->pixels);
    return i;
}
void J(CImage, nativeCopyNSImageIntoArray)(JNIEnv *env, jobject self, jlong i, jintArray argb, jint w, jint h) {
    Obj *o = obj_get(i);
    if (o != NULL && o->w * o->h >= w * h) (*env)->SetIntArrayRegion(env, argb, 0, w * h, o->pixels);
}

void J(SimpleSystemAPI, beep)(JNIEnv *env, jclass cls) {
    static int beeps;
    printf("cocoa: beep %d\n", ++beeps);
    fflush(stdout);
}
void J(SimpleSystemAPI, retain)(JNIEnv *env, jclass cls, jlong p) { Obj *o = obj_get(p); if (o) o->refs++; }
void J(SimpleSystemAPI, release)(JNIEnv *env, jclass cls, jlong p) {
    Obj *o = obj_get(p);
    if (o == NULL) return;
    if (--o->refs == 0) {
        Obj *pattern = obj_get(pgeti(p, "pattern", 0));
        if (pattern != NULL && --pattern->refs == 0) obj_free(pgeti(p, "pattern", 0));
        obj_free((int)p);
    }
}
static jlong color(JNIEnv *env, float r, float g, float b, float a) {
    jlong c = obj_new("color", env, NULL, 0);
    pset(c, "rgba", "%g,%g,%g,%g", r, g, b, a);
    return c;
}
jlong J(CColorPaint, color__FFFF)(JNIEnv *env, jclass cls, jfloat r, jfloat g, jfloat b, jfloat a) { return color(env, r, g, b, a); }
jlong J(CColorPaint, color__FF)(JNIEnv *env, jclass cls, jfloat w, jfloat a) { return color(env, w, w, w, a); }
/* A pattern colour keeps the image it tiles. */
jlong J(CColorPaint, pattern)(JNIEnv *env, jobject self, jlong image) {
    jlong c = obj_new("color", env, NULL, 0);
    Obj *img = obj_get(image);
    if (img != NULL) img->refs++;
    pset(c, "pattern", "%ld", (long)image);
    return c;
}

/* ---------------------------------------------------------------- drawing */

static const char *kOps[] = {"", "", "", "", "", "line", "rect", "roundrect", "oval", "arc", "shape", "image"};
static const int kFloats[] = {0, 0, 0, 0, 0, 4, 4, 6, 4, 6};
static const int kInts[] = {0, 0, 0, 0, 0, 0, 1, 1, 1, 2};
static const int kSegmentFloats[] = {2, 2, 4, 6, 0};

static int context_view(jlong context) {
    Obj *o = obj_get(context);
    return o ? o->parent : 0;
}
/* The paint: a CColorPaint's NSColor, a GradientPaint's two ends, else the paint type and colour. */
static int paint_text(JNIEnv *env, char *out, size_t size, jobject paint, int type, int argb) {
    static const char *kKinds[] = {"", "gradient ", "", "pattern "};
    jclass cp = (*env)->FindClass(env, "apple/awt/CColorPaint"), gp = (*env)->FindClass(env, "java/awt/GradientPaint");
    if (!(type & 1)) paint = NULL; /* a colour op is drawn in its ARGB, whatever the paint object */
    if (paint != NULL && (*env)->IsInstanceOf(env, paint, cp)) {
        jlong c = (*env)->CallLongMethod(env, paint, (*env)->GetMethodID(env, cp, "getNSColor", "()J"));
        return snprintf(out, size, " nscolor %ld %s", (long)c, pget(c, "rgba") ? pget(c, "rgba") : pget(c, "pattern") ? "pattern" : "");
    }
    if (paint != NULL && (*env)->IsInstanceOf(env, paint, gp)) {
        jclass pt = (*env)->FindClass(env, "java/awt/geom/Point2D");
        jmethodID gx = (*env)->GetMethodID(env, pt, "getX", "()D"), gy = (*env)->GetMethodID(env, pt, "getY", "()D");
        jobject p1 = (*env)->CallObjectMethod(env, paint, (*env)->GetMethodID(env, gp, "getPoint1", "()Ljava/awt/geom/Point2D;"));
        jobject p2 = (*env)->CallObjectMethod(env, paint, (*env)->GetMethodID(env, gp, "getPoint2", "()Ljava/awt/geom/Point2D;"));
        jobject c1 = (*env)->CallObjectMethod(env, paint, (*env)->GetMethodID(env, gp, "getColor1", "()Ljava/awt/Color;"));
        jobject c2 = (*env)->CallObjectMethod(env, paint, (*env)->GetMethodID(env, gp, "getColor2", "()Ljava/awt/Color;"));
        return snprintf(out, size, " gradient %g,%g #%08x %g,%g #%08x", (*env)->CallDoubleMethod(env, p1, gx), (*env)->CallDoubleMethod(env, p1, gy),
                color_rgb(env, c1), (*env)->CallDoubleMethod(env, p2, gx), (*env)->CallDoubleMethod(env, p2, gy), color_rgb(env, c2));
    }
    return snprintf(out, size, " %s#%08x", kKinds[type & 3], argb);
}
/*
 * One line an op: its arguments (a shape's fill flag and outline, an image's rectangle, size and
 * pixels as Arrays.hashCode of its ARGB ints), its paint and its clip (parameters 0 to 3).
 */
static void record(JNIEnv *env, jlong view, int op, const float *f, int nf, const int *in, int ni,
        const int *params, int type, int argb, jobject paint, jlong image) {
    size_t size = nf * 16 + 400;
    char *buf = malloc(size);
    int n = snprintf(buf, size, "%s", (op >= 5 && op <= 11) ? kOps[op] : "?");
    for (int i = 0; i < nf; i++) {
        if (op == 10 && i > 0) {
            int t = (int)f[i];
            n += snprintf(buf + n, size - n, " %c", "MLQCZ"[t]);
            for (int k = 0; k < kSegmentFloats[t]; k++) n += snprintf(buf + n, size - n, " %g", f[++i]);
            continue;
        }
        n += snprintf(buf + n, size - n, " %g", f[i]);
    }
    for (int i = 0; i < ni; i++) n += snprintf(buf + n, size - n, " %d", in[i]);
    Obj *img = obj_get(image);
    if (img != NULL) {
        unsigned int hash = 1;
        for (int i = 0; i < img->w * img->h; i++) hash = 31 * hash + (unsigned int)img->pixels[i];
        n += snprintf(buf + n, size - n, " %dx%d pixels %d", img->w, img->h, (int)hash);
    }
    n += paint_text(env, buf + n, size - n, paint, type, argb);
    snprintf(buf + n, size - n, " clip %d %d %d %d", params[0], params[1], params[2], params[3]);
    log_add(view, "%s", buf);
    free(buf);
}
void J(CSurfaceData, drawPrimitive)(JNIEnv *env, jobject self, jlong context, jobject intParameters, jobjectArray objects,
        jint op, jfloatArray args, jlong image) {
    int n = (*env)->GetArrayLength(env, args), *params = (*env)->GetDirectBufferAddress(env, intParameters);
    float *f = malloc((n + 1) * sizeof(float));
    (*env)->GetFloatArrayRegion(env, args, 0, n, f);
    record(env, context_view(context), op, f, n, NULL, 0, params, params[19], params[20], (*env)->GetObjectArrayElement(env, objects, 4), image);
    free(f);
}
/* A batch: each op, its paint (parameters 19 and 20) when it carries them, then its arguments. */
void J(GraphicsQueue, flush)(JNIEnv *env, jobject self, jobject surface, jobject byteParameters, jobjectArray objects, jobject queue, jint count) {
    jclass c = (*env)->FindClass(env, "apple/awt/CSurfaceData");
    jlong context = (*env)->GetLongField(env, surface, (*env)->GetFieldID(env, c, "fContext", "J"));
    int *params = (*env)->GetDirectBufferAddress(env, byteParameters);
    int *q = (*env)->GetDirectBufferAddress(env, queue);
    int view = context_view(context), type = params[19], argb = params[20];
    jobject paint = (*env)->GetObjectArrayElement(env, objects, 4);
    log_add(view, "flush %d", count);
    for (int i = 0; i < count; ) {
        int op = q[i++];
        if (op < 5 || op > 9) break;
        if (q[i++]) { type = q[i++]; argb = q[i++]; }
        record(env, view, op, (float *)&q[i], kFloats[op], &q[i + kFloats[op]], kInts[op], params, type, argb, paint, 0);
        i += kFloats[op] + kInts[op];
    }
}
void J(CPeerSurfaceData, completeContext)(JNIEnv *env, jobject self, jlong context) { log_add(context_view(context), "complete"); }

/* One NSGraphicsContext a view, drawn into when the view can draw: it is shown and not refusing. */
jlong view_graphics(JNIEnv *env, int view) {
    int gc = pgeti(view, "nsgcontext", 0);
    if (obj_get(gc) == NULL) {
        gc = obj_new("nsgcontext", env, NULL, view);
        pset(view, "nsgcontext", "%d", gc);
    }
    return gc;
}
jlong J(NSViewAPI, prepareIfCanJavaDraw)(JNIEnv *env, jclass cls, jlong view) {
    Obj *v = obj_get(view);
    int window = v ? v->parent : 0;
    if (v == NULL || pgeti(view, "refuse", 0) || (obj_get(window) && !pgeti(window, "visible", 1))) return 0;
    return view_graphics(env, (int)view);
}
void J(NSViewAPI, repaintAllWindows)(JNIEnv *env, jclass cls) {
    for (int i = 1; i < MAX_OBJECTS; i++) if (gObjects[i].used && strcmp(gObjects[i].kind, "view") == 0) log_add(i, "repaint");
}
void J(NSViewAPI, _1markAsDirtyNotLiveResize)(JNIEnv *env, jclass cls, jlong view) { log_add(view, "dirty"); }
void J(NSViewAPI, redrawViewLater)(JNIEnv *env, jclass cls, jlong view) { log_add(view, "redraw-later"); }
/* The CoreGraphics context of an NSGraphicsContext, drawing into the given view or the context's own. */
jlong J(NSGraphicsContextAPI, setCurrentNSGraphicsContext)(JNIEnv *env, jclass cls, jlong nsgc, jlong view) {
    int target = view ? (int)view : context_view(nsgc);
    int cg = pgeti(nsgc, "cgcontext", 0);
    if (obj_get(cg) == NULL) {
        cg = obj_new("cgcontext", env, NULL, target);
        pset(nsgc, "cgcontext", "%d", cg);
    }
    log_add(target, "focus %ld", (long)nsgc);
    return cg;
}
void J(NSGraphicsContextAPI, unsetCurrentNSGraphicsContext)(JNIEnv *env, jclass cls, jlong nsgc, jlong view) {
    log_add(view ? view : context_view(nsgc), "unfocus %ld", (long)nsgc);
}
void J(CocoaEvent, dispatchAlert)(JNIEnv *env, jclass cls, jobject peer) { trace("dispatchAlert"); }
void J(CoreGraphicsAPI, CGGetGlobalInputPointerPosition)(JNIEnv *env, jclass cls, jintArray point) {
    (*env)->SetIntArrayRegion(env, point, 0, 2, gPointer);
}
jint J(NSAutoreleasePoolAPI, NSAutoreleasePool)(JNIEnv *env, jclass cls) { return obj_new("pool", env, NULL, 0); }
void J(NSAutoreleasePoolAPI, prepareThreadForExit)(JNIEnv *env, jclass cls) { }
void J(NSAutoreleasePoolAPI, nsThreadExit)(JNIEnv *env, jclass cls) { }
jboolean J(CToolkit, allowKeyboardNavigation)(JNIEnv *env, jclass cls) { return gKeyboardNavigation; }

/* ---------------------------------------------------------------- pasteboard */

static int pasteboard(JNIEnv *env) {
    for (int i = 1; i < MAX_OBJECTS; i++) if (gObjects[i].used && strcmp(gObjects[i].kind, "pasteboard") == 0) return i;
    return obj_new("pasteboard", env, NULL, 0);
}
/* Declaring types empties the pasteboard and makes the clipboard its owner. */
void J(CClipboard, declareTypes)(JNIEnv *env, jobject self, jlongArray formats, jobject owner) {
    int pb = pasteboard(env);
    Obj *p = obj_get(pb);
    item_clear(pb);
    for (int i = 0; i < p->nprops; i++) free(p->props[i].value);
    p->nprops = 0;
    if (p->peer != NULL) (*env)->DeleteGlobalRef(env, p->peer);
    p->peer = (*env)->NewGlobalRef(env, owner);
    int n = (*env)->GetArrayLength(env, formats);
    jlong *f = (*env)->GetLongArrayElements(env, formats, NULL);
    for (int i = 0; i < n; i++) {
        char type[24];
        snprintf(type, sizeof type, "%ld", (long)f[i]);
        item_insert(pb, -1, type);
    }
    (*env)->ReleaseLongArrayElements(env, formats, f, JNI_ABORT);
    log_add(pb, "declare %d", n);
}
void J(CClipboard, setData)(JNIEnv *env, jobject self, jbyteArray bytes, jlong format) {
    int pb = pasteboard(env), n = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    char *hex = malloc(n * 2 + 1), key[24];
    for (int i = 0; i < n; i++) sprintf(hex + 2 * i, "%02x", (unsigned char)b[i]);
    hex[n * 2] = 0;
    snprintf(key, sizeof key, "data%ld", (long)format);
    pset(pb, key, "%s", hex);
    free(hex);
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    log_add(pb, "write %ld %d", (long)format, n);
}
jlongArray J(CClipboard, getClipboardFormats)(JNIEnv *env, jobject self) {
    int pb = pasteboard(env);
    Obj *p = obj_get(pb);
    jlongArray formats = (*env)->NewLongArray(env, p->nitems);
    for (int i = 0; i < p->nitems; i++) {
        jlong f = atol(p->items[i]);
        (*env)->SetLongArrayRegion(env, formats, i, 1, &f);
    }
    return formats;
}
jbyteArray J(CClipboard, getClipboardData)(JNIEnv *env, jobject self, jlong format) {
    char key[24];
    snprintf(key, sizeof key, "data%ld", (long)format);
    const char *hex = pget(pasteboard(env), key);
    if (hex == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "No data of that format on the pasteboard");
        return NULL;
    }
    int n = strlen(hex) / 2;
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    for (int i = 0; i < n; i++) {
        unsigned int v;
        sscanf(hex + 2 * i, "%2x", &v);
        jbyte b = (jbyte)v;
        (*env)->SetByteArrayRegion(env, bytes, i, 1, &b);
    }
    return bytes;
}

/* ---------------------------------------------------------------- file dialog */

/*
 * Shows the dialog and waits for the user (the desktop's "file" action). With a filter, the
 * dialog shows what queryFilenameFilter accepts of the directory's entries.
 */
jstring J(CFileDialog, nativeRunFileDialog)(JNIEnv *env, jobject self, jstring title, jint mode, jboolean oldPackages,
        jboolean hasFilter, jstring dir, jstring file) {
    int fd = obj_new("filedialog", env, self, 0);
    set_text(fd, "title", env, title);
    pset(fd, "mode", "%d", mode);
    pset(fd, "packages", "%d", oldPackages);
    pset(fd, "filter", "%d", hasFilter);
    set_text(fd, "dir", env, dir);
    set_text(fd, "file", env, file);
    if (hasFilter) {
        const char *d = pget(fd, "dir")[0] ? pget(fd, "dir") : ".";
        DIR *entries = opendir(d);
        struct dirent *e;
        jclass c = (*env)->GetObjectClass(env, self);
        jmethodID query = (*env)->GetMethodID(env, c, "queryFilenameFilter", "(Ljava/lang/String;)Z");
        while (entries != NULL && (e = readdir(entries)) != NULL) {
            if (e->d_name[0] == '.') continue;
            char path[4096];
            snprintf(path, sizeof path, "%s/%s", d, e->d_name);
            if ((*env)->CallBooleanMethod(env, self, query, (*env)->NewStringUTF(env, path))) item_insert(fd, -1, e->d_name);
        }
        if (entries != NULL) closedir(entries);
    }
    while (!pgeti(fd, "done", 0)) usleep(20000);
    const char *result = pget(fd, "result");
    jstring chosen = (result != NULL && result[0]) ? (*env)->NewStringUTF(env, result) : NULL;
    snprintf(obj_get(fd)->kind, sizeof obj_get(fd)->kind, "closeddialog");
    return chosen;
}
