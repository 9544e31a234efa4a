package com.selvonor.togolist.model;

/**
 * A Google Drive file found or made by DriveServiceHelper; the id is null when there is none.
 */
public class GoogleDriveFileHolder {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
