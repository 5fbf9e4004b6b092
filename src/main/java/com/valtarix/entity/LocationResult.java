/*
 * Plain data holder for one location answer: a LocationBean with latitude and longitude, and a
 * RegeoBean whose string fields hold the address by level. It has only getters and setters and
 * does no checks, so any part that is not set stays at its default.
 */
package com.valtarix.entity;

/**
 * 定位结果 location 经纬度 regeo 逆地址
 */
public class LocationResult {

    /**
     * Null until setLocation is called.
     */
    private LocationBean location;
    /**
     * Null until setRegeo is called; nothing here requires it to be present alongside location.
     */
    private RegeoBean regeo;

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public RegeoBean getRegeo() {
        return regeo;
    }

    public void setRegeo(RegeoBean regeo) {
        this.regeo = regeo;
    }

    /**
     * Coordinates as doubles; both are 0.0 until set, so an unset bean reads as latitude 0,
     * longitude 0.
     */
    public static class LocationBean {
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }

    /**
     * Address parts as separate strings, each null until its setter runs; the class keeps no link
     * between formattedAddress and the other pieces.
     */
    public static class RegeoBean {
        private String formattedAddress;
        private String country;
        private String province;
        private String city;
        private String district;
        private String township;
        private String street;
        private String adcode;

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public void setFormattedAddress(String formattedAddress) {
            this.formattedAddress = formattedAddress;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getTownship() {
            return township;
        }

        public void setTownship(String township) {
            this.township = township;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getAdcode() {
            return adcode;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }
    }
}
