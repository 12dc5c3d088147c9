/*
 * Holds a photo's full name and URI as a plain mutable pair. The no-argument constructor allows
 * field-by-field filling, and toString prints both values.
 */
package com.lorvolia.gallery;

public class PhotoOnlineBean {
    private String fullname;
    private String uri;

    public String getFullname() {
        return fullname;
    }
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
    public String getUri() {
        return uri;
    }
    public void setUri(String uri) {
        this.uri = uri;
    }

    public PhotoOnlineBean (String fullname, String uri) {
        this.fullname = fullname;
        this.uri = uri;
    }
    public PhotoOnlineBean() {

    }
    @Override
    public String toString() {
        return "PhotoOnlineBean [fullname=" + fullname + ", uri=" + uri + "]";
    }

}
