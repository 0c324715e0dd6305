/*
 * Holds process-wide AWT tuning switches as public static fields and fills them from Java system
 * properties. Each option pairs a package-private default constant with a mutable field.
 * resetOptions reads the properties under AccessController.doPrivileged, parses booleans, integers
 * and keyword values with a fall-back to the default, clamps numeric ranges, and then notifies
 * registered PropertyChangeListeners with a single event. The static initializer calls
 * resetOptions once when the class is initialized, so the fields hold property-derived values
 * before outside code can read them, and later calls re-read the properties. main prints a help
 * listing of keys and their documented defaults.
 */
package apple.awt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Each option follows one pattern: a constant ending in Default and a mutable static field
 * initialized from it, both read by resetOptions at class initialization. Most keys are the k*Key
 * strings further down, but a few properties are read by literal name inside resetOptions.
 */
public class RuntimeOptions {

// ---------------------------------------------------------------------------------------------

    static final boolean ShowGrowBoxDefault = true;
    /**
     * Has no initializer, so its value comes only from resetOptions, which the static initializer
     * runs; with no property set it becomes ShowGrowBoxDefault, true.
     */
    public static boolean ShowGrowBox;

    static final boolean AttemptAppContextFixupDefault = false;
    public static boolean AttemptAppContextFixup = AttemptAppContextFixupDefault;

// ---------------------------------------------------------------------------------------------
    // graphical options

    static final boolean AdjustForJavaDrawingDefault = true;
    public static boolean AdjustForJavaDrawing = AdjustForJavaDrawingDefault;

    static final boolean OptimizeShapesDefault = true;
    public static boolean OptimizeShapes = OptimizeShapesDefault;

	static final boolean EnableLazyDrawingDefault = true;
	public static boolean EnableLazyDrawing = EnableLazyDrawingDefault;
	public static final int EnableLazyDrawingQueueSizeMin = 2;
	public static final int EnableLazyDrawingQueueSizeMultiplier = 5;
	/**
	 * Math.pow returns a double, hence the cast: 5 to the fifth power gives 3125, the upper clamp
	 * for EnableLazyDrawingQueueSize in resetOptions.
	 */
	public static final int EnableLazyDrawingQueueSizeMax = (int) Math.pow(EnableLazyDrawingQueueSizeMultiplier, 5);
	/**
	 * Evaluates to 2 * 5 * 5 = 50; nothing in this class reads it.
	 */
	public static final int EnableLazyDrawingQueueSizeGrowFlush = 2*(int)Math.pow(EnableLazyDrawingQueueSizeMultiplier, 2);
	/**
	 * The default equals the minimum, so an unset, unparsable or too-small queue size property all
	 * yield 2.
	 */
	static final int EnableLazyDrawingQueueSizeDefault = EnableLazyDrawingQueueSizeMin;
	public static int EnableLazyDrawingQueueSize = EnableLazyDrawingQueueSizeDefault;
	
	static final boolean EnableLazyPixelConversionDefault = true;
	/**
	 * This field and the lazy-pixel options after it are package-private, so only classes in
	 * apple.awt can read or change them.
	 */
	static boolean EnableLazyPixelConversion = EnableLazyPixelConversionDefault;
	
	static final boolean UseTwoImageLazyPixelConversionDefault = true;
	static boolean UseTwoImageLazyPixelConversion = UseTwoImageLazyPixelConversionDefault;

	static final boolean UseMPEnabledLazyPixelConversionDefault = true;
	static boolean UseMPEnabledLazyPixelConversion = UseMPEnabledLazyPixelConversionDefault;

	/**
	 * Default of 2500, the product 50 * 50; resetOptions replaces it from
	 * kMPLazyPixelConversionThresholdSizeKey.
	 */
	static final int MPLazyPixelConversionThresholdSizeDefault = 50*50;
	static int MPLazyPixelConversionThresholdSize = MPLazyPixelConversionThresholdSizeDefault;

	/**
	 * Default of 60; resetOptions floors a negative property value to 0 and keeps any larger
	 * value.
	 */
	static final int MPLazyPixelConversionExpireTimeDefault = 60;
	static int MPLazyPixelConversionExpireTime = MPLazyPixelConversionExpireTimeDefault;

	/**
	 * The Render* flags from here on all default to true, and each maps one key to one field
	 * through the same case-insensitive true/false parse.
	 */
	static final boolean RenderLineDefault = true;
	public static boolean RenderLine = RenderLineDefault;
	
	static final boolean RenderDrawRectDefault = true;
	public static boolean RenderDrawRect = RenderDrawRectDefault;
	
