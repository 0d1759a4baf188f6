package net.hd.streamz;

import java.io.Serializable;

/**
 * A country of the server data. The position is its index in the list it was built for; the view
 * type is what CountryAdapter reports for its row.
 */
public class Country implements Serializable {

    private int position;
    private int id;
    private String title;
    private String logo;
    private int viewType;

    public Country(int position, int id, String title, String logo, int viewType) {
        this.position = position;
        this.id = id;
        this.title = title;
        this.logo = logo;
        this.viewType = viewType;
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

    public int getViewType() {
        return viewType;
    }
}
