/*
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow.lite), native Android code that cannot
 * load on the host JVM. Its model file is the smallest format it runs for real: one dense layer,
 * JSON {"weights": [[...] one row an output], "biases": [...]}.
 */
package org.tensorflow.lite;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Interpreter implements AutoCloseable {
    private static final class DenseLayer {
        float[][] weights;
        float[] biases;
    }

    private final DenseLayer layer;

    public Interpreter(File modelFile) {
        try {
            layer = new Gson().fromJson(new String(Files.readAllBytes(modelFile.toPath()), StandardCharsets.UTF_8),
                    DenseLayer.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * input is float[1][inputs], output float[1][outputs].
     */
    public void run(Object input, Object output) {
        float[] in = ((float[][]) input)[0];
        float[] out = ((float[][]) output)[0];
        for (int row = 0; row < layer.weights.length; row++) {
            float sum = layer.biases[row];
            for (int column = 0; column < in.length; column++) {
                sum += layer.weights[row][column] * in[column];
            }
            out[row] = sum;
        }
    }

    public Tensor getOutputTensor(int outputIndex) {
        return () -> layer.weights.length;
    }

    @Override
    public void close() {
    }
}
