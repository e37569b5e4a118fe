/*
 * Stand-in for TensorFlow Lite's Tensor (org.tensorflow.lite): only what the SDK calls.
 */
package org.tensorflow.lite;

public interface Tensor {
    int numElements();
}
