package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

/**
 * Serializable price option with a string price, an int period and serviceId, and a checked flag.
 * checked is the only field with a setter, so an option can be marked in place.
 */
public class PriceListItemEntity implements Serializable {
    private String price;
    private int period;
    private int serviceId;
    /**
     * Starts false. Nothing here clears other items when one is checked, so any single-choice rule
     * lives outside this class.
     */
    private boolean checked;

    public String getPrice() {
        return price;
    }

    public int getPeriod() {
        return period;
    }

    public int getServiceId() {
        return serviceId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
