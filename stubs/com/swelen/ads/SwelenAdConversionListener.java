/*
 * Stand-in for the Swelen ad SDK's conversion listener.
 */
package com.swelen.ads;

public interface SwelenAdConversionListener {
    void onAdConversion();

    void onAdConversionError(int error);
}
