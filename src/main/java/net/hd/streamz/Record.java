package net.hd.streamz;

/**
 * One recording file listed by MainRC: its name, its size in bytes and its absolute path.
 */
public class Record {

    private String name;
    private long size;
    private String path;

    public Record(String name, long size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
