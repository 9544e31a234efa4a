/*
 * Models a date row, marked by the inherited isDate flag, that carries its date, late and no-date
 * markers and a task count. getTextDate renders the date through the shared Constant.dateFormat,
 * and DateModelComparator sorts rows by date.
 */
package com.selvonor.togolist.model;

import com.selvonor.togolist.helper.Constant;

import java.util.Comparator;
import java.util.Date;

public class DateModel extends BaseModel {
    private Date date;
    private boolean isLate;
    private boolean isNodate;
    private int totalTasks;

    public DateModel(Date date) {
        isDate = true;
        this.date = date;
    }

    public DateModel() {
        isDate = true;
    }

    public void setLate(boolean late) {
        isLate = late;
    }

    public boolean isLate() {
        return isLate;
    }

    public void setNodate(boolean nodate) {
        isNodate = nodate;
    }

    public boolean isNodate() {
        return isNodate;
    }

    public Date getDate() {
        return date;
    }

    public String getTextDate() {
        return Constant.dateFormat.format(date);
    }

    public int getTotalTasks() {
        return totalTasks;
    }

    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    /**
     * Orders rows by Date.compareTo, so earlier dates sort first. Both rows need non-null dates,
     * because the no-argument constructor leaves date null and compareTo would then throw
     * NullPointerException.
     */
    public static Comparator<DateModel> DateModelComparator = new Comparator<DateModel>() {

        @Override
        public int compare(DateModel model1, DateModel model2) {
            return model1.getDate().compareTo(model2.getDate());
        }

    };
}