	static final boolean RenderFillRectDefault = true;
	public static boolean RenderFillRect = RenderFillRectDefault;
	
	static final boolean RenderDrawRoundRectDefault = true;
	public static boolean RenderDrawRoundRect = RenderDrawRoundRectDefault;
	
	static final boolean RenderFillRoundRectDefault = true;
	public static boolean RenderFillRoundRect = RenderFillRoundRectDefault;

	static final boolean RenderDrawOvalDefault = true;
	public static boolean RenderDrawOval = RenderDrawOvalDefault;

	static final boolean RenderFillOvalDefault = true;
	public static boolean RenderFillOval = RenderFillOvalDefault;

	static final boolean RenderDrawArcDefault = true;
	public static boolean RenderDrawArc = RenderDrawArcDefault;

	static final boolean RenderFillArcDefault = true;
	public static boolean RenderFillArc = RenderFillArcDefault;

	static final boolean RenderDrawPolygonDefault = true;
	public static boolean RenderDrawPolygon = RenderDrawPolygonDefault;

	static final boolean RenderFillPolygonDefault = true;
	public static boolean RenderFillPolygon = RenderFillPolygonDefault;

	static final boolean RenderDrawShapeDefault = true;
	public static boolean RenderDrawShape = RenderDrawShapeDefault;

	static final boolean RenderFillShapeDefault = true;
	public static boolean RenderFillShape = RenderFillShapeDefault;

	static final boolean RenderImageDefault = true;
	public static boolean RenderImage = RenderImageDefault;

	static final boolean RenderStringDefault = true;
	public static boolean RenderString = RenderStringDefault;

	static final boolean RenderGlyphsDefault = true;
	public static boolean RenderGlyphs = RenderGlyphsDefault;

	static final boolean RenderUnicodesDefault = true;
	public static boolean RenderUnicodes = RenderUnicodesDefault;

// ---------------------------------------------------------------------------------------------
    // fullscreen options

	static final boolean FullScreenCaptureAllDisplaysDefault = true;
	/**
	 * The four full-screen flags are read from all-lowercase keys such as
	 * apple.awt.fullscreenusefade, unlike the mixed-case graphics keys.
	 */
	public static boolean FullScreenCaptureAllDisplays = FullScreenCaptureAllDisplaysDefault;

	static final boolean FullScreenUseFadeDefault = false;
	public static boolean FullScreenUseFade = FullScreenUseFadeDefault;

	static final boolean FullScreenHideCursorDefault = false;
	public static boolean FullScreenHideCursor = FullScreenHideCursorDefault;

	static final boolean FakeFullScreenDefault = false;
	public static boolean FakeFullScreen = FakeFullScreenDefault;

// ---------------------------------------------------------------------------------------------
    // text options

	static final boolean UseGlobalTextLockDefault = true;
	/**
	 * Read from the literal key apple.awt.UseGlobalTextLock, which has no k*Key constant.
	 */
	public static boolean UseGlobalTextLock = UseGlobalTextLockDefault;

// ---------------------------------------------------------------------------------------------
    // other options

	static final boolean ForceSafeCreationDefault = false;
	public static boolean ForceSafeCreation = ForceSafeCreationDefault;

	static final boolean ForceSafeProgrammaticPositioningDefault = true;
	public static boolean ForceSafeProgrammaticPositioning = ForceSafeProgrammaticPositioningDefault;

	static final boolean ForceSafeUserPositioningDefault = false;
	public static boolean ForceSafeUserPositioning = ForceSafeUserPositioningDefault;

	/**
	 * Codes for PeerDisposal. resetOptions maps the property words off, all and nowindows to 0, 1
	 * and 2, and maps anything else to PeerDisposalDefault, which is the all code.
	 */
	static final int PeerDisposalOff = 0;
	static final int PeerDisposalAll = 1;
	static final int PeerDisposalNoWindows = 2;
	static final int PeerDisposalDefault = PeerDisposalAll;
	public static int PeerDisposal = PeerDisposalDefault;

	static final int AutoreleasePoolThresholdDefault = 1000;
	/**
	 * resetOptions leaves this unchanged when its property is absent, so after a later reset it
	 * keeps whatever value it last had instead of returning to 1000.
	 */
	public static int AutoreleasePoolThreshold = AutoreleasePoolThresholdDefault;
	/**
	 * Inclusive bounds applied to a parsed threshold: values below 0 become 0, and values above
	 * 100000 become 100000.
	 */
	static final int AutoreleasePoolThresholdMin = 0;
	static final int AutoreleasePoolThresholdMax = 100000;

// ---------------------------------------------------------------------------------------------

    private static Vector fPropertyChangeListeners = new Vector();

