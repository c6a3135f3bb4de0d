package com.entity;

/**
 * One region (province, city or district) of assets/area.json: its number and name. The picker
 * shows toString(), which is the name.
 */
public class AddressBean {

    /**
     * Both fields are kept as given. A null name makes toString() return null.
     */
    private String no;
    private String name;

    public AddressBean(String no, String name) {
        this.no = no;
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

}
