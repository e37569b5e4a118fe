/*
 * Holds an RGB colour as raw channel values normally in 0–1, tagged with a reference white,
 * observer and colour-space profile, and converts it to Android colour ints, hex strings, a
 * per-channel ColorMatrix filter, and CIE XYZ and Lab. Channels are clamped and rounded to 0–255
 * only when read as ints; the raw doubles stay unclamped. XYZ conversion linearises the sRGB gamma
 * and applies a matrix picked by the reference white.
 */
package com.welnemex.color;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Parcel;
import android.os.Parcelable;

import com.welnemex.util.Matrix;

public class RGB implements Parcelable {
    /**
     * Clamps to 0–1 before scaling and rounding: 0.5 gives 128 (127.5 rounds up), 1.2 gives 255
     * and −0.1 gives 0.
     */
    private static int normalize(double a) {
        return (int) (Math.round(Math.max(0f, Math.min(1f, a)) * 255f));
    }

    private final double r;
    private final double g;
    private final double b;
    private final ColorSpace mRGBProfile;
    private final Illuminants mReferenceWhite;
    private final Observer mObserver;

    public enum ColorSpace {
        sRGB
    }

    /**
     * Splits a packed colour int into channels divided by 255, so 0xFF8000 yields r 1, g ≈ 0.502,
     * b 0; alpha is dropped and the profile is set to sRGB.
     */
    public RGB(int color, Illuminants referenceWhite, Observer observer) {
        r = Color.red(color) / 255f;
        g = Color.green(color) / 255f;
        b = Color.blue(color) / 255f;
        mReferenceWhite = referenceWhite;
        mRGBProfile = RGB.ColorSpace.sRGB;
        mObserver = observer;
    }

    public RGB(int color) {
        this(color, Illuminants.D50, Observer.TWO_DEGREE);
    }

    public RGB(double[] data, Illuminants referenceWhite, Observer observer, RGB.ColorSpace profile) {
        this(data[0], data[1], data[2], referenceWhite, observer, profile);
    }

    public RGB(double r, double g, double b, Illuminants referenceWhite, Observer observer, RGB.ColorSpace profile) {
        this.r = r;
        this.g = g;
        this.b = b;
        mReferenceWhite = referenceWhite;
        mRGBProfile = profile;
        mObserver = observer;
    }

    private RGB(Parcel parcel) {
        r = parcel.readDouble();
        g = parcel.readDouble();
        b = parcel.readDouble();
        mReferenceWhite = Illuminants.values()[parcel.readInt()];
        mRGBProfile = ColorSpace.values()[parcel.readInt()];
        mObserver = Observer.values()[parcel.readInt()];
    }

    public int getColor() {
        return Color.rgb(normalize(r), normalize(g), normalize(b));
    }

    public int getRed() {
        return normalize(r);
    }

    public int getGreen() {
        return normalize(g);
    }

    public int getBlue() {
        return normalize(b);
    }

    public ColorFilter getColorFilter() {
        // Scales red, green and blue by the raw channels and passes alpha through, so a channel
        // below 1 dims that channel of whatever is drawn.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                (float) r, 0f, 0f, 0f, 0.0f,
                0f, (float) g, 0f, 0f, 0.0f,
                0f, 0f, (float) b, 0f, 0.0f,
                0f, 0f, 0f, 1.0f, 0.0f
        });

        return new ColorMatrixColorFilter(matrix);
    }

    public ColorSpace getRGBProfile() {
        return mRGBProfile;
    }

    public double getRawBlue() {
        return b;
    }

    public double getRawGreen() {
        return g;
    }

    public double getRawRed() {
        return r;
    }

    public Illuminants getSourceIlluminants() {
        return mReferenceWhite;
    }

    public Lab toLAB() {
        return toXYZ().toLab();
    }

    public String toHexString() {
        String rtn = "#";
        // Color.rgb sets alpha to 0xFF, so the hex string has eight digits and substring(2) drops
        // the alpha pair: 0xFF3366CC becomes #3366CC.
        rtn += Integer.toHexString(getColor()).substring(2);
        return rtn.toUpperCase();
    }

    public XYZ toXYZ() {
        double[] rgb = new double[3];
        double[][] xyz;
        int i;

        rgb[0] = getRawRed();
        rgb[1] = getRawGreen();
        rgb[2] = getRawBlue();

        //Linear
        for (i = 0; i < 3; i++) {
            // This is the inverse sRGB transfer curve: values up to 0.04045 are on the linear
            // segment, higher ones on the 2.4 power curve; 1 maps to 1 and 0.5 to about 0.214.
            if (rgb[i] <= 0.04045)
                rgb[i] = rgb[i] / 12.92;
            else
                rgb[i] = Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        }

        // D65 and D50 use fixed linear-sRGB-to-XYZ matrices, the D50 one adapted to that white;
        // any other reference white takes the XYZ.M matrix after Matrix.invert.
        if (mReferenceWhite == Illuminants.D65) {
            xyz = new double[][]{
                    {.4124564, .3575761, .1804375},
                    {.2126729, .7151522, .0721750},
                    {.0193339, .1191920, .9503041}
            };
        } else if (mReferenceWhite == Illuminants.D50) {
            xyz = new double[][]{
                    {.4360747, .3850649, .1430804},
                    {.2225045, .7168786, .0606169},
                    {.0139322, .0971045, .7141733}
            };
        } else {

            xyz = XYZ.M(mObserver, mReferenceWhite);
            Matrix.invert(xyz);

        }

        rgb = Matrix.multiply(xyz, rgb);
        for (i = 0; i < rgb.length; i++) {
            // Scaling by 100 puts white (1, 1, 1) at Y ≈ 100 under D65, since that matrix's middle
            // row sums to about 1.
            rgb[i] = rgb[i] * 100;
        }

        return new XYZ(rgb, mReferenceWhite, mObserver);
    }

    @Override
    public String toString() {
        String rtn = "#";
        // Same as toHexString but without upper-casing, so hex letters stay lowercase.
        rtn += Integer.toHexString(getColor()).substring(2);
        return rtn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(r);
        dest.writeDouble(g);
        dest.writeDouble(b);
        dest.writeInt(mReferenceWhite.ordinal());
        dest.writeInt(mRGBProfile.ordinal());
        dest.writeInt(mObserver.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RGB> CREATOR = new Creator<RGB>() {
        @Override
        public RGB createFromParcel(Parcel source) {
            return new RGB(source);
        }

        @Override
        public RGB[] newArray(int size) {
            return new RGB[size];
        }
    };
}
