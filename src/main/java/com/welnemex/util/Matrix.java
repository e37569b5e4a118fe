/*
 * Static helpers over plain double and float arrays, with matrices as arrays of rows. None of them
 * checks dimensions: lengths come from the first argument or its first row, so a second argument
 * that is too short throws ArrayIndexOutOfBoundsException.
 */
package com.welnemex.util;

/**
 * Small dense matrix and vector helpers.
 */
public final class Matrix {

    private Matrix() {
    }

    public static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    public static double[][] multiply(double[][] a, double[][] b) {
        // The result is a.length by b[0].length and the inner sum runs over b's rows, so each row
        // of a needs at least b.length entries. Example: 2×3 times 3×4 gives 2×4.
        double[][] result = new double[a.length][b[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b[0].length; j++) {
                for (int k = 0; k < b.length; k++) {
                    result[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return result;
    }

    public static double[] multiply(double[][] a, double[] v) {
        double[] result = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            // Each entry is the dot product of a row with v, and dot runs over the row's length.
            result[i] = dot(a[i], v);
        }
        return result;
    }

    /**
     * Element-wise product of two vectors of the same length.
     */
    public static double[] multiply(double[] a, double[] b) {
        double[] result = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] * b[i];
        }
        return result;
    }

    public static double[][] transpose(double[][] a) {
        // Example: a 2×3 input gives a 3×2 result; an empty matrix throws on a[0].
        double[][] result = new double[a[0].length][a.length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                result[j][i] = a[i][j];
            }
        }
        return result;
    }

    /**
     * Inverts a square matrix in place by Gauss-Jordan elimination with partial pivoting.
     */
    public static void invert(double[][] a) {
        int n = a.length;
        double[][] inverse = new double[n][n];
        // Elimination runs on a copy, and the answer is copied into a's existing rows at the end,
        // so references to those rows see the inverse.
        double[][] work = copy(a);
        for (int i = 0; i < n; i++) {
            inverse[i][i] = 1;
        }
        for (int col = 0; col < n; col++) {
            // Picks the row at or below the diagonal with the largest absolute value in this
            // column and swaps it up in both matrices. Example: for [[0,1],[1,0]], column 0 takes
            // row 1, avoiding a divide by zero, and the result equals the input.
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(work[row][col]) > Math.abs(work[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = work[col];
            work[col] = work[pivot];
            work[pivot] = swap;
            swap = inverse[col];
            inverse[col] = inverse[pivot];
            inverse[pivot] = swap;

            // For a singular matrix this is 0, and the division yields infinities or NaN rather
            // than an exception.
            double scale = work[col][col];
            for (int j = 0; j < n; j++) {
                work[col][j] /= scale;
                inverse[col][j] /= scale;
            }
            // Clears this column from every other row, above and below, so no back-substitution is
            // needed.
            for (int row = 0; row < n; row++) {
                if (row == col) {
                    continue;
                }
                double factor = work[row][col];
                for (int j = 0; j < n; j++) {
                    work[row][j] -= factor * work[col][j];
                    inverse[row][j] -= factor * inverse[col][j];
                }
            }
        }
        for (int i = 0; i < n; i++) {
            System.arraycopy(inverse[i], 0, a[i], 0, n);
        }
    }

    public static double[][] copy(double[][] a) {
        double[][] result = new double[a.length][];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i].clone();
        }
        return result;
    }

    public static double sum(double[] a) {
        double sum = 0;
        for (double value : a) {
            sum += value;
        }
        return sum;
    }

    /**
     * The count values of a starting at from.
     */
    public static float[] splice(float[] a, int from, int count) {
        float[] result = new float[count];
        System.arraycopy(a, from, result, 0, count);
        return result;
    }

    public static double averageF(float[] a) {
        double sum = 0;
        for (float value : a) {
            sum += value;
        }
        // An empty array gives 0/0, which is NaN.
        return sum / a.length;
    }
}
