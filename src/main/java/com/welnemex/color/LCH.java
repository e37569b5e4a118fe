/*
 * Holds an immutable lightness, chroma and hue-angle colour, tagged with the illuminant and
 * observer it belongs to, and turns it back into Lab by converting the polar chroma and hue into a
 * and b. Instances round-trip through an Android Parcel as three doubles followed by the two enum
 * ordinals.
 */
package com.welnemex.color;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.util.Locale;

public class LCH implements Parcelable {
    private final Illuminants referenceIlluminants;
    private final Observer mObserver;
    private final double L;
    private final double c;
    private final double h;

    public LCH(double l, double c, double h, Illuminants i, Observer observer) {
        this.L = l;
        this.c = c;
        this.h = h;
        this.referenceIlluminants = i;
        this.mObserver = observer;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the enums travel as ordinals,
     * so reordering Illuminants or Observer constants would change what older parcels decode to.
     */
    private LCH(Parcel parcel) {
        this.L = parcel.readDouble();
        this.c = parcel.readDouble();
        this.h = parcel.readDouble();
        referenceIlluminants = Illuminants.values()[parcel.readInt()];
        mObserver = Observer.values()[parcel.readInt()];
    }

    /**
     * Hue is in degrees, so it goes through toRadians first: chroma 10 at hue 90 gives a ≈ 0 and b
     * = 10, with illuminant and observer carried over unchanged.
     */
    public Lab toLAB() {
        return new Lab(this.L, this.c * Math.cos(Math.toRadians(this.h)), this.c * Math.sin(Math.toRadians(this.h)), this.referenceIlluminants, mObserver);
    }

    public double getChroma() {
        return this.c;
    }

    public double getHue() {
        return this.h;
    }

    public double getLightness() {
        return this.L;
    }

    public String toString() {
        return String.format(Locale.getDefault(), "L: %.2f, c:%.2f, h:%.2f", this.L, this.c, this.h);
    }

    public String toShortString() {
        // The #.## pattern drops trailing zeros and keeps at most two decimals, so 50.0 prints as
        // 50 and 3.14159 as 3.14.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(getLightness()) + ", " + df.format(getChroma()) + ", " + df.format(getHue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.L);
        dest.writeDouble(this.c);
        dest.writeDouble(this.h);
        dest.writeInt(referenceIlluminants.ordinal());
        dest.writeInt(mObserver.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LCH> CREATOR = new Creator<LCH>() {
        @Override
        public LCH createFromParcel(Parcel in) {
            return new LCH(in);
        }

        @Override
        public LCH[] newArray(int size) {
            return new LCH[size];
        }
    };
}
