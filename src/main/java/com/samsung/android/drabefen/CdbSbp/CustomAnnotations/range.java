package com.samsung.android.drabefen.CdbSbp.CustomAnnotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to denote range of values with 'p-q' form
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface range {
    /**
     * Text in "p-q" form, for example "0-360" or "1-100".
     */
    String value();
}
