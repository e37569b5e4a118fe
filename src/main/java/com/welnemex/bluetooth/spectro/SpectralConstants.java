package com.welnemex.bluetooth.spectro;

import com.welnemex.color.Illuminants;
import com.welnemex.color.Observer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * CIE tables from 340 nm to 830 nm at 5 nm: the illuminants' relative spectral power
 * (illuminants.csv) and the 2° and 10° colour-matching functions (cmf.csv).
 */
public final class SpectralConstants {
    private static final int TABLE_STEP = 5;
    /**
     * Step at which the illuminants other than F2, F7 and F11 are read; those three are read at
     * the table's own 5 nm.
     */
    private static final int ILLUMINANT_STEP = 10;

    private static final double[][] ILLUMINANTS = read("illuminants.csv");
    private static final double[][] CMF = read("cmf.csv");

    private SpectralConstants() {
    }

    /**
     * count values of the illuminant's power, from index offset of the table read at its step.
     */
    public static double[] getReferenceIlluminant(Illuminants illuminant, int offset, int count) {
        int step = ILLUMINANT_STEP;
        switch (illuminant) {
            case F2:
            case F7:
            case F11:
                step = TABLE_STEP;
                break;
        }
        return column(ILLUMINANTS, illuminant.ordinal(), offset, count, step);
    }

    /**
     * count values of x̄ (index 0), ȳ (1) or z̄ (2) of the observer, from index offset of the
     * table read at step nm.
     */
    public static double[] xBar(int index, Observer observer, int offset, int count, int step) {
        int column = (observer == Observer.TEN_DEGREE ? 3 : 0) + index;
        return column(CMF, column, offset, count, step);
    }

    private static double[] column(double[][] table, int column, int offset, int count, int step) {
        int stride = step / TABLE_STEP;
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = table[(offset + i) * stride][column];
        }
        return values;
    }

    private static double[][] read(String name) {
        List<double[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                SpectralConstants.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] cells = line.split(",");
                double[] row = new double[cells.length - 1];
                for (int i = 1; i < cells.length; i++) {
                    row[i - 1] = Double.parseDouble(cells[i]);
                }
                rows.add(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows.toArray(new double[0][]);
    }
}
