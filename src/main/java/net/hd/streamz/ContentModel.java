package net.hd.streamz;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of SectionAdapter. Its view type is the row's kind (SectionAdapter.TYPE_*); a country
 * row also carries the country's id and title, which Countries reads.
 */
public class ContentModel implements Serializable {

    private int viewType;
    private int id;
    private String title;
    private ArrayList<MediaItem> items;
    private ArrayList<Category> categories;
    private ArrayList<Country> countries;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }
}
