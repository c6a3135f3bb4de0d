/*
 * Holds one category as three strings: an id, a name and an image URL. It has getters, setters and
 * a toString, and is Serializable so instances can go through Java object streams.
 */
package com.entity;

import java.io.Serializable;

public class CateGory implements Serializable {

    private String category_id; // id
    private String name; // 名字
    private String isurl;  // 图片url
    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public CateGory(){

    }
    /**
     * Arguments are positional and all are Strings, so swapping name and isurl still compiles and
     * is not caught.
     */
    public CateGory(String category_id, String name,String isurl){
        this.category_id=category_id;
        this.name=name;
        this.isurl=isurl;
    }

    @Override
    public String toString() {
        return "CateGory [category_id=" + category_id + ", name=" + name
                + ", isurl=" + isurl + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsurl() {
        return isurl;
    }

    public void setIsurl(String isurl) {
        this.isurl = isurl;
    }

}
