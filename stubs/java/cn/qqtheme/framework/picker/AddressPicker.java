/*
 * Stand-in for the AndroidPicker library: a LinkagePicker of province, city and county that hands
 * the picked Province, City and County (null where a list is empty) to its listener.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends LinkagePicker<Province, City, County> {
    private final ArrayList<Province> provinces;
    private OnAddressPickListener onAddressPickListener;

    public AddressPicker(Activity activity, final ArrayList<Province> provinces) {
        super(activity, new DataProvider() {
            @Override
            public boolean isOnlyTwo() {
                return false;
            }

            @Override
            public List<String> provideFirstData() {
                List<String> names = new ArrayList<>();
                for (Province province : provinces) {
                    names.add(province.getAreaName());
                }
                return names;
            }

            @Override
            public List<String> provideSecondData(int firstIndex) {
                List<String> names = new ArrayList<>();
                for (City city : provinces.get(firstIndex).getCities()) {
                    names.add(city.getAreaName());
                }
                return names;
            }

            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                List<String> names = new ArrayList<>();
                List<City> cities = provinces.get(firstIndex).getCities();
                if (secondIndex < cities.size()) {
                    for (County county : cities.get(secondIndex).getCounties()) {
                        names.add(county.getAreaName());
                    }
                }
                return names;
            }
        });
        this.provinces = provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    @Override
    protected void onSubmit(int first, int second, int third) {
        if (onAddressPickListener == null || first >= provinces.size()) {
            return;
        }
        Province province = provinces.get(first);
        List<City> cities = province.getCities();
        City city = second < cities.size() ? cities.get(second) : null;
        List<County> counties = city == null ? new ArrayList<County>() : city.getCounties();
        County county = third < counties.size() ? counties.get(third) : null;
        onAddressPickListener.onAddressPicked(province, city, county);
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}
