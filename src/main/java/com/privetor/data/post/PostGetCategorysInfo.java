/*
 * Holds a publish column as three public strings, serializable as one object. Only column_id and
 * name have accessors, so id is read and written directly.
 */
package com.privetor.data.post;

import java.io.Serializable;

/**
 * A column a post can be published in: its id and name.
 */
public class PostGetCategorysInfo implements Serializable {
    /** The category's own id, sent as category_id when a video sale is posted in it. */
    public String id;
    public String column_id;
    public String name;

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
