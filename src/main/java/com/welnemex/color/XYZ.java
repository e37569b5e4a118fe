/*
 * Holds an immutable CIE XYZ tristimulus sample tagged with its illuminant and observer, and
 * converts it to xyY, Luv, Lab, LCH, RGB or another illuminant. Conversions look up the reference
 * white for the sample's illuminant and observer in getWhitePointReference; Lab and Luv normalise
 * against it, while adaptation and d50toNewIlluminants use the Bradford cone matrix to scale a
 * source white onto a destination white. toRGB scales X, Y, Z down from a 0 to 100 range, applies
 * the per-illuminant matrix from M and gamma-encodes each channel with rgbconv. Parcel writing and
 * reading must keep the same field order, with enums sent as ordinals.
 */
package com.welnemex.color;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnemex.util.Matrix;

import java.util.Locale;

/**
 * A XYZ Color, relative to an illuminant and an observer.
 */
public class XYZ implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; it delegates to the
     * private Parcel constructor.
     */
    public static final Creator<XYZ> CREATOR = new Creator<XYZ>() {
        @Override
        public XYZ createFromParcel(final Parcel in) {
            return new XYZ(in);
        }

        @Override
        public XYZ[] newArray(final int size) {
            return new XYZ[size];
        }
    };

    /**
     * Tristimulus components; toLab, toLUV and toRGB divide them by 100, so they are expected on a
     * 0 to 100 scale with white Y near 100.
     */
    private final double X;
    private final double Y;
    private final double Z;
    /**
     * Illuminant and observer select the reference white used by the conversions and also take
     * part in equals and hashCode.
     */
    private final Illuminants mIlluminants;
    private final Observer mObserver;

    /*
    Conversion:
    XYZ to linear RGB matrix for the given illuminant; unlisted illuminants
    use the D50 matrix.
    */
    static double[][] M(final Observer observer,
                        final Illuminants illuminant) {
        // Each call allocates a new 3x3 array; toRGB multiplies it by X, Y, Z scaled to 0..1,
        // giving linear RGB before gamma encoding. D50 and any illuminant without its own case use
        // the default rows.
        switch (illuminant) {
            case A:
                return new double[][]{new double[]{2.907412, -2.012059, -.510701},
                        new double[]{-1.071738, 2.180039, -.007685},
                        new double[]{.159296, -.374451, 3.3707}};
            case B:
                return new double[][]{{3.111665, -1.671782, -.482272},
                        {-.992484, 1.953565, .034859},
                        {.071858, -.227974, 1.35736}};
            case C:
                return new double[][]{{3.230293, -1.587713, -.490869},
                        {-.983364, 1.912496, .04392},
                        {.053868, -.200449, .97065}};
            case D65:
                return new double[][]{{3.240454, -1.537138, -.498532},
                        {-.969266, 1.876011, .041556},
                        {.055643, -.204026, 1.057225}};
            case F2:
                return new double[][]{{3.058588, -1.705798, -.486539},
                        {-.995816, 1.969929, .026384},
                        {.087412, -.253521, 1.731368}};
            case F7:
                return new double[][]{{3.240057, -1.537264, -.498513},
                        {-.969248, 1.876029, .041523},
                        {.055702, -.204115, 1.058581}};
            case F11:
                return new double[][]{{3.033506, -1.751646, -.483361},
                        {-1.006511, 2.00025, .024777},
                        {.092064, -.260777, 1.814806}};
            case E:
                return new double[][]{new double[]{3.146251, -1.666124, -.480127},
                        new double[]{-.995535, 1.955763, .039772},
                        new double[]{.063598, -.214597, 1.150999}};
            case D50:
            default:
                return new double[][]{{3.133856, -1.616866, -.490615},
                        {-.978768, 1.916141, .033454},
                        {.071945, -.228991, 1.405243}};
        }

    }

    /*
    XYZ values of the matching reference white for a given observer or
    illuminant and given light source
    */
    public static double[] getWhitePointReference(final Observer observer,
                                                  final Illuminants illuminant) {
        // Unmatched observers fall through to the D50 reference white
        switch (illuminant) {
            // Each illuminant case holds an inner observer switch; when the inner switch matches
            // nothing, control continues into the next case label, and only case B ends with
            // break, which sends control to the D50 values after the switch.
            case A:
                switch (observer) {
                    case TWO_DEGREE:
                        return new double[]{1.09850, 1.0000, 0.35585};
                    case TEN_DEGREE:
                        return new double[]{1.11142, 1.0000, 0.35199780};
                }
            case C:
                switch (observer) {
                    case TWO_DEGREE:
                        return new double[]{0.98074, 1.00000, 1.18232};
                    case TEN_DEGREE:
                        return new double[]{0.97286, 1.00000, 1.16145};
                }
            case E:
                switch (observer) {
                    case TWO_DEGREE:
                    case TEN_DEGREE:
                        return new double[]{1.0, 1.0, 1.0};
                }
            case F2:
                switch (observer) {
                    case TWO_DEGREE:
                        return new double[]{0.99186, 1.0000, 0.67393};
                    case TEN_DEGREE:
                        return new double[]{1.03245, 1.0000, 0.68990};
                }
            case F7:
                switch (observer) {
                    case TWO_DEGREE:
                        return new double[]{0.95041, 1.00000, 1.08747};
                    case TEN_DEGREE:
                        return new double[]{0.9578, 1.00000, 1.07618};
                }
            case F11:
                switch (observer) {
                    case TWO_DEGREE:
                        return new double[]{1.00962, 1.00000, 0.6435};
                    case TEN_DEGREE:
                        return new double[]{1.038197, 1.00000, 0.65560};
                }
            case B:
                switch (observer) {
                    case TWO_DEGREE:
                        return new double[]{0.99072, 1.0000, 0.85223};
                    case TEN_DEGREE:
                        return new double[]{0.99177, 1.0000, 0.84349};
                }
                break;

            // D65 returns the 10-degree white for any observer other than TWO_DEGREE.
            case D65:
                if (observer == Observer.TWO_DEGREE) {
                    return new double[]{0.95047, 1.00000, 1.08883};
                }
                return new double[]{0.94811, 1.00000, 1.07304};

            case D50:
            default:
                break;
        }

        // Reached from D50, from any illuminant without its own case, and from B after its break;
        // TWO_DEGREE gets the 2-degree D50 white and every other observer the 10-degree one.
        if (observer == Observer.TWO_DEGREE) {
            return new double[]{0.96422, 1.00000, 0.82521};
        }
        return new double[]{0.9672, 1.00000, 0.81427};
    }

    /*
    General chromaticity adaptation transform
    */
    static double[] adaptation(final XYZ xyz, final Illuminants illuminant,
                               final Observer observer) {
        // ws is the white of the sample's own illuminant and observer; wd is the white for the
        // requested pair, so the observer can change as well as the illuminant.
        final double[] ws = getWhitePointReference(xyz.mObserver,
                xyz.mIlluminants);
        final double[] wd = getWhitePointReference(observer, illuminant);

        // Bradford forward and inverse cone matrices; taking both whites into this cone space lets
        // each channel be scaled independently.
        final double[][] adaptation = {{0.8950999975204468, 0.266400009393692, -0.16140000522136688},
                {-0.7501999735832214, 1.7135000228881836, 0.03669999912381172},
                {0.03889999911189079, -0.06849999725818634, 1.0296000242233276}};
        final double[][] adaptationInv = {{0.9869928956031799, -0.1470542997121811,
                0.1599626988172531},
                {0.43230530619621277, 0.5183603167533875, 0.04929120093584061},
                {-0.008528700098395348, 0.04004279896616936, 0.9684867262840271}};
        final double[] mCS = Matrix.multiply(adaptation, ws);
        final double[] mCD = Matrix.multiply(adaptation, wd);

        // Diagonal von Kries scaling: each cone response of the destination white divided by that
        // of the source white. When both whites match, the ratios are 1 and the combined transform
        // is close to identity, though not exact, since both matrices are rounded values.
        final double[][] c = {new double[]{mCD[0] / mCS[0], 0, 0},
                new double[]{0, mCD[1] / mCS[1], 0},
                new double[]{0, 0, mCD[2] / mCS[2]}};

        // Order matters: inverse times scale times forward takes a sample to cone space, scales
        // it, then brings it back to XYZ. Because the transform is linear, X, Y, Z keep whatever
        // scale they came in with.
        final double[][] adaptTransform = Matrix.multiply(
                Matrix.multiply(adaptationInv, c), adaptation);

        // Multiply XYZ by the transformation matrix
        final double[] xyz2 = new double[3];
        xyz2[0] = adaptTransform[0][0] * xyz.X + adaptTransform[0][1] * xyz.Y +
                adaptTransform[0][2] * xyz.Z;

        xyz2[1] = adaptTransform[1][0] * xyz.X + adaptTransform[1][1] * xyz.Y +
                adaptTransform[1][2] * xyz.Z;

        xyz2[2] = adaptTransform[2][0] * xyz.X + adaptTransform[2][1] * xyz.Y +
                adaptTransform[2][2] * xyz.Z;

        return xyz2;
    }

    /**
     * Convert a set of d50 XYZs to the specified custom illuminant
     * (whitePoint).
     *
     * @param xyzValues  a set of XYZs
     * @param size       the number of XYZs in the set of XYZs
     * @param whitePoint the white point to convert XYZs to
     * @return a set of XYZ values
     */
    public static double[][] d50XYZ2CustomIlluminant(final double[][] xyzValues,
                                                     final int size,
                                                     final double[] whitePoint) {

        // The transform is computed once and reused for every row.
        final double[][] transform = d50toNewIlluminants(whitePoint);

        // The result has as many rows as the input, but only the first size rows are filled; rows
        // from index size onward stay all zero. xyzValues must hold at least one row and size must
        // not exceed its length, or an index error is thrown.
        final double[][] xyz2 = new double[xyzValues.length][xyzValues[0]
                .length];

        for (int i = 0; i < size; i++) {
            // Each filled row is replaced by the array returned from the multiplication rather
            // than written into the preallocated row.
            xyz2[i] = Matrix.multiply(transform, xyzValues[i]);
        }

        return xyz2;
    }

    /**
     * @param whitePoint the white point to adapt D50 XYZs to
     * @return transform matrix
     */
    static double[][] d50toNewIlluminants(final double[] whitePoint) {
        // Same Bradford matrix as in adaptation, at four decimal places; the inverse is taken on a
        // copy so m1 remains the forward matrix for the products below.
        final double[][] m1 = {{0.8951, 0.2664, -0.1614},
                {-0.7502, 1.7135, 0.0367},
                {0.0389, -0.0685, 1.0296}};
        final double[][] m1Inv = Matrix.copy(m1);
        Matrix.invert(m1Inv);

        // The source is fixed to the 2-degree D50 white, so inputs are treated as D50 whatever the
        // target. whitePoint must use the same scale, Y of 1, or every ratio also rescales
        // luminance; passing the D50 white itself gives ratios of 1.
        final double[] mCS = Matrix.multiply(m1,
                getWhitePointReference(Observer.TWO_DEGREE, Illuminants.D50));
        final double[] mCD = Matrix.multiply(m1, whitePoint);

        final double[][] c = {new double[]{0.0, 0.0, 0.0},
                new double[]{0.0, 0.0, 0.0},
                new double[]{0.0, 0.0, 0.0}};

        for (int i = 0; i < 3; i++) {
            // Only the diagonal is set; the zero off-diagonal entries keep the scaling per
            // channel.
            c[i][i] = mCD[i] / mCS[i];
        }

        return Matrix.multiply(Matrix.multiply(m1Inv, c), m1);
    }

    /**
     * Create instance from the tristimulus values X, Y, and Z of the color
     * sample
     */
    public XYZ(final double X, final double Y, final double Z,
               final Illuminants illuminant, final Observer observer) {

        // Stored as given with no range check, so negative or above-100 values reach each
        // conversion unchanged.
        this.X = X;
        this.Y = Y;
        this.Z = Z;
        this.mIlluminants = illuminant;
        this.mObserver = observer;

    }

    /**
     * Create instance from the tristimulus values X, Y, and Z of the color
     * sample
     */
    public XYZ(final double X, final double Y, final double Z,
               final Illuminants illuminant) {
        // use 2 degree observer as default
        this(X, Y, Z, illuminant, Observer.TWO_DEGREE);
    }

    /**
     * Reads must follow writeToParcel's order: three doubles, then illuminant and observer
     * ordinals, mapped back through values(), so both sides need the same enum declaration order.
     */
    private XYZ(final Parcel in) {
        X = in.readDouble();
        Y = in.readDouble();
        Z = in.readDouble();
        mIlluminants = Illuminants.values()[in.readInt()];
        mObserver = Observer.values()[in.readInt()];
    }

    /**
     * Create instance from the tristimulus values X, Y, and Z of the color
     * sample
     */
    public XYZ(final double[] xyz, final Illuminants illuminant,
               final Observer observer) {
        // Only the first three entries are used; a shorter array throws.
        this(xyz[0], xyz[1], xyz[2], illuminant, observer);
    }

    /*
    Conversion:
    Chromaticity can be represented as x, y, and Y by projecting XYZ values onto 3-coordinate space.
    */
    public double[] toXyY() {

        // An all-zero sample would divide zero by zero below, so it returns the reference white of
        // its own observer and illuminant instead.
        if (X == 0.0 && Y == 0.0 && Z == 0.0) {
            return getWhitePointReference(mObserver, mIlluminants);
        }

        // x and y are fractions of X+Y+Z while Y passes through unscaled. Example: X=Y=Z=30 gives
        // x=y=1/3 and Y=30.
        return new double[]{X / (X + Y + Z),
                Y / (X + Y + Z),
                Y};

    }

    /*
    Conversion:
    Transform XYZ to the CIELUV space
    */
    public Luv toLUV() {
        final double[] wp = getWhitePointReference(mObserver,
                mIlluminants);

        // Y is taken from 0..100 to 0..1 and divided by the white's Y. Above (6/29)^3 the
        // cube-root branch applies: Y of 50 with white Y of 1 gives y 0.5 and L about 76.07. Below
        // it the linear slope (29/3)^3 is used, e.g. y 0.005 gives L about 4.52.
        final double y = Y * 0.01 / wp[1];
        double L;
        if (y > 0.008856451679035631) {
            L = 116.0 * Math.cbrt(y) - 16.0;
        } else {
            // Linear segment for dark colors
            L = 903.2962962962963 * y;
        }

        // u' and v' of the reference white in the CIE 1976 UCS diagram.
        final double uPrimeN = 4.0 * wp[0] / (wp[0]
                + 15.0 * wp[1] + 3.0 * wp[2]);

        final double vPrimeN = 9.0 * wp[1] / (wp[0]
                + 15.0 * wp[1] + 3.0 * wp[2]);

        // The 0.01 factors cancel between numerator and denominator, so u' and v' depend only on
        // the ratios of X, Y and Z.
        final double uPrime = 4.0 * X * 0.01 / (X * 0.01
                + 15.0 * Y * 0.01 + 3.0 * Z * 0.01);

        final double vPrime = 9.0 * Y * 0.01 / (X * 0.01
                + 15.0 * Y * 0.01 + 3.0 * Z * 0.01);

        // u and v scale the chromaticity offset from white by lightness, so a sample with the
        // white's chromaticity gets u and v of 0.
        final double u = 13.0 * L * (uPrime - uPrimeN);
        final double v = 13.0 * L * (vPrime - vPrimeN);

        return new Luv(L, u, v, mObserver, mIlluminants);
    }

    public double rgbconv(final double linear) {
        // Using sRGB standard.
        final double c;
        // Piecewise sRGB transfer: the linear segment below 0.0031308 avoids the steep power curve
        // near zero. Example: 0.5 becomes 1.055 * 0.5^(1/2.4) - 0.055, about 0.735.
        if (linear <= 0.0031308) {
            c = linear * 12.92;
        } else {
            c = 1.055 * Math.pow(linear, 1.0 / 2.4) - 0.055;
        }

        // Bind value to min/max
        return Math.min(Math.max(0, c), 1.0);
    }

    /**
     * Convert the current XYZ instance to RGB
     *
     * @return new RGB instance
     */
    public RGB toRGB(final RGB.ColorSpace cs) {
        final double[] xyz = new double[3];
        // Scaled from 0..100 to 0..1 to match the matrix and rgbconv's input range.
        xyz[0] = X / 100.0;
        xyz[1] = Y / 100.0;
        xyz[2] = Z / 100.0;

        // Clip negative values
        for (int i = 0; i < 3; i++) {
            // Negative components become 0 before the matrix, yet the matrix's negative entries
            // can still produce negative linear RGB, which rgbconv clamps.
            xyz[i] = Math.max(0.0, xyz[i]);
        }

        // The matrix is picked by the sample's own illuminant; no adaptation happens here.
        final double[] rgb2 = Matrix.multiply(
                M(getObserver(), getIlluminant()), xyz);

        for (int i = 0; i < rgb2.length; i++) {
            rgb2[i] = rgbconv(rgb2[i]);
        }

        return new RGB(rgb2, this.mIlluminants, this.mObserver, cs);
    }

    public LCH toLCH() {
        // Goes through Lab, so it shares toLab's white point and thresholds.
        return this.toLab().toLCH();
    }

    /**
     * Creates new instance of XYZ for a specified illuminant
     *
     * @param illuminant the target illuminant
     * @return new XYZ instance
     */
    public XYZ toXYZ(final Illuminants illuminant) {
        final XYZ result;

        // The same illuminant returns this instance itself, not a copy; every branch keeps the
        // current observer, so the result never changes observer.
        if (illuminant == mIlluminants) {
            return this;
        } else if (mIlluminants == Illuminants.D50 && illuminant ==
                Illuminants.D65) {
            // Transform D50 XYZ to D65 XYZ
            final double[] coords = adaptation(this, illuminant, mObserver);
            result = new XYZ(coords[0], coords[1], coords[2], illuminant,
                    mObserver);
        } else {
            // Bradford-adapt to the requested illuminant
            final double[] coords = adaptation(this, illuminant, mObserver);
            result = new XYZ(coords[0], coords[1], coords[2],
                    illuminant, mObserver);
        }

        return result;
    }

    public Lab toLab() {
        final double[] whitePoint = getWhitePointReference(mObserver,
                mIlluminants);

        // Each ratio divides by 100 times the white component, so a sample equal to 100 times the
        // white gives ratios of 1, f values of 1, L of 100 and a, b of 0.
        final double xr = X / (100 * whitePoint[0]);
        final double yr = Y / (100 * whitePoint[1]);
        final double zr = Z / (100 * whitePoint[2]);

        final double fx;
        // Same threshold and slope as toLUV; (903.3t + 16) / 116 equals 7.787t + 16/116, the
        // linear continuation of the cube root, so f stays continuous at the boundary.
        if (xr > 0.008856451679035631) {
            fx = Math.pow(xr, 0.333333333333);
        } else {
            fx = (903.2962962962963 * xr + 16) / 116;
        }

        final double fy;
        if (yr > 0.008856451679035631) {
            fy = Math.pow(yr, 0.333333333333);
        } else {
            fy = (903.2962962962963 * yr + 16) / 116;
        }

        final double fz;
        if (zr > 0.008856451679035631) {
            fz = Math.pow(zr, 0.333333333333);
        } else {
            fz = (903.2962962962963 * zr + 16) / 116;
        }

        // Calculates the CIE LAB values of L, a, and b
        final double lab_L = 116 * fy - 16;
        // a compares X against Y and b compares Y against Z in the f domain.
        final double lab_a = 500 * (fx - fy);
        final double lab_b = 200 * (fy - fz);

        // Return the CIE LAB result as a new Lab object
        return new Lab(lab_L, lab_a, lab_b, mIlluminants, mObserver);
    }

    @Override
    public int hashCode() {
        // Sums the component hashes, so objects equal under equals, which compares every field
        // with ==, produce the same sum.
        return Double.valueOf(X).hashCode() + Double.valueOf(Y).hashCode()
                + Double.valueOf(Z).hashCode() + mIlluminants.hashCode()
                + mObserver.hashCode();
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator varies with the device; only X, Y and
        // Z are shown.
        return String.format(Locale.getDefault(), "XYZ: %.3f, %.3f, %.3f",
                X, Y, Z);
    }

    @Override
    public boolean equals(final Object obj) {

        // instanceof also rejects null.
        if (!(obj instanceof XYZ)) {
            return false;
        }

        final XYZ xyz = (XYZ) obj;
        return xyz.X == X && xyz.Y == Y && xyz.Z == Z
                && xyz.mIlluminants == mIlluminants
                && xyz.mObserver == mObserver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match the Parcel constructor: X, Y, Z, then the two ordinals.
        dest.writeDouble(X);
        dest.writeDouble(Y);
        dest.writeDouble(Z);

        dest.writeInt(mIlluminants.ordinal());
        dest.writeInt(mObserver.ordinal());
    }

    public Illuminants getIlluminant() {
        return this.mIlluminants;
    }

    public Observer getObserver() {
        return this.mObserver;
    }

    public double getX() {
        return this.X;
    }

    public double getY() {
        return this.Y;
    }

    public double getZ() {
        return this.Z;
    }
}
