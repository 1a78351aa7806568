/*
 * Pairs an image URL with its modification time parsed from a string; compareTo puts newer times
 * first, e.g. 200 sorts before 100.
 */
package com.pelvolix.mobo2.service;

class Image implements Comparable<Image> {
    protected String url;
    protected Long modifiedDate;

    @Override
    public int compareTo(Image other) {
        return other.modifiedDate.compareTo(this.modifiedDate);
    }

    public Image(String url, String modifiedDate) {
        this.url = url;
        this.modifiedDate = Long.valueOf(modifiedDate);
    }

    public String getUrl() {
        return url;
    }
}
