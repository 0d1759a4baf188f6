package net.hd.streamz;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of SectionAdapter. The count is the row's view type (SectionAdapter.TYPE_*); a country
 * row also carries the country's id and title, which Countries reads.
 */
public class ContentModel implements Serializable {

    private int count;
    private int id;
    private String title;
    private ArrayList<MediaItem> items;
    private ArrayList<Category> links;
    private ArrayList<Country> tracks;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public ArrayList<Category> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<Category> links) {
        this.links = links;
    }

    public ArrayList<Country> getTracks() {
        return tracks;
    }
}
