package com.zaldevel.citypick;

/**
 * One row of CityPickAdapter: rows with equal titles form a group headed by that title; content and
 * areaname are the two texts of the row.
 */
public class CityItemEntity {

    private String title;
    private String content;
    private String areaname;

    /**
     * There are no setters, so changing a row's texts means building a new entity.
     */
    public CityItemEntity(String title, String content, String areaname) {
        this.title = title;
        this.content = content;
        this.areaname = areaname;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAreaname() {
        return areaname;
    }
}
