package net.hd.streamz;

import java.io.Serializable;

/**
 * A category of the server data. The position is its index in the list it was built for.
 */
public class Category implements Serializable {

    private int position;
    private int id;
    private String title;
    private String logo;
    private String color;

    public Category(int position, int id, String title, String logo, String color) {
        this.position = position;
        this.id = id;
        this.title = title;
        this.logo = logo;
        this.color = color;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }
}
