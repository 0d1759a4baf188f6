package net.hd.streamz;

import java.io.Serializable;

/**
 * One channel, radio or video entry of the server data, with the keys the lists read: id, cat_id,
 * cou_id, title, cat_title, cou_title, quality (a JSON array of link names), type, status, logo,
 * views and pl (the player switches).
 */
public class MediaItem implements Serializable {

    private int id;
    private int catId;
    private int couId;
    private String title;
    private String catTitle;
    private String couTitle;
    private String quality;
    private String type;
    private String status;
    private String logo;
    private int views;
    private String players;

    public MediaItem(int id, int catId, int couId, String title, String catTitle, String couTitle, String quality, String type, String status, String logo, int views, String players) {
        this.id = id;
        this.catId = catId;
        this.couId = couId;
        this.title = title;
        this.catTitle = catTitle;
        this.couTitle = couTitle;
        this.quality = quality;
        this.type = type;
        this.status = status;
        this.logo = logo;
        this.views = views;
        this.players = players;
    }

    public int getId() {
        return id;
    }

    public int getCatId() {
        return catId;
    }

    public int getCouId() {
        return couId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public String getCouTitle() {
        return couTitle;
    }

    public String getQuality() {
        return quality;
    }

    public String getLinks() {
        return quality;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getLogo() {
        return logo;
    }

    public int getViews() {
        return views;
    }

    public String getPlayers() {
        return players;
    }

    /**
     * The id the link request (path 2) takes.
     */
    public int getStreamPath() {
        return id;
    }
}
