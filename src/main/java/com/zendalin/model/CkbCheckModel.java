/*
 * Plain bean for one check entry: cover photo, title, order status text and check time text, each
 * a string read and written through its own getter and setter.
 */
package com.zendalin.model;

public class CkbCheckModel {
    /**
     * All four fields stay null until set, and the setters store values as given, with no trimming
     * or checks.
     */
    private String cover_photo;
    private String title;
    private String order_status_html;
    private String order_check_time_html;

    public String getCover_photo() {
        return cover_photo;
    }

    public void setCover_photo(String cover_photo) {
        this.cover_photo = cover_photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrder_status_html() {
        return order_status_html;
    }

    public void setOrder_status_html(String order_status_html) {
        this.order_status_html = order_status_html;
    }

    public String getOrder_check_time_html() {
        return order_check_time_html;
    }

    public void setOrder_check_time_html(String order_check_time_html) {
        this.order_check_time_html = order_check_time_html;
    }
}
