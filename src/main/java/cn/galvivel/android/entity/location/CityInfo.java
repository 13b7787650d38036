/*
 * Describes one city with a string id, its name and the name of the province it sits in.
 */
package cn.galvivel.android.entity.location;

/**
 * 城市（zone/children）
 */
public class CityInfo {

    /**
     * id is a String, not an int, so two ids must be compared with equals rather than ==.
     */
    private String id;
    private String name;
    /**
     * name of the province the city belongs to
     */
    private String province;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
