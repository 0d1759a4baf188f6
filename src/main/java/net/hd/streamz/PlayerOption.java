package net.hd.streamz;

/**
 * One player in the "Choose Player" grid: its id for PlayerLauncher, its image and its title.
 */
public class PlayerOption {

    private int id;
    private int imageRes;
    private String title;

    public PlayerOption(int id, int imageRes, String title) {
        this.id = id;
        this.imageRes = imageRes;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }
}
