/*
 * Holds an immutable CIE Luv colour with its observer and illuminant, compares by value, and
 * converts to XYZ using the white point those two select. The constructor takes the observer
 * before the illuminant, the reverse of Lab's order, while the Parcel form writes the illuminant
 * first.
 */
package com.welnemex.color;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Luv implements Parcelable {
    private final double L;
    private final double u;
    private final double v;
    private final Observer mObserver;
    private final Illuminants mIlluminants;

    private Luv(Parcel parcel) {
        L = parcel.readDouble();
        u = parcel.readDouble();
        v = parcel.readDouble();
        mIlluminants = Illuminants.values()[parcel.readInt()];
        mObserver = Observer.values()[parcel.readInt()];
    }

    public Luv(double l, double u, double v, Observer observer, Illuminants illuminants) {
        L = l;
        this.u = u;
        this.v = v;
        mObserver = observer;
        mIlluminants = illuminants;
    }

    public XYZ toXYZ() {
        double[] w = XYZ.getWhitePointReference(mObserver, mIlluminants);
        // These are u′n and v′n, the chromaticity of the reference white; both are ratios, so the
        // white point's overall scale cancels out.
        double un = 4. * w[0] / (w[0] + 15 * w[1] + 3 * w[2]);
        double vn = 9. * w[1] / (w[0] + 15 * w[1] + 3 * w[2]);

        double y;
        // Y relative to white is the cube of (L + 16)/116 above L = 8, otherwise the linear
        // segment L/κ; L 100 gives exactly 1.
        if (L > 8)
            y = Math.pow((L + 16.) / 116., 3.);
        else
            y = L / 903.2962962962963;

        // Solves the two linear equations that u and v impose on X and Z once Y is known: a and b
        // are slope and intercept of Z = aX + b, c and d of the second line, so X is where the
        // lines meet and Z follows from the first.
        double a = (52. * L / (u + 13. * L * un) - 1.) * (1. / 3.);
        double b = -5. * y;
        double c = -1. / 3.;
        double d = (39. * L / (v + 13 * L * vn) - 5.) * y;

        double x = (d - b) / (a - c);
        double z = x * a + b;

        // X, Y and Z come out relative to white and are scaled by 100 here.
        return new XYZ(x * 100., y * 100., z * 100., mIlluminants, mObserver);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(L);
        dest.writeDouble(u);
        dest.writeDouble(v);
        dest.writeInt(mIlluminants.ordinal());
        dest.writeInt(mObserver.ordinal());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Luv)) {
            return false;
        }

        Luv luv = (Luv) o;
        return luv.L == L &&
                luv.u == u &&
                luv.v == v &&
                luv.mIlluminants == mIlluminants &&
                luv.mObserver == mObserver;
    }

    @Override
    public int hashCode() {
        // Built from the same five fields equals compares; summing before multiplying by 43 makes
        // the hash ignore which field holds which value.
        return ((Double.valueOf(L).hashCode() +
                Double.valueOf(u).hashCode() +
                Double.valueOf(v).hashCode() +
                mIlluminants.hashCode() +
                mObserver.hashCode()) * 43);
    }

    public double[] toArray() {
        return new double[]{L, u, v};
    }

    public double getL() {
        return L;
    }

    public double getU() {
        return u;
    }

    public double getV() {
        return v;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Luv: %.2f, %.2f, %.2f", L, u, v);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Luv> CREATOR = new Creator<Luv>() {
        @Override
        public Luv createFromParcel(Parcel source) {
            return new Luv(source);
        }

        @Override
        public Luv[] newArray(int size) {
            return new Luv[size];
        }
    };
}
