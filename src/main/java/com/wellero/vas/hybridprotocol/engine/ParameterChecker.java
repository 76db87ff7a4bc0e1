package com.wellero.vas.hybridprotocol.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A required parameter, optionally limited to a set of values.
 */
public class ParameterChecker {
    private final String mName;
    private final List<String> mValues = new ArrayList<>();

    public ParameterChecker(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public ParameterChecker addValues(String... values) {
        mValues.addAll(Arrays.asList(values));
        return this;
    }

    /** True when no values were set, or value is one of them. */
    public boolean isExpect(String value) {
        return mValues.isEmpty() || mValues.contains(value);
    }
}
