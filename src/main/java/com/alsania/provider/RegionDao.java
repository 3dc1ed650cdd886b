/*
 * Reads provinces, cities and districts from the T_Province, T_City and T_Zone tables. Every
 * method gets a proxy from the RegionDatabase singleton and returns null only when no proxy is
 * available. Rows are mapped into domain objects by column position, and the cursor is then handed
 * to DbUtils.closeCursor. List methods return an empty list when the cursor is null or no rows
 * match. Single lookups return a placeholder with an empty name and zeros when nothing matches,
 * and the last row when several match.
 */
package com.alsania.provider;

import android.database.Cursor;

import com.alsania.domain.DistrictItem;
import com.alsania.domain.City;
import com.alsania.domain.Province;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {
    public static Province getProvinceBySort(int sort) {
        DatabaseProxy databaseProxy = RegionDatabase.getInstance().getReadableDatabaseProxy();
        if (databaseProxy == null)
            return null;
        // Placeholder returned when the query finds no row or the cursor is null.
        Province pro = new Province("", 0 , "");
        // The int is concatenated into the SQL, so sort 5 gives "select * from T_Province where
        // ProSort = 5".
        String sql = "select * from T_Province where ProSort = "+sort;
        Cursor cursor = databaseProxy.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Reads columns 0 to 2 of select *, so the result depends on the table's column
                // order; each later row overwrites the earlier one.
                pro = new Province( cursor.getString(0),  cursor.getInt(1),  cursor.getString(2));
            }
            cursor.moveToFirst();
        }
        DbUtils.closeCursor(cursor);
        return pro;
    }

    public static List<Province> getProvinces() {
        DatabaseProxy databaseProxy = RegionDatabase.getInstance().getReadableDatabaseProxy();
        if (databaseProxy == null)
            return null;
        List<Province> provinceInfos = new ArrayList<Province>();
        // Explicit columns keep positions 0, 1 and 2 fixed to ProName, ProSort and ProRemark; rows
        // come back in ascending ProSort.
        Cursor cursor = databaseProxy.query(
                "T_Province",
                new String[] { "ProName", "ProSort",
                        "ProRemark" }, null, null,
                null, null, "ProSort asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                provinceInfos.add(new Province( cursor.getString(0),  cursor.getInt(1),  cursor.getString(2)));
            }
            cursor.moveToFirst();
        }

        DbUtils.closeCursor(cursor);
        Utils.log("********************provinceInfos.size()==**" + provinceInfos.size());
        return provinceInfos;
    }

    /**
     * The argument is compared with the ProID column, so it selects every city of one province.
     */
    public static List<City> getCities(int cityID) {
        DatabaseProxy databaseProxy = RegionDatabase.getInstance().getReadableDatabaseProxy();
        if (databaseProxy == null)
            return null;
        String sql = "select * from T_City where ProID = "+cityID;
        List<City> cityInfos = new ArrayList<City>();
        Cursor cursor = databaseProxy.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // City takes a string followed by two ints, read from columns 0, 1 and 2.
                cityInfos.add(new City( cursor.getString(0),  cursor.getInt(1),  cursor.getInt(2)));
            }
            cursor.moveToFirst();
        }
        DbUtils.closeCursor(cursor);

        Utils.log("********************cityInfos.size()==**" + cityInfos.size());
        return cityInfos;
    }

    public static City getCityBySort(int citySort) {
        DatabaseProxy databaseProxy = RegionDatabase.getInstance().getReadableDatabaseProxy();
        if (databaseProxy == null)
            return null;
        String sql = "select * from T_City where CitySort = " + citySort;
        // Placeholder returned when no row has this CitySort.
        City city = new City("", 0 , 0);
        Cursor cursor = databaseProxy.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                city = new City( cursor.getString(0),  cursor.getInt(1),  cursor.getInt(2));
            }
            cursor.moveToFirst();
        }
        DbUtils.closeCursor(cursor);
        return city;
    }

    /**
     * The argument is compared with the CityID column, so it selects every zone of one city.
     */
    public static List<DistrictItem> getZones(int zoneID) {
        DatabaseProxy databaseProxy = RegionDatabase.getInstance().getReadableDatabaseProxy();
        if (databaseProxy == null)
            return null;
        String sql = "select * from T_Zone where CityID = " +zoneID;
        List<DistrictItem> zoneInfos = new ArrayList<DistrictItem>();
        Cursor cursor = databaseProxy.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DistrictItem takes an int, a string and an int, a different order from Province
                // and City.
                zoneInfos.add(new DistrictItem( cursor.getInt(0),  cursor.getString(1),  cursor.getInt(2)));
            }
            cursor.moveToFirst();
        }
        DbUtils.closeCursor(cursor);
        Utils.log("********************zoneInfos.size()==**" + zoneInfos.size());
        return zoneInfos;
    }

    public static DistrictItem getZoneBySort(int zoneSort) {
        DatabaseProxy databaseProxy = RegionDatabase.getInstance().getReadableDatabaseProxy();
        if (databaseProxy == null)
            return null;
        // The argument is compared with the ZoneID column, not a sort column.
        String sql = "select * from T_Zone where ZoneID = "+zoneSort;
        // Placeholder returned when no row has this ZoneID.
        DistrictItem district = new DistrictItem(0,"",0);
        Cursor cursor = databaseProxy.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                district = new DistrictItem( cursor.getInt(0),  cursor.getString(1),  cursor.getInt(2));
            }
            cursor.moveToFirst();
        }
        DbUtils.closeCursor(cursor);
        return district;
    }
}
