/*
 * Represents an immutable CIE Lab colour tied to an illuminant and observer, and is the hub for
 * conversions. It parses several JSON layouts, averages with other Lab colours after adapting them
 * to its own illuminant, and scores differences by delegating to ColorDelta. Conversion to XYZ
 * reverses the Lab formulas against the white point of its illuminant and observer; RGB, hex and
 * int colours are reached through that XYZ, and LCH by taking the polar form of a and b.
 */
package com.welnemex.color;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Lab implements Parcelable, LabColor {
    private final double L;
    private final double a;
    private final double b;
    private final Illuminants illuminant;
    private final Observer mObserver;

    public Lab(double[] in, Illuminants illuminants, Observer observer) {
        this(in[0], in[1], in[2], illuminants, observer);
    }

    /**
     * Accepts three layouts: d50L/d50a/d50b keys with optional illuminant and observer that
     * default to D50 and two-degree; a nested object under "lab", parsed by recursing into this
     * same constructor; or flat L/a/b keys, where illuminant and observer are both required
     * because Gson's get returns null for an absent key. The flat layout is the one toMap writes.
     */
    public Lab(JsonObject in) {
        if (in.has("d50L")) {
            this.L = in.get("d50L").getAsDouble();
            this.a = in.get("d50a").getAsDouble();
            this.b = in.get("d50b").getAsDouble();
            if (in.has("illuminant")) {
                this.illuminant = Illuminants.fromString(in.get("illuminant").getAsString());
            } else {
                this.illuminant = Illuminants.D50;
            }
            if (in.has("observer")) {
                this.mObserver = Observer.fromString(in.get("observer").getAsString());
            } else {
                this.mObserver = Observer.TWO_DEGREE;
            }
        } else if (in.has("lab")) {
            Lab color = new Lab(in.getAsJsonObject("lab"));
            this.L = color.L;
            this.a = color.a;
            this.b = color.b;
            this.illuminant = color.illuminant;
            this.mObserver = color.mObserver;
        } else {
            this.L = in.get("L").getAsDouble();
            this.a = in.get("a").getAsDouble();
            this.b = in.get("b").getAsDouble();
            this.illuminant = Illuminants.fromString(in.get("illuminant").getAsString());
            this.mObserver = Observer.fromString(in.get("observer").getAsString());
        }
    }

    public Lab(double l, double a, double b, Illuminants illuminants, Observer observer) {
        this.L = l;
        this.a = a;
        this.b = b;
        this.illuminant = illuminants;
        this.mObserver = observer;
    }

    public Lab(double l, double a, double b, Illuminants illuminants) {
        this(l, a, b, illuminants, Observer.TWO_DEGREE);
    }

    protected Lab(Parcel in) {
        this.L = in.readDouble();
        this.a = in.readDouble();
        this.b = in.readDouble();
        this.illuminant = Illuminants.values()[in.readInt()];
        this.mObserver = Observer.values()[in.readInt()];
    }

    /**
     * Treats this colour as one more sample, so the divisor is list.size() + 1: this L 50 with one
     * list entry of L 70 gives 60, and an empty list yields this colour's own values. Entries
     * under another illuminant are adapted to this one first; the result keeps this colour's
     * illuminant and observer.
     */
    public Lab average(List<Lab> list) {
        double[] data = new double[]{L, a, b};

        for (LabColor lab : list) {
            //Match lighting profiles for average calculation
            if (lab.getIlluminant() != getIlluminant())
                lab = lab.toLab(illuminant);
            data[0] += lab.getL();
            data[1] += lab.getA();
            data[2] += lab.getB();
        }

        for (int i = 0; i < data.length; i++)
            data[i] = data[i] / (list.size() + 1);

        return new Lab(data, illuminant, mObserver);
    }

    public Lab average(LabColor color) {
        //Match lighting profiles for average calculation
        if (color.getIlluminant() != getIlluminant())
            color = color.toLab(illuminant);

        return new Lab((color.getL() + L) / 2., (color.getA() + a) / 2., (color.getB() + b) / 2., this.illuminant, this.mObserver);
    }

    public static final Creator<Lab> CREATOR = new Creator<Lab>() {
        @Override
        public Lab createFromParcel(Parcel source) {
            return new Lab(source);
        }

        @Override
        public Lab[] newArray(int size) {
            return new Lab[size];
        }
    };

    /**
     * Maps each delta type to its ColorDelta formula with this colour first and the sample second;
     * the CMC cases fix the lightness:chroma weights at 2:1 and 1:1, and any type not listed falls
     * through to delta2000.
     */
    public double compare(ColorDelta.Types deltaType, LabColor sample) {
        switch (deltaType) {
            case DeltaE_1976:
                return ColorDelta.delta1976(this, sample);
            case DeltaE_1994_Textiles:
                return ColorDelta.delta1994(ColorDelta.CIE_1994_TEXTILES_TYPE, this, sample);
            case Delta_1994_GraphicArts:
                return ColorDelta.delta1994(ColorDelta.CIE_1994_GRAPHIC_ARTS_TYPE, this, sample);
            case DeltaCMC_2_1:
                return ColorDelta.deltaCMC(2, 1, this, sample);
            case DeltaCMC_1_1:
                return ColorDelta.deltaCMC(1, 1, this, sample);
            default:
                return ColorDelta.delta2000(this, sample);
        }
    }

    public XYZ toXYZ() {
        // These are fy, fx and fz of the inverse CIE formula: for L 50, a 0, b 0 all three are
        // 66/116 ≈ 0.569.
        double y = (this.L + 16) / 116;
        double x = y + (a / 500);
        double z = y - (b / 200);

        double[] values = XYZ.getWhitePointReference(this.mObserver, this.illuminant);

        for (int i = 0; i < values.length; i++)
            values[i] = values[i] * 100.;

        double xx;
        // The cube is used only above the CIE threshold 216/24389; below it the linear segment
        // (116f − 16)/κ with κ = 24389/27 applies. With f ≈ 0.569 the cube is ≈ 0.184, well above
        // the threshold.
        if (Math.pow(x, 3) > .008856451679035631)
            xx = Math.pow(x, 3);
        else
            xx = (x * 116 - 16) / 903.2962962962963;

        double yy;
        // Y tests L > 8 rather than the cube, which is the same cut because κ × 216/24389 = 8.
        if (this.L > 8)
            yy = Math.pow((this.L + 16) / 116, 3);
        else
            yy = this.L / 903.2962962962963;

        double zz;
        if (Math.pow(z, 3) > .008856451679035631)
            zz = Math.pow(z, 3);
        else
            zz = (z * 116 - 16) / 903.2962962962963;

        x = xx * values[0];
        y = yy * values[1];
        z = zz * values[2];

        return new XYZ(x, y, z, illuminant, mObserver);
    }

    /**
     * Returns this same instance when the illuminant already matches; otherwise it adapts through
     * XYZ and converts back.
     */
    public LabColor toLab(Illuminants xyzRef) {
        if (illuminant == xyzRef)
            return this;

        return toXYZ().toXYZ(xyzRef).toLab();
    }

    /**
     * LinkedHashMap keeps the key order L, a, b, observer, illuminant; the keys match the flat
     * layout the JSON constructor reads.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("L", this.L);
        map.put("a", this.a);
        map.put("b", this.b);
        map.put("observer", mObserver.name());
        map.put("illuminant", illuminant.toString());
        return map;
    }

    public RGB toRGB(RGB.ColorSpace rgbSpace) {
        return toXYZ().toRGB(rgbSpace);
    }

    public LCH toLCH() {

        double h;
        // Chroma is the length of (a, b) and hue the atan2 angle in degrees, wrapped into 0–360: a
        // 0, b −5 gives −90, stored as 270. For a neutral colour (c = 0) atan2 gives 0, so h
        // starts at 360 and the wrap turns it into 0.
        double c = Math.sqrt(a * a + b * b);
        double A = Math.atan2(b, a);
        if (c > 0)
            h = (A / Math.PI) * 180;
        else
            h = 360 - (Math.abs(A) / Math.PI) * 180;

        if (h < 0)
            h += 360;
        else if (h >= 360)
            h -= 360;

        return new LCH(L, c, h, illuminant, mObserver);
    }

    @Override
    public int toColor() {
        return toRGB(RGB.ColorSpace.sRGB).getColor();
    }

    @Override
    public String toHex() {
        return toRGB(RGB.ColorSpace.sRGB).toHexString();
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "L:%.5f a:%.5f b:%.5f (%s %s)", this.L, this.a, this.b, illuminant.toString(), mObserver.toString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.L);
        dest.writeDouble(this.a);
        dest.writeDouble(this.b);
        dest.writeInt(this.illuminant.ordinal());
        dest.writeInt(this.mObserver.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getA() {
        return this.a;
    }

    public double getB() {
        return this.b;
    }

    public Illuminants getIlluminant() {
        return this.illuminant;
    }

    public double[] toArray() {
        return new double[]{this.L, this.a, this.b};
    }

    public double getL() {
        return this.L;
    }

    public Observer getObserverAngle() {
        return this.mObserver;
    }
}
