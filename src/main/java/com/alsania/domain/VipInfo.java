/*
 * Builds a VipInfo from JSON text: level, name and image first, then the perms array into
 * VipPrivilege objects and the products array into PropPrice objects.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipInfo {

    private int vipLevel;
    private String name;
    private String vipImage;

    /**
     * Both lists stay null, not empty, when their array is missing or empty.
     */
    private List<VipPrivilege> perms;
    private List<PropPrice> products;

    /**
     * Returns null only for null input. The object is created before parsing, so malformed JSON
     * returns a VipInfo with default values.
     */
    public static VipInfo parse(String json) {

        if (json == null) return null;
        VipInfo vipInfo = new VipInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // vipLevel is read from the vip key and vipImage from the vimage key.
            vipInfo.setVipLevel(jsonObject.optInt("vip"));
            vipInfo.setName(jsonObject.optString("name"));
            vipInfo.setVipImage(jsonObject.optString("vimage"));

            JSONArray perms = jsonObject.optJSONArray("perms");
            if (perms != null && perms.length() > 0) {
                List<VipPrivilege> privilegeList = new ArrayList<VipPrivilege>();
                int size = perms.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject1 = perms.optJSONObject(i);
                    // p_image, p_des and p_name are passed to the constructor in that order. A
                    // non-object element makes jsonObject1 null and the exception is caught, so
                    // perms and products both stay unset.
                    VipPrivilege privilege = new VipPrivilege(jsonObject1.optString("p_image"), jsonObject1.optString("p_des"), jsonObject1.optString("p_name"));
                    privilegeList.add(privilege);
                }
                vipInfo.setPerms(privilegeList);
            }

            JSONArray products = jsonObject.optJSONArray("products");
            if (products != null && products.length() > 0) {
                List<PropPrice> priceList = new ArrayList<PropPrice>();
                int size = products.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject1 = products.optJSONObject(i);
                    // PropPrice takes productid, name, spend, renew_price, iap_product_id and
                    // duration by position, so reordering the arguments here changes which field
                    // each value lands in.
                    PropPrice price = new PropPrice(jsonObject1.optInt("productid"), jsonObject1.optString("name"), jsonObject1.optInt("spend"), jsonObject1.optInt("renew_price"), jsonObject1.optString("iap_product_id"), jsonObject1.optInt("duration"));
                    priceList.add(price);
                }

                // Set only after every product is built, so a failure partway through leaves
                // products null.
                vipInfo.setProducts(priceList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vipInfo;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setPerms(List<VipPrivilege> perms) {
        this.perms = perms;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProducts(List<PropPrice> products) {
        this.products = products;
    }

    public String getVipImage() {
        return vipImage;
    }

    public void setVipImage(String vipImage) {
        this.vipImage = vipImage;
    }

    public List<VipPrivilege> getPerms() {
        return perms;
    }

    public List<PropPrice> getProducts() {
        return products;
    }

}
