package com.valtetro.commonlib.shimmer;

/**
 * Runs the shimmer of a ShimmerTextView, through the Shimmer library.
 */
public class ShimmerAnimator extends com.romainpiel.shimmer.Shimmer {
}
