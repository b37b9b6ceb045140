/*
 * Runtime-retained annotation for fields and types that marks an element as mandatory, optional or
 * conditional, and defaults to mandatory when no value is given.
 */
package com.samsung.android.drabefen.CdbSbp.CustomAnnotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })

public @interface Obligation {
    public static enum Obl {
        mandatory, optional, conditional
    };

    Obl value() default Obl.mandatory;
}
