/*
 * Drives a three-level province, city and district picker built from three WheelView widgets found
 * in a supplied layout. setAreas turns a list of Area records into name lists and lookup maps.
 * initAreaPicker must run after it, since it reads those structures to fill the wheels and attach
 * change listeners. Each listener refills the lower wheels with adapters for the newly chosen
 * parent and reports the resulting ids and names to an optional OnAreaChangeListener, using empty
 * strings for missing levels. getArea reads the text currently shown on all three wheels.
 */
package cn.zalvoria.app.widget.wheel;

import android.content.Context;
import android.view.View;

import cn.zalvoria.R;
import cn.zalvoria.app.util.DensityUtils;
import cn.zalvoria.entity.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaWheel {
    public int screenheight;
    private Context context;
    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_district;
    private View view;
    /**
     * Source records; a province wheel index is used directly as an index into this list, so it
     * must keep the same order as provinces.
     */
    private List<Area> areas = null;
    /**
     * City records keyed by province name, filled by setAreas.
     */
    private Map<String, List<Area.City>> cities = null;
    private List<String> provinces = null;
    /**
     * City names keyed by province name, used to fill the city wheel.
     */
    private Map<String, List<String>> map = null;
    /**
     * District names keyed first by province name, then by city name.
     */
    private Map<String, Map<String, List<String>>> dmap = null;
    /**
     * Province name that the city listener uses as its key into dmap and cities.
     */
    private String currentProvince;

    private OnAreaChangeListener areaChangeListener;

    /**
     * Starts with an empty province list and empty maps; areas and cities stay null until setAreas
     * runs.
     */
    public AreaWheel(Context context,View view) {
    	this.context=context;
		this.provinces = new ArrayList<String>();
		this.map = new HashMap<String, List<String>>();
		this.dmap = new HashMap<String, Map<String, List<String>>>();
		this.setView(view);
	}
    
    public View getView() {
		return view;
	}
    
    public void setView(View view) {
		this.view = view;
	}
    
    /**
     * Rebuilds all lookup data from the given list and must be called before initAreaPicker. When
     * two areas share a province name, HashMap.put keeps the later one's cities.
     */
    public void setAreas(List<Area> areas)
    {
    	this.areas = areas;
    	this.provinces = Area.getProvinceValueData(areas);
    	this.map = Area.getAreaValueData(areas);
    	Map<String, List<Area.City>> cities = new HashMap<String, List<Area.City>>();
    	for (Area area : areas) {
    		cities.put(area.getProvince_name(), area.getCitys());
		}
    	this.cities = cities;
    	this.dmap = Area.getCitiesValueData(areas);
    }
    
    public void setAreaChangeListener(OnAreaChangeListener areaChangeListener)
    {
    	this.areaChangeListener = areaChangeListener;
    }
    
	/**
	 * Requires at least one province, because with none provinces.get(0) throws
	 * IndexOutOfBoundsException. All wheels start at index 0, so the first province, its cities
	 * and its first city's districts are shown at the start.
	 */
	public void initAreaPicker() {
    	wv_province = (WheelView) view.findViewById(R.id.province);
		wv_province.setAdapter(new ShengWheelAdapter(context,provinces));
		// Only the province wheel wraps around; the city and district wheels stop at their ends.
		wv_province.setCyclic(true);
		wv_province.setCurrentItem(0);
		currentProvince = provinces.get(0);
		
		wv_city = (WheelView) view.findViewById(R.id.city);
		wv_city.setAdapter(new ShiWheelAdapter(context, map.get(provinces.get(0))));
		wv_city.setCyclic(false);
		wv_city.setCurrentItem(0);
		
		wv_district = (WheelView) view.findViewById(R.id.district);
		List<String> list = new ArrayList<String>();
		// The district list is built from the first city's District records only when dmap has a
		// non-empty entry for the first province. Otherwise the district wheel gets an empty list,
		// so it still has an adapter.
		if(dmap.get(provinces.get(0))!=null && !dmap.get(provinces.get(0)).isEmpty()){
			List<Area.City> provinceCities = cities.get(provinces.get(0));
			List<Area.District> districts = provinceCities.get(0).getDistricts();
			for (Area.District district : districts) {
				list.add(district.getDistrict_name());
			}
		}
		wv_district.setAdapter(new ShiWheelAdapter(context,list));
		wv_district.setCyclic(false);
		wv_district.setCurrentItem(0);
		
		// On a province change, swaps in city and district adapters for the new province, then
		// reports the selection; the district wheel shows the districts of the province's first
		// city.
		OnWheelChangedListener wheelListener_provnce = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 设置城市
				wv_city.setShiAdapter(new ShiWheelAdapter(context,map.get(provinces.get(newValue))));
				
				// 设置地区
				Map<String,List<String>> districtsByCity = dmap.get(provinces.get(newValue));
				
				// When the new province has no cities, the district wheel is cleared with an empty
				// list.
				List<Area.City> provinceCities = cities.get(provinces.get(newValue));
				if(provinceCities!=null && !provinceCities.isEmpty()){
					Area.City firstCity = provinceCities.get(0);
					List<String> firstCityDistricts = districtsByCity.get(firstCity.getCity_name());
					wv_district.setShiAdapter(new ShiWheelAdapter(context,firstCityDistricts));
				}else{
					wv_district.setShiAdapter(new ShiWheelAdapter(context,new ArrayList<String>()));
				}
				
				// currentProvince follows the province wheel; initAreaPicker starts it at the first province.
				Area area = areas.get(newValue);
				currentProvince = area.getProvince_name();
				List<Area.City> cities = area.getCitys();
				if(cities!=null && !cities.isEmpty())
				{
					// The city is taken at the city wheel's current index within the new
					// province's city list, and that city's first district is reported.
					Area.City city = cities.get(wv_city.getCurrentItem());
					List<Area.District> districts = city.getDistricts();
					if(districts!=null && !districts.isEmpty()){
						Area.District district = districts.get(0);
						if(areaChangeListener != null)
							areaChangeListener.onChange(area.getProvince_id(), area.getProvince_name(), city.getCity_id(), city.getCity_name(), district.getDistrict_id(), district.getDistrict_name());
					}else{
						if(areaChangeListener != null)
							areaChangeListener.onChange(area.getProvince_id(), area.getProvince_name(), city.getCity_id(), city.getCity_name(), "", "");
					}
				}else{
					// A province with no cities reports empty strings for all city and district
					// fields.
					if(areaChangeListener != null)
						areaChangeListener.onChange(area.getProvince_id(), area.getProvince_name(), "", "","","");
				}
			}
			
		};
		wv_province.addChangingListener(wheelListener_provnce);
		
		
		// On a city change, loads that city's districts under currentProvince and reports the city
		// with its first district, or with empty district fields when it has none.
		OnWheelChangedListener wheelListener_city = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 设置地区
				wv_district.setShiAdapter(new ShiWheelAdapter(context,dmap.get(currentProvince).get(cities.get(currentProvince).get(newValue).getCity_name())));

				// The province comes from the province wheel's current index, which relies on
				// areas and provinces sharing the same order.
				Area area = areas.get(wv_province.getCurrentItem());
				List<Area.City> cities = area.getCitys();
				Area.City city = cities.get(newValue);
				List<Area.District> districts = city.getDistricts();
				if(districts!=null && !districts.isEmpty()){
					Area.District district = districts.get(0);
					if(areaChangeListener != null)
					areaChangeListener.onChange(area.getProvince_id(), area.getProvince_name(), city.getCity_id(), city.getCity_name(), district.getDistrict_id(), district.getDistrict_name());
				}else{
					if(areaChangeListener != null)
					areaChangeListener.onChange(area.getProvince_id(), area.getProvince_name(), city.getCity_id(), city.getCity_name(), "", "");
				}
			}
		};
		wv_city.addChangingListener(wheelListener_city);
		
		/**
		 * 区级
		 */
		OnWheelChangedListener wheelChangedListener_district = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Resolves the province, city and district from the three wheels' current indices
				// and reports all six values.
				Area area = areas.get(wv_province.getCurrentItem());
				List<Area.City> provinceCities = cities.get(area.getProvince_name());
				Area.City city = provinceCities.get(wv_city.getCurrentItem());
				List<Area.District> districts = city.getDistricts();
				Area.District district = districts.get(newValue);
				if(areaChangeListener != null)
				areaChangeListener.onChange(area.getProvince_id(), area.getProvince_name(), city.getCity_id(), city.getCity_name(), district.getDistrict_id(), district.getDistrict_name());
			}
		};
		wv_district.addChangingListener(wheelChangedListener_district);
		
		
		// 设置滚轮字体大小
		int textSize = DensityUtils.sp2px(context, 12);
		// 12 sp is converted to pixels for the display density and applied to every wheel.
		wv_province.TEXT_SIZE = textSize;
		wv_city.TEXT_SIZE = textSize;
		wv_district.TEXT_SIZE = textSize;
	}
    
    
    /**
     * Joins the visible province, city and district texts with four spaces, for example "P    C
     * D". Call it only after initAreaPicker, since the wheel fields are null before that.
     */
    public String getArea()
    {
    	return wv_province.getAdapter().getItem(wv_province.getCurrentItem())+"    "+
    	wv_city.getAdapter().getItem(wv_city.getCurrentItem())+"    "+
    	wv_district.getAdapter().getItem(wv_district.getCurrentItem());
    }
    
    
    /**
     * Receives the ids and names of the selected province, city and district; the province and
     * city listeners pass empty strings for levels that are absent.
     */
    public interface OnAreaChangeListener
    {
    	void onChange(String provinceId,String provinceName,
				String cityId,String cityName,
				String districtId,String districtName
				);
    }
    
    
	
	
	
}
