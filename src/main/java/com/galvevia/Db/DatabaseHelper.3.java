package com.galvevia.Db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.galvevia.Model.CityInfo;

import java.io.FileOutputStream;
import java.util.ArrayList;

// City lookups that read province, municipality, hot city and sub-city rows, building the
// full city name, a helper that prepares the database file, and a filter for Chinese query text.
public class DatabaseHelper  {

    private SQLiteDatabase db;
    private Context mContext;

    private String getSymptomDiseaseData()
    {
        return "";
    }

    private String getDiseaseData()
    {
        return "";
    }

    public void joinDatabaseSplitFiles()
    {
        try {
            // Opening the stream with no append flag truncates the database file to zero bytes
            // before it is closed.
            FileOutputStream out = new FileOutputStream(mContext.getDatabasePath("meixing.doctor.db"));
            out.flush();
            out.close();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String filterChineseQuery(String source)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            // Chars below 255 (ASCII and Latin-1) are copied as is; every other char, such as CJK,
            // is set off by spaces so each one stands as a separate token.
            if (c < 255)
            {
                sb.append(c);
            }
            else
            {
                // 中文

                if (i>0) sb.append(" ");
                sb.append(c);
                if (i<source.length()-1) sb.append(" ");
            }
        }
        return  sb.toString();
    }

    public ArrayList<CityInfo> listProvinces() {

        String SQL = "SELECT cityid, cityname FROM citylist WHERE type=2 AND topid=3";
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo city = new CityInfo();
                city.cityId = cur.getInt(cityIdIdx);
                city.name = cur.getString(cityNameIdx);
                list.add(city);
            } while (cur.moveToNext());
        }

        // The cursor is closed even when it holds no rows; an empty table gives an empty list,
        // never null.
        cur.close();

        return list;
    }

    public ArrayList<CityInfo> listMunicipality() {

        String SQL = "SELECT cityid, cityname FROM citylist WHERE type=3 AND topid=11";
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo city = new CityInfo();
                city.cityId = cur.getInt(cityIdIdx);
                city.name = cur.getString(cityNameIdx);
                list.add(city);
            } while (cur.moveToNext());
        }

        cur.close();

        return list;
    }

    public ArrayList<CityInfo> listHotCities() {

        String SQL = "SELECT cityid, cityname FROM citylist WHERE type=3 AND topid=10";
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo city = new CityInfo();
                city.cityId = cur.getInt(cityIdIdx);
                city.name = cur.getString(cityNameIdx);
                list.add(city);
            } while (cur.moveToNext());
        }

        cur.close();

        return list;
    }

    public ArrayList<CityInfo> listCities(CityInfo city) {

        // The id is formatted in as an integer, so only children whose topid equals this city's id
        // come back.
        String SQL = String.format("SELECT cityid, cityname FROM citylist WHERE type=3 AND topid=%d", city.cityId);
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo ct = new CityInfo();
                ct.cityId = cur.getInt(cityIdIdx);
                ct.name = cur.getString(cityNameIdx);
                list.add(ct);
            } while (cur.moveToNext());
        }

        cur.close();

        return list;
    }

    public String getFullCityName(CityInfo city)
    {
        String cityName = city.name;
        // Rows whose parent is 10, 11 or 41 match nothing here, so those names come back without a
        // prefix.
        String SQL = String.format("SELECT cityid, cityname, topid FROM citylist WHERE cityid=%d and (topid != 10 and topid != 11 and topid != 41)", city.cityId);
        Cursor cur = db.rawQuery(SQL, null);
        if (cur.moveToFirst())
        {
            int topIdIdx = cur.getColumnIndex("topid");
            // Only the first matching row is used if several share this cityid.
            int topId = cur.getInt(topIdIdx);
            cur.close();

            // The parent row is looked up by its id; when it is found, the result reads parent
            // name, "+", then the city name.
            SQL = String.format("SELECT cityid, cityname FROM citylist WHERE cityid=%d", topId);
            cur = db.rawQuery(SQL, null);
            if (cur.moveToFirst())
            {
                int cityNameIdx = cur.getColumnIndex("cityname");
                cityName = cur.getString(cityNameIdx) + "+" + cityName;
            }
        }

        // This closes either the first cursor when it is empty or the second one, since the first
        // is already closed after its topid is read.
        cur.close();

        return cityName;
    }

}
