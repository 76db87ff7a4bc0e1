// Stand-in for the maker's field-name annotation (com.rokejits.android.tool.data.annotations.SerializedName).
package com.rokejits.android.tool.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
