/*
 * A serializable record with two field groups. The customer group holds code, name, phones, email,
 * address, branch, city, state and pin; the order-line group holds item, quantity, price, amount,
 * remarks and serial. Callers set the public fields directly. The getters cover only some fields
 * and return them unchanged.
 */
package app.remote.model;

import java.io.Serializable;

/**
 * One record of the app: a customer found by the search, or a confirmed sales order line.
 */
public class ItemDetail implements Serializable {

    public String sledCode, sledName, mobile1, mobile2, email, addLine1, addLine2, addLine3, branch, city, state, pin;
    public String itemId, itemName, qty, price, amount, itemRemarks, serial;

    public String getSledCode() {
        return sledCode;
    }

    /**
     * Returns the customer name sledName, not itemName.
     */
    public String getName() {
        return sledName;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getEmail() {
        return email;
    }

    public String getAddLine1() {
        return addLine1;
    }

    public String getAddLine2() {
        return addLine2;
    }

    public String getAddLine3() {
        return addLine3;
    }

    public String getBranch() {
        return branch;
    }

    public String getPin() {
        return pin;
    }

    public String getSerial() {
        return serial;
    }
}
