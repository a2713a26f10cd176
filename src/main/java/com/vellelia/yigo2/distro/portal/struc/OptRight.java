/*
 * A permission pair of form key and operation key, compared by value. Both equals and hashCode use
 * only these two fields, and comparison is null-safe through Objects.equals and Objects.hash. This
 * lets instances serve as set members or map keys. Changing a key with a setter while the object
 * sits in a hash collection leaves it under its old hash.
 */
package com.vellelia.yigo2.distro.portal.struc;

import java.util.Objects;

/**
 * <p>
 * Discription: equals formKey 和 optKey 决定
 *
 */
public class OptRight {
    private String formKey;
    private String optKey;

    public OptRight(){

    }

    public OptRight(String formKey,String optKey){
        this.formKey=formKey;
        this.optKey=optKey;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getOptKey() {
        return optKey;
    }

    public void setOptKey(String optKey) {
        this.optKey = optKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Because instanceof is used, an instance of a subclass with the same two keys compares
        // equal.
        if (!(o instanceof OptRight))
            return false;

        OptRight optRight = (OptRight) o;

        if (Objects.equals(formKey, optRight.formKey) && Objects.equals(optKey, optRight.optKey))
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(formKey, optKey);
    }

}
