package com.mediatek.weather.datareposity;

/**
 * Links a model property name, as passed to Utils.invokeGetter and invokeSetter, to a provider
 * column name.
 */
public class ProviderReposity$Pair {
    private final String variableName;
    private final String columnName;

    ProviderReposity$Pair(String variableName, String columnName) {
        this.variableName = variableName;
        this.columnName = columnName;
    }

    String getVariableName() {
        return variableName;
    }

    String getColumnName() {
        return columnName;
    }
}
