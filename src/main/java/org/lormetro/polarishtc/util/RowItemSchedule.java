/*
 * Mutable pair of a schedule date string and an integer item id. Both can be replaced through
 * setters after construction, and neither value is checked.
 */
package org.lormetro.polarishtc.util;

public class RowItemSchedule {
    private String dateSchedule;
    private int itemID;
    public RowItemSchedule(String DateSchedule, int itemID)
    {
        this.dateSchedule = DateSchedule;
        this.itemID = itemID;
    }
    public void setDateSchedule(String DateSchedule) {
        this.dateSchedule = DateSchedule;
    }
    public String getDateSchedule() {
        return dateSchedule;
    }
    public void setItemID(int itemID) {
        this.itemID = itemID;
    }
    public int getItemID() {

        return itemID;

    }
}
