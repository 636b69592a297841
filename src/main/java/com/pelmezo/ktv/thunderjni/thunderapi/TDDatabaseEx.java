/*
 * Adds a lookup of native struct sizes, passing the numeric code of a TDStructInfo.StructType to
 * native code.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

public class TDDatabaseEx extends TDDatabase {

    private native static int getStructSize(int structType);
    
    public static int sizeOf(TDStructInfo.StructType type) {
        return getStructSize(type.getType());
    }
    
}
