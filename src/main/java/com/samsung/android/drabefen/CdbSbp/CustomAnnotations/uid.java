/*
 * Runtime annotation giving fields and types an integer identifier; WeatherDataService matches
 * incoming uids against the class-level values.
 */
package com.samsung.android.drabefen.CdbSbp.CustomAnnotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to denote UID for the elements
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface uid {
    int value();
}
