/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.drabefen.portinginterface;

public class AcsCertificates {
}
