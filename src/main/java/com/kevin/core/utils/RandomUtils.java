package com.kevin.core.utils;

import java.util.Random;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    /**
     * A value from 0 (inclusive) to bound (exclusive).
     */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
