package com.selvonor.togolist.model;

import java.util.Comparator;
import java.util.Date;

/**
 * Task row. A task without a repeat is NoRepeat, and a task without a date has a null date.
 * Repeat's count lives on the shared constant, so each task keeps its own and puts it back there.
 */
public class Task extends BaseModel {
    private String id;
    private String task;
    private String place;
    private double latitude;
    private double longitude;
    private Repeat repeat = Repeat.NoRepeat;
    private int repeatNumVal;
    private Date date;
    private int status;
    private boolean timeSet;
    private Date createdAt;
    private Category category;

    public Task() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Repeat getRepeat() {
        return repeat.setNumVal(repeatNumVal);
    }

    public void setRepeat(Repeat repeat) {
        this.repeat = repeat;
        this.repeatNumVal = repeat.getNumVal();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getTimeSet() {
        return timeSet;
    }

    public void setTimeSet(boolean timeSet) {
        this.timeSet = timeSet;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * A zero latitude or a zero longitude counts as no location, as TaskAdapter reads them.
     */
    public boolean isCoordinateExist() {
        return latitude != 0.0 && longitude != 0.0;
    }

    /**
     * Orders by date ascending, earliest first. Both tasks need a non-null date.
     */
    public static Comparator<Task> TaskTimeComparator = new Comparator<Task>() {

        @Override
        public int compare(Task task1, Task task2) {
            return task1.getDate().compareTo(task2.getDate());
        }

    };
}
