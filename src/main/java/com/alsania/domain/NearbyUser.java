package com.alsania.domain;

import org.json.JSONObject;

/**
 * User with location data; the Profile base class supplies the uid, level, avatar and nickname
 * setters.
 */
public class NearbyUser extends Profile {
    private double longitude;
    private double latitude;
    private String location;
    private String distance;
    
    public NearbyUser() {
        super();
    }

    /**
     * Returns null only for null input. A missing or non-numeric uid, gender, longitude or
     * latitude makes parseInt or parseDouble throw, which is caught, so later fields such as
     * location stay unset.
     */
    public static NearbyUser fromJson(String jsonString) {
        NearbyUser user = null;

        if (jsonString != null) {
            user = new NearbyUser();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                user.setUid(Integer.parseInt(jsonObject.optString("uid")));
                user.setGender(Integer.parseInt(jsonObject.optString("gender")));
                user.setAvatar(jsonObject.optString("avatar"));
                user.setNickname(jsonObject.optString("username"));
                user.setLongitude(Double.parseDouble(jsonObject
                        .optString("longitude")));
                user.setLatitude(Double.parseDouble(jsonObject
                        .optString("latitude")));
                user.setLocation(jsonObject.optString("location"));

                // set distance
                if (!jsonObject.isNull("distance")) {
                    user.setDistance(jsonObject.optString("distance"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return user;
    }

    public String getDistance() {
        return distance;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
 
    public void setLocation(String location) {
        this.location = location;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
