/*
 * Holds one int value and reports the per-record size that TDDatabaseEx gives for the IntegerInfo
 * struct type.
 */
package com.pelmezo.ktv.model;

import com.pelmezo.ktv.thunderjni.thunderapi.TDDatabaseEx;
import com.pelmezo.ktv.thunderjni.thunderapi.TDStructInfo.StructType;

public class BaseTypeIntegerInfo extends BaseInfo {

    public int value;

    public static int getUnitSize() {
        return TDDatabaseEx.sizeOf(StructType.IntegerInfo);
    }

    @Override
    public String toString() {
        return "BaseTypeIntegerInfo{" +
                "value=" + value +
                '}';
    }
}
