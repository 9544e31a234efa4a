/*
 * Models a named category of tasks, marked as a section row through the inherited isSection flag.
 * The id and name come from a constructor or setters. The task list starts empty and can be
 * replaced as a whole. cloneList builds a new list of shallow copies through the copy constructor.
 */
package com.selvonor.togolist.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Category extends BaseModel {
    private String id;
    private String category;
    private List<Task> tasks = new ArrayList<>();
    private Date createdAt;

    public Category() {
        isSection = true;
    }

    public Category(String id, String category) {
        isSection = true;
        this.category = category;
        this.id = id;
    }

    /**
     * Copies only isSection, the name and the id, so the copy gets its own empty task list and a
     * null createdAt, while isDate and isBlinking keep their false defaults.
     */
    public Category(Category category) {
        this.isSection = category.isSection;
        this.category = category.category;
        this.id = category.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * The result keeps the input's order and size; a null element makes the copy constructor throw
     * NullPointerException when it reads isSection.
     */
    static public ArrayList<Category> cloneList(List<Category> objects) {
        ArrayList<Category> copyObjects = new ArrayList<>(objects.size());
        for (Category myCategory : objects) {
            copyObjects.add(new Category(myCategory));
        }

        return copyObjects;
    }
}
