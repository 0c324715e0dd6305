package apple.awt;

import java.awt.Point;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;

import sun.awt.image.IntegerInterleavedRaster;

/**
 * A raster of one int per pixel whose storage an offscreen surface hands to native code as is.
 */
public class IntegerNIORaster extends IntegerInterleavedRaster {
    private IntegerNIORaster(ColorModel model, int width, int height, Point origin) {
        super(model.createCompatibleSampleModel(width, height), new DataBufferInt(width * height), origin);
    }

    public static IntegerNIORaster createNIORaster(int width, int height, ColorModel model, Point origin) {
        return new IntegerNIORaster(model, width, height, origin);
    }
}