	/**
	 * Appends under the Vector's lock. The same listener can be added more than once and is then
	 * notified once per registration. Calling this static method first initializes the class,
	 * which already runs resetOptions, so a listener never receives the initial load.
	 */
	public static void addPropertyChangeListener(PropertyChangeListener l) {
		synchronized(fPropertyChangeListeners) {
			fPropertyChangeListeners.addElement(l);
		}
	}

	/**
	 * Removes only the first registration equal to l. A listener added twice stays registered once
	 * after one call, and an unregistered listener is ignored.
	 */
	public static void removePropertyChangeListener(PropertyChangeListener l) {
		synchronized(fPropertyChangeListeners) {
			fPropertyChangeListeners.removeElement(l);
		}
	}

	/**
	 * Delivers e synchronously on the thread that called resetOptions, in registration order. The
	 * Vector's lock is held for the whole loop, so add or remove calls from other threads wait
	 * until every listener has returned.
	 */
	private static void notifyPropertyChanged(final PropertyChangeEvent e) {
		synchronized(fPropertyChangeListeners) {
			// An exception thrown by a listener propagates out of the loop, skips the remaining
			// listeners and escapes from resetOptions.
			for (Enumeration enumeration = fPropertyChangeListeners.elements(); enumeration.hasMoreElements(); )
				((PropertyChangeListener) enumeration.nextElement()).propertyChange(e);
		}
	}
	
// ---------------------------------------------------------------------------------------------

	static final boolean UseBrushMetalLookDefault = false;
	/**
	 * Read from kBrushMetalLookKey with the same case-insensitive true/false parse as the other
	 * flags.
	 */
	public static boolean UseBrushMetalLook = UseBrushMetalLookDefault;

	// antialiasing values: 1 = off, 2 = on
	static final int AntialiasingDefault = 1;
	/**
	 * Set from the kAntialiasingKey words on or off. When that key is unset or unrecognized, it is
	 * set from the legacy com.apple.macosx.AntiAliasedGraphicsOn values true or false.
	 */
	public static int Antialiasing = AntialiasingDefault;

	static final int TextAntialiasingDefault = 1;
	public static int TextAntialiasing = TextAntialiasingDefault;

	/**
	 * resetOptions maps the apple.awt.graphics.rendering value quality to 2 and speed to 1;
	 * anything else, including an absent property, gives 0.
	 */
	static final int RenderingDefault = 0;
	public static int Rendering = RenderingDefault;

	/**
	 * Uses the on = 2, off = 1 coding, read from apple.awt.FractionalMetrics; the default is the
	 * off code.
	 */
	static final int FractionalMetricsDefault = 1;
	public static int FractionalMetrics = FractionalMetricsDefault;

	/**
	 * -1 is kept when apple.awt.Interpolation is not one of nearestneighbor, bilinear or bicubic,
	 * which map to 0, 1 and 2.
	 */
	static final int InterpolationDefault = -1;
	public static int Interpolation = InterpolationDefault;
	
	/**
	 * Property names looked up by resetOptions and printed by main; changing a string here changes
	 * which system property controls the option.
	 */
	public static final String kAdjustForJavaDrawingKey = "apple.awt.graphics.AdjustForJavaDrawing";
	public static final String kOptimizeShapesKey = "apple.awt.graphics.OptimizeShapes";
	public static final String kEnableLazyDrawingKey = "apple.awt.graphics.EnableLazyDrawing";
	public static final String kEnableLazyDrawingQueueSizeKey = "apple.awt.graphics.EnableLazyDrawingQueueSize";
	public static final String kEnableLazyPixelConversionKey = "apple.awt.graphics.EnableLazyPixelConversion";
	public static final String kUseTwoImageLazyPixelConversionKey = "apple.awt.graphics.UseTwoImageLazyPixelConversion";
	public static final String kUseMPEnabledLazyPixelConversionKey = "apple.awt.graphics.UseMPEnabledLazyPixelConversion";
	public static final String kMPLazyPixelConversionThresholdSizeKey = "apple.awt.graphics.MPLazyPixelConversionThresholdSize";
	public static final String kMPLazyPixelConversionExpireTimeKey = "apple.awt.graphics.MPLazyPixelConversionExpireTime";

