/*
 * Holds a feed-forward neural network whose exposed fields Gson can fill, and uses it to correct
 * Lab colors. The Lab form of adjust scales L to L/100 and a and b to (value + 128)/256, picks a
 * network by observer, and runs it layer by layer. The array form runs the root network on the
 * values as given.
 */
package com.welnemex.bluetooth;

import com.google.gson.annotations.Expose;
import com.welnemex.color.Lab;
import com.welnemex.color.Observer;
import com.welnemex.util.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw array of Neural Network data to pull the object from.
 *
 */
public class NeuralNetworkData implements ColorAdjuster {


    /**
     * These per-layer lists are indexed by layer - 1: biasWeights holds one bias per neuron, and
     * weights holds one weight row per neuron, which is dotted with the previous layer's output.
     */
    @Expose
    public List<List<Double>> biasWeights = new ArrayList<>();

    /**
     * shape gives the neuron count of each layer, with index 0 as the input; layerTypes names each
     * layer's transfer function, and its size sets how many layers are run.
     */
    @Expose
    public List<Integer> shape = new ArrayList<>();

    @Expose
    public List<String> layerTypes = new ArrayList<>();

    @Expose
    public List<List<double[]>> weights = new ArrayList<>();

    @Expose
    public NeuralNetworkData degree_order_10;

    @Expose
    public NeuralNetworkData degree_order_2;

    private static double[] predict(NeuralNetworkData neuralNetworkData, double[] labNormalized) {
        double[] output = null;

        double[] x = labNormalized;

        // Layer 0 is the input, so computation starts at 1; with fewer than two layer types no
        // layer runs and null is returned.
        for (int layer = 1; layer < neuralNetworkData.layerTypes.size(); layer++) {
            List<Double> biases = neuralNetworkData.biasWeights.get(layer - 1);
            List<double[]> weights = neuralNetworkData.weights.get(layer - 1);
            int layerSize = neuralNetworkData.shape.get(layer);
            output = new double[layerSize];

            String transferName = neuralNetworkData.layerTypes.get(layer);
            for (int j = 0; j < layerSize; j++) {
                output[j] = neuralNetworkData.applyTransferFunction(
                        transferName, Matrix.dot(weights.get(j), x)  + biases.get(j)
                );
            }
            x = output;
        }

        return output;
    }

    /**
     * TEN_DEGREE uses degree_order_10 and any other observer degree_order_2; each falls back to
     * this root network when its own is absent.
     */
    private double[] predict(double[] lab, Observer observer) {
        switch (observer){
            case TEN_DEGREE:
                if (degree_order_10 == null) return predict(this, lab);
                else return predict(degree_order_10, lab);
            default:
                if (degree_order_2 == null) return predict(this, lab);
                else return predict(degree_order_2, lab);
        }
    }

    private double applyTransferFunction(String transfer, double input){

        switch (transfer){
            case "LinearLayer": return input;
            case "ReluLayer": return Math.max(input, 0);
            case "SigmoidLayer": return 1 / (1 + Math.exp(-input));
            case "TanhLayer": return Math.tanh(input);
            case "GaussianLayer": return Math.exp(-input * input);
            // Unknown names act like LinearLayer and pass the value through.
            default: return input;
        }
    }

    @Override
    public Lab adjust(Lab toAdjust, Observer observer) {
        double[] labNormalized = toAdjust.toArray();
            // Example: Lab (50, 0, -64) becomes (0.5, 0.5, 0.25).
            labNormalized[0] /= 100.0;
            labNormalized[1] = (labNormalized[1] + 128.0) / 256.0;
            labNormalized[2] = (labNormalized[2] + 128.0) / 256.0;

        double[] correctedVariableWhiteLab = predict(labNormalized, observer);
        return new Lab(correctedVariableWhiteLab, toAdjust.getIlluminant(), observer);
    }

    @Override
    public double[] adjust(double[] toAdjust) {
        return predict(this, toAdjust);
    }
}
