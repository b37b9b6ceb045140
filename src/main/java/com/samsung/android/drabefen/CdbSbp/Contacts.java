/*
 * Describes a contact record with one mandatory and three optional string fields, each tagged with
 * a default, a presence annotation and a uid, and estimates its encoded size.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.defaultval;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.optional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;

import java.nio.ByteBuffer;

public class Contacts implements SbpSource.IObjInterface {

    public String[] order = { "firstName", "lastName", "phoneNumber", "email" };
    public int noOfElements = 0;

    @defaultval("")
    @mandatory
    @uid(210901110)
    public String firstName = "";

    @defaultval("")
    @optional
    @uid(1210152838)
    public String lastName = "";

    @defaultval("")
    @optional
    @uid(1476078802)
    public String phoneNumber = "";

    @defaultval("")
    @optional
    @uid(-559060969)
    public String email = "";

    @Override
    public ByteBuffer serializeData() {

        return null;
    }

    @Override
    public int getLength() {
        // Each char counts as two bytes. The first name is counted whenever it is non-null, even
        // if empty, and 4 bytes plus 15 of fixed overhead are added in every case. Each optional
        // field adds chars*2 + 9 only when non-empty. Example: firstName "Ann" and email "a@b"
        // give 6+4+15 = 25, plus 6+9 = 15, for 40.
        int length = 0;
        if (firstName != null) {
            length = firstName.length() * 2;
        }
        length += 4;
        length += 1 + 4 + 10;// fixed overhead of the object
        if (lastName != null && !"".equals(lastName)) {
            length += lastName.length() * 2;
            length += 9;
        }
        if (phoneNumber != null && !"".equals(phoneNumber)) {
            length += phoneNumber.length() * 2;
            length += 9;
        }
        if (email != null && !"".equals(email)) {
            length += email.length() * 2;
            length += 9;
        }
        return length;
    }

    @Override
    public void parseBundle(Bundle data) {

    }

}