	public static final String kRenderLineKey = "apple.awt.graphics.RenderLine";
	public static final String kRenderDrawRectKey = "apple.awt.graphics.RenderDrawRect";
	public static final String kRenderFillRectKey = "apple.awt.graphics.RenderFillRect";
	public static final String kRenderDrawRoundRectKey = "apple.awt.graphics.RenderDrawRoundRect";
	public static final String kRenderFillRoundRectKey = "apple.awt.graphics.RenderFillRoundRect";
	public static final String kRenderDrawOvalKey = "apple.awt.graphics.RenderDrawOval";
	public static final String kRenderFillOvalKey = "apple.awt.graphics.RenderFillOval";
	public static final String kRenderDrawArcKey = "apple.awt.graphics.RenderDrawArc";
	public static final String kRenderFillArcKey = "apple.awt.graphics.RenderFillArc";
	public static final String kRenderDrawPolygonKey = "apple.awt.graphics.RenderDrawPolygon";
	public static final String kRenderFillPolygonKey = "apple.awt.graphics.RenderFillPolygon";
	public static final String kRenderDrawShapeKey = "apple.awt.graphics.RenderDrawShape";
	public static final String kRenderFillShapeKey = "apple.awt.graphics.RenderFillShape";
	public static final String kRenderImageKey = "apple.awt.graphics.RenderImage";
	public static final String kRenderStringKey = "apple.awt.graphics.RenderString";
	public static final String kRenderGlyphsKey = "apple.awt.graphics.RenderGlyphs";
	public static final String kRenderUnicodesKey = "apple.awt.graphics.RenderUnicodes";

	public static final String kFullScreenCaptureAllDisplaysKey = "apple.awt.fullscreencapturealldisplays";
	public static final String kFullScreenUseFadeKey = "apple.awt.fullscreenusefade";
	public static final String kFullScreenHideCursorKey = "apple.awt.fullscreenhidecursor";
	public static final String kFakeFullScreenKey = "apple.awt.fakefullscreen";

	/**
	 * These two keys recognize the case-insensitive values on and off. true and false are not
	 * recognized here and fall through to the legacy properties.
	 */
	public static final String kAntialiasingKey = "apple.awt.antialiasing";
	public static final String kTextAntialiasingKey = "apple.awt.textantialiasing";

	public static final String kBrushMetalLookKey = "apple.awt.brushMetalLook";
	
	/**
	 * Window-positioning keys; each is parsed as a case-insensitive true/false flag.
	 */
	public static final String kForceSafeCreationKey = "apple.awt.window.position.forceSafeCreation";
	public static final String kForceSafeUserPositionKey = "apple.awt.window.position.forceSafeUserPositioning";
	public static final String kForceSafeProgrammaticPositionKey = "apple.awt.window.position.forceSafeProgrammaticPositioning";
	public static final String kAttemptAppContextFixupKey = "apple.awt.applet.attemptAppContextFixup";
	public static final String kShowGrowBoxKey = "apple.awt.showGrowBox";
	/**
	 * Takes the words off, all or nowindows rather than true/false.
	 */
	public static final String kPeerDisposalKey = "apple.awt.peerDisposal";

// ---------------------------------------------------------------------------------------------

	// must run after all field initializers so they do not overwrite the loaded values
	static {
		// fPropertyChangeListeners is declared above this block, so static initialization has
		// already created the Vector by the time resetOptions notifies it; moving that declaration
		// below this block would leave it null here.
		resetOptions();
	}
	
