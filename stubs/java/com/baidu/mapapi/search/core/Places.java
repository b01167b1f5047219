/*
 * Part of the stand-in for the Baidu search SDK: the places that GeoCoder and PoiSearch search,
 * read from the data file places.tsv beside this class on the class path (one place a line: uid,
 * name, address, city, latitude, longitude, separated by tabs; lines starting with # are
 * comments). Each call hands out fresh copies, since callers change the places they get.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    private static List<String[]> rows;

    private Places() {
    }

    public static synchronized List<PoiInfo> all() {
        if (rows == null) {
            rows = read();
        }
        List<PoiInfo> places = new ArrayList<>();
        for (String[] row : rows) {
            PoiInfo poi = new PoiInfo();
            poi.uid = row[0];
            poi.name = row[1];
            poi.address = row[2];
            poi.city = row[3];
            poi.location = new LatLng(Double.parseDouble(row[4]), Double.parseDouble(row[5]));
            places.add(poi);
        }
        return places;
    }

    private static List<String[]> read() {
        List<String[]> read = new ArrayList<>();
        InputStream in = Places.class.getResourceAsStream("places.tsv");
        if (in == null) {
            throw new IllegalStateException("places.tsv is missing from the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] row = line.split("\t");
                if (row.length == 6) {
                    read.add(row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.tsv cannot be read", e);
        }
        return read;
    }
}
