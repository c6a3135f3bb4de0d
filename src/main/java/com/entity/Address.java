/*
 * Serializable holder with getters only, filled by Gson from one server JSON object whose keys
 * match the field names. SelectAddressActivity builds these and stores the chosen one on the
 * application object.
 */
package com.entity;

import java.io.Serializable;

/**
 * One receiving address as api_address.php addresslist sends it. The address text holds the
 * region ("省 市 区") and the street after a line break.
 */
public class Address implements Serializable{

    private String addressid;
    private String name;
    private String mobilenumber;
    private String zipcode;
    private String address;
    /**
     * The three region ids sit beside the address text but have no setters.
     */
    private String provinceid;
    private String cityid;
    private String countyid;

    /**
     * Leaves out provinceid, cityid and countyid, so two addresses in different regions can print
     * alike.
     */
    @Override
    public String toString() {
        return "Address{" +
                "addressid='" + addressid + '\'' +
                ", name='" + name + '\'' +
                ", mobilenumber='" + mobilenumber + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    public String getAddressid() {
        return addressid;
    }

    public String getName() {
        return name;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getAddress() {
        return address;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getCountyid() {
        return countyid;
    }

}