	/**
	 * Re-reads the option properties and overwrites the fields, then fires one PropertyChangeEvent
	 * named apple.awt.RuntimeOptions with null old and new values. Listeners learn only that
	 * options may have changed and must reread the fields themselves. The event source is the
	 * anonymous PrivilegedAction instance, not a RuntimeOptions object. Warnings for legacy
	 * antialiasing keys are printed again on every call.
	 */
	public static void resetOptions() {
		// The reads run under doPrivileged, so with a SecurityManager installed the property
		// lookups are checked against this class's permissions rather than the caller's.
		java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
			public Object run() {
		
		String newStringValue;

		newStringValue = System.getProperty(kAdjustForJavaDrawingKey);
		// Boolean parse used throughout: the property is compared case-insensitively to true and
		// false. Anything else, including null when unset or a word like yes, gives the default.
		// For example, TRUE sets true, while 1 keeps AdjustForJavaDrawingDefault.
		AdjustForJavaDrawing = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : AdjustForJavaDrawingDefault;

		newStringValue = System.getProperty(kOptimizeShapesKey);
		OptimizeShapes = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : OptimizeShapesDefault;

		// --------------------------------------------------------------------------------
		// draw

		newStringValue = System.getProperty(kEnableLazyDrawingKey);
		// Must be evaluated before the queue-size block below, which only runs while lazy drawing
		// is enabled.
		EnableLazyDrawing = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : EnableLazyDrawingDefault;

		newStringValue = System.getProperty(kEnableLazyDrawingQueueSizeKey);
		// When lazy drawing is off, EnableLazyDrawingQueueSize is not touched and keeps its
		// previous value, which on the first load is the default 2.
		if (EnableLazyDrawing) {
			// An unset property gives the default. Integer.valueOf rejects text, surrounding
			// spaces and numbers beyond int range with NumberFormatException, which also gives the
			// default.
			try { EnableLazyDrawingQueueSize = (null==newStringValue) ? EnableLazyDrawingQueueSizeDefault : Integer.valueOf(newStringValue).intValue(); }
			catch (NumberFormatException e) { EnableLazyDrawingQueueSize = EnableLazyDrawingQueueSizeDefault; }
			// Clamps into 2..3125: a property of 1 becomes 2, 5000 becomes 3125, and 100 stays
			// 100.
			EnableLazyDrawingQueueSize = (EnableLazyDrawingQueueSize < EnableLazyDrawingQueueSizeMin) ? EnableLazyDrawingQueueSizeMin : EnableLazyDrawingQueueSize;
			EnableLazyDrawingQueueSize = (EnableLazyDrawingQueueSize > EnableLazyDrawingQueueSizeMax) ? EnableLazyDrawingQueueSizeMax : EnableLazyDrawingQueueSize;
		}

		newStringValue = System.getProperty(kEnableLazyPixelConversionKey);
		EnableLazyPixelConversion = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : EnableLazyPixelConversionDefault;

		newStringValue = System.getProperty(kUseTwoImageLazyPixelConversionKey);
		UseTwoImageLazyPixelConversion = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : UseTwoImageLazyPixelConversionDefault;
	
		newStringValue = System.getProperty(kUseMPEnabledLazyPixelConversionKey);
		UseMPEnabledLazyPixelConversion = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : UseMPEnabledLazyPixelConversionDefault;

		newStringValue = System.getProperty(kMPLazyPixelConversionThresholdSizeKey);
		// Same parse as the queue size, but it runs regardless of any enable flag.
		try { MPLazyPixelConversionThresholdSize = (null==newStringValue) ? MPLazyPixelConversionThresholdSizeDefault : Integer.valueOf(newStringValue).intValue(); }
		catch (NumberFormatException e) { MPLazyPixelConversionThresholdSize = MPLazyPixelConversionThresholdSizeDefault; }
		// A non-numeric value gives the default. Negative values clamp to 0 and there is no upper
		// bound; "-5" becomes 0.
		MPLazyPixelConversionThresholdSize = (MPLazyPixelConversionThresholdSize < 0) ? 0 : MPLazyPixelConversionThresholdSize;

		newStringValue = System.getProperty(kMPLazyPixelConversionExpireTimeKey);
		// Parsed like the threshold above and, like it, floored at 0 with no upper bound, so -1
		// becomes 0.
		try { MPLazyPixelConversionExpireTime = (null==newStringValue) ? MPLazyPixelConversionExpireTimeDefault : Integer.valueOf(newStringValue).intValue(); }
		catch (NumberFormatException e) { MPLazyPixelConversionExpireTime = MPLazyPixelConversionExpireTimeDefault; }
		MPLazyPixelConversionExpireTime = (MPLazyPixelConversionExpireTime < 0) ? 0 : MPLazyPixelConversionExpireTime;

		// ----------------------------------------------------------------------------------------------------

		newStringValue = System.getProperty(kRenderLineKey);
		RenderLine = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderLineDefault;				

		newStringValue = System.getProperty(kRenderDrawRectKey);
		RenderDrawRect = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderDrawRectDefault;				

		newStringValue = System.getProperty(kRenderFillRectKey);
		RenderFillRect = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderFillRectDefault;				

		newStringValue = System.getProperty(kRenderDrawRoundRectKey);
		RenderDrawRoundRect = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderDrawRoundRectDefault;				

		newStringValue = System.getProperty(kRenderFillRoundRectKey);
		RenderFillRoundRect = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderFillRoundRectDefault;				

		newStringValue = System.getProperty(kRenderDrawOvalKey);
		RenderDrawOval = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderDrawOvalDefault;				

		newStringValue = System.getProperty(kRenderFillOvalKey);
		RenderFillOval = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderFillOvalDefault;				

		newStringValue = System.getProperty(kRenderDrawArcKey);
		RenderDrawArc = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderDrawArcDefault;				

		newStringValue = System.getProperty(kRenderFillArcKey);
		RenderFillArc = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderFillArcDefault;				

		newStringValue = System.getProperty(kRenderDrawPolygonKey);
		RenderDrawPolygon = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderDrawPolygonDefault;				

		newStringValue = System.getProperty(kRenderFillPolygonKey);
		RenderFillPolygon = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderFillPolygonDefault;				

		newStringValue = System.getProperty(kRenderDrawShapeKey);
		RenderDrawShape = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderDrawShapeDefault;				

		newStringValue = System.getProperty(kRenderFillShapeKey);
		RenderFillShape = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderFillShapeDefault;				

		newStringValue = System.getProperty(kRenderImageKey);
		RenderImage = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderImageDefault;				

		newStringValue = System.getProperty(kRenderStringKey);
		RenderString = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderStringDefault;				

		newStringValue = System.getProperty(kRenderGlyphsKey);
		RenderGlyphs = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderGlyphsDefault;				

		newStringValue = System.getProperty(kRenderUnicodesKey);
		RenderUnicodes = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : RenderUnicodesDefault;				

		// ----------------------------------------------------------------------------------------------------

		newStringValue = System.getProperty(kFullScreenCaptureAllDisplaysKey);
		FullScreenCaptureAllDisplays = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : FullScreenCaptureAllDisplaysDefault;				

		newStringValue = System.getProperty(kFullScreenUseFadeKey);
		FullScreenUseFade = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : FullScreenUseFadeDefault;				

		newStringValue = System.getProperty(kFullScreenHideCursorKey);
		FullScreenHideCursor = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : FullScreenHideCursorDefault;				

		newStringValue = System.getProperty(kFakeFullScreenKey);
		FakeFullScreen = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : FakeFullScreenDefault;				

		// ----------------------------------------------------------------------------------------------------

		newStringValue = System.getProperty("apple.awt.UseGlobalTextLock");
		UseGlobalTextLock = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : UseGlobalTextLockDefault;				

		// ----------------------------------------------------------------------------------------------------

		boolean	didWithAA = false;
		// didWithAA records whether any antialiasing property, new or legacy, was recognized; the
		// text antialiasing branch below uses it to decide whether to copy this setting.
		newStringValue = System.getProperty(kAntialiasingKey);
		if ("on".equalsIgnoreCase(newStringValue)) { 
			didWithAA = true;
			Antialiasing = 2; 
		}
		else if ("off".equalsIgnoreCase(newStringValue)) {
			didWithAA = true;
			Antialiasing = 1; 
		}
		else {
			// The legacy key is consulted only when the new key is absent or holds neither on nor
			// off. If both are set, the new key wins and no warning is printed.
			String oldValue = System.getProperty("com.apple.macosx.AntiAliasedGraphicsOn");
			if ("true".equalsIgnoreCase(oldValue)) {
				didWithAA = true;
				// The warning goes to standard error on every resetOptions call that takes this
				// path, not just the first.
				System.err.println("com.apple.macosx.AntiAliasedGraphicsOn has been deprecated. Please switch to apple.awt.Antialiasing.");
				Antialiasing = 2;
			}
			else if ("false".equalsIgnoreCase(oldValue)) {
				didWithAA = true;
				System.err.println("com.apple.macosx.AntiAliasedGraphicsOn has been deprecated. Please switch to apple.awt.Antialiasing.");
				Antialiasing = 1;
			}
			else {
				// Neither key was recognized, so didWithAA stays false and text antialiasing will
				// not follow this field.
				Antialiasing = AntialiasingDefault;
			}
		}
		
		// Same precedence as graphics antialiasing: the new key's on/off first, then the legacy
		// true/false key, and only then a fall-back. For example, antialiasing=on with no text
		// settings yields TextAntialiasing 2. With no antialiasing settings at all, it yields
		// TextAntialiasingDefault, 1.
		newStringValue = System.getProperty(kTextAntialiasingKey);
		if ("on".equalsIgnoreCase(newStringValue)) { 
			TextAntialiasing = 2; 
		}
		else if ("off".equalsIgnoreCase(newStringValue)) {
			TextAntialiasing = 1;
		}
		else {
			String oldValue = System.getProperty("com.apple.macosx.AntiAliasedTextOn");
			if ("true".equalsIgnoreCase(oldValue)) {
				System.err.println("com.apple.macosx.AntiAliasedTextOn has been deprecated. Please switch to apple.awt.TextAntialiasing.");
				TextAntialiasing = 2;
			}
			else if ("false".equalsIgnoreCase(oldValue)) {
				System.err.println("com.apple.macosx.AntiAliasedTextOn has been deprecated. Please switch to apple.awt.TextAntialiasing.");
				TextAntialiasing = 1;
			}
			else {
				// follow an explicitly set graphics antialiasing when text antialiasing is unset
				TextAntialiasing = didWithAA ? ( (Antialiasing == 2) ? 2 : 1 ) : TextAntialiasingDefault;
			}
		}
		
		newStringValue = System.getProperty("apple.awt.graphics.rendering");
		// Unlike the numeric options, an unrecognized word here cannot raise an exception; a value
		// such as fast simply gives RenderingDefault.
		Rendering = "quality".equalsIgnoreCase(newStringValue) ? 2 : "speed".equalsIgnoreCase(newStringValue) ? 1 : RenderingDefault;				
		
		newStringValue = System.getProperty("apple.awt.FractionalMetrics");
		FractionalMetrics = "on".equalsIgnoreCase(newStringValue) ? 2 : "off".equalsIgnoreCase(newStringValue) ? 1 : FractionalMetricsDefault;				

		newStringValue = System.getProperty("apple.awt.Interpolation");
		Interpolation = "nearestneighbor".equalsIgnoreCase(newStringValue) ? 0 : "bilinear".equalsIgnoreCase(newStringValue) ? 1 : "bicubic".equalsIgnoreCase(newStringValue) ? 2 : InterpolationDefault;				
		
		newStringValue = System.getProperty(kBrushMetalLookKey);
		UseBrushMetalLook = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : UseBrushMetalLookDefault;				
		
		newStringValue = System.getProperty(kForceSafeCreationKey);
		ForceSafeCreation = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : ForceSafeCreationDefault;

		newStringValue = System.getProperty(kForceSafeProgrammaticPositionKey);
		ForceSafeProgrammaticPositioning = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : ForceSafeProgrammaticPositioningDefault;				

		newStringValue = System.getProperty(kForceSafeUserPositionKey);
		ForceSafeUserPositioning = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : ForceSafeUserPositioningDefault;				

		newStringValue = System.getProperty(kAttemptAppContextFixupKey);
		AttemptAppContextFixup = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : AttemptAppContextFixupDefault;

		// ----------------------------------------------------------------------------------------------------

		newStringValue = System.getProperty(kShowGrowBoxKey);
		ShowGrowBox = "true".equalsIgnoreCase(newStringValue) ? true : "false".equalsIgnoreCase(newStringValue) ? false : ShowGrowBoxDefault;				

		newStringValue = System.getProperty(kPeerDisposalKey);
		// Only the three exact words are matched, ignoring case. For example, NoWindows gives 2,
		// while none gives the default 1.
		PeerDisposal = "off".equalsIgnoreCase(newStringValue) ? PeerDisposalOff : "all".equalsIgnoreCase(newStringValue) ? PeerDisposalAll : "nowindows".equalsIgnoreCase(newStringValue) ? PeerDisposalNoWindows : PeerDisposalDefault;				

		// ----------------------------------------------------------------------------------------------------
		
		newStringValue = System.getProperty("apple.awt.AutoreleasePoolThreshold");
		// An absent property leaves the current threshold in place instead of restoring the
		// default.
		if (newStringValue != null) {
			try {
				AutoreleasePoolThreshold = Integer.valueOf(newStringValue).intValue();
				// Clamps into 0..100000 after parsing: -3 becomes 0, and 250000 becomes 100000.
				AutoreleasePoolThreshold = Math.max(AutoreleasePoolThresholdMin, AutoreleasePoolThreshold);
				AutoreleasePoolThreshold = Math.min(AutoreleasePoolThresholdMax, AutoreleasePoolThreshold);
			}
			catch (NumberFormatException e) {
				// A non-numeric or out-of-int-range value resets to 1000 rather than keeping the
				// previous threshold.
				AutoreleasePoolThreshold = AutoreleasePoolThresholdDefault;
			}
		}
		
		// ----------------------------------------------------------------------------------------------------
		
		notifyPropertyChanged(new PropertyChangeEvent(this, "apple.awt.RuntimeOptions", null, null));

		// resetOptions ignores doPrivileged's return value, so run returns null.
		return null;
		}});
	}
	
	/**
	 * Shorthand for entries without a description; the Description line is then omitted.
	 */
	private static void printOption(final String name, final String value) {
		printOption(name, null, value);
	}
	
	/**
	 * Prints one block per option: the key, an optional description line, the default value and a
	 * blank separator line.
	 */
	private static void printOption(final String name, final String description, final String value) {
		System.out.println("Property:'" + name + "'");
		if (description != null) System.out.println("Description: " + description);
		System.out.println("Default Value : " + value);
		System.out.println("");
	}
	
	/**
	 * Prints the help listing to standard output. Most default strings passed below are literals
	 * rather than the *Default constants; only the queue size and peer disposal entries use the
	 * constants. Changing a default in this class therefore also means updating its text here.
	 */
	public static void main(String[] args) {
		System.out.println("\n\nMac OS X Java 1.4+ Runtime Options : \n");
		
		printOption(kOptimizeShapesKey, "Use simple graphics primitives for simple shapes (ex. draw(new Rectangle2D.Float(0, 0, 10, 10)) is mapped to drawRect(0, 0, 10, 10)).", "true");

		printOption(kEnableLazyDrawingKey, "Use a queue for graphics primtives (improves graphics performance of rendering simple primtives - lines, rects, arcs, ovals).", "true");
		// Prints 2, taken from EnableLazyDrawingQueueSizeDefault.
		printOption(kEnableLazyDrawingQueueSizeKey, "Controls the size of a queue used by EnableLazyDrawing optimization (in entries, where 1 entry = 4 bytes). One graphics primitive requires ~ 10 entries.", Integer.toString(EnableLazyDrawingQueueSizeDefault));

		printOption(kEnableLazyPixelConversionKey, "Optimize pixel conversion for image formats that are not natively supported on Mac OS X (ex. BufferedImage.TYPE_BYTE_INDEXED)", "true");
		printOption(kUseTwoImageLazyPixelConversionKey, "Optimize pixel conversion of images (ex. BufferedImage.TYPE_INT_ARGB) by using either Java or native based pixels when used as src (drawing the image to graphics context, not drawing into this image based graphics context).", "true");
		printOption(kUseMPEnabledLazyPixelConversionKey, "Optimize pixel conversion of images by using multi processor algorithms.", "true");
		
		// The Render* keys are listed without descriptions, each with default true.
		printOption(kRenderLineKey, "true");
		printOption(kRenderDrawRectKey, "true");
		printOption(kRenderFillRectKey, "true");
		printOption(kRenderDrawRoundRectKey, "true");
		printOption(kRenderFillRoundRectKey, "true");
		printOption(kRenderDrawOvalKey, "true");
		printOption(kRenderFillOvalKey, "true");
		printOption(kRenderDrawArcKey, "true");
		printOption(kRenderFillArcKey, "true");
		printOption(kRenderDrawPolygonKey, "true");
		printOption(kRenderFillPolygonKey, "true");
		printOption(kRenderDrawShapeKey, "true");
		printOption(kRenderFillShapeKey, "true");
		printOption(kRenderImageKey, "true");
		printOption(kRenderStringKey, "true");
		printOption(kRenderGlyphsKey, "true");
		printOption(kRenderUnicodesKey, "true");

		printOption(kFullScreenCaptureAllDisplaysKey, "Span full screen across all displays", "true");
		printOption(kFullScreenUseFadeKey, "Adds a fade out/in when switching to/from FullScreen", "false");
		printOption(kFullScreenHideCursorKey, "Hides the mouse cursor when in full screen mode", "false");
		printOption(kFakeFullScreenKey, "Instead of actually having full screen, this places the window full screen behind the title bar, dock, etc. and still uses the other features of full screen", "false");

		// Defaults are shown as the word off, matching the on/off values resetOptions accepts for
		// these keys rather than the numeric field codes.
		printOption(kAntialiasingKey, "Controls whether graphic primitives like line, arc, rectangle, etc. are painted with Antialiasing (may be overriden in Graphics2D hints)", "off");
		printOption(kTextAntialiasingKey, "Controls whether text is painted with Antialiasing (may be overriden in Graphics2D hints)", "off");

		printOption(kBrushMetalLookKey, "Changes the window pattern to brush metal instead of the Aqua stripes background (does not effect dialogs)", "false");

		printOption(kForceSafeCreationKey, "Ensures all windows are in a usable position on screen when first created", "false");
		printOption(kForceSafeProgrammaticPositionKey, "Ensures a window can not be programmatically moved into a position unusable by the user", "true");
		printOption(kForceSafeUserPositionKey, "Ensures a window can not be moved by the user into a position which would Render it unusable by the user", "false");
		printOption(kAttemptAppContextFixupKey, "Attempts to ensure that all awt components within a Java Window are in the same context as a contained Applet", "false");

		printOption(kShowGrowBoxKey, "Set the resize grow box in the lower right hand corner of a window as visible or invisible for all windows in application", "true");
		// Prints the numeric code 1. The property itself takes the words off, all or nowindows,
		// which resetOptions maps to these codes.
		printOption(kPeerDisposalKey, "Sets the peer disposal behavior of AWT (PeerDisposalOff = 0, PeerDisposalAll = 1, PeerDisposalNoWindows = 2)", Integer.toString(PeerDisposalDefault));
		
		System.out.println("\n\n");
	}

}

// ---------------------------------------------------------------------------------------------
