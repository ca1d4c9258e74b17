/*
 * Returns copies of one page of a held list, ten items per page, with pages numbered from 1; a
 * page past the end gives null.
 */
package cn.zalvoria.app.util;

import java.util.ArrayList;
import java.util.List;

public class PagerUtill<T> {
	//定义每个也得数据
	private static final int NUMOFPAGER = 10;
	private List<T> entity;
	
	public PagerUtill(List<T> entity) {
		super();
		this.entity = entity;
	}

	public void setEntity(List<T> entity) {
		this.entity = entity;
	}
	//获取哪一页
	public  List<T> getEntity(int pagerId){
		
		List<T> pagerEntity = null;
		//对页码进行判断，看是否为负数
		pagerId= pagerId<=0?1:pagerId;
		if(entity!=null){
			if(pagerId*NUMOFPAGER <=entity.size())
			{
				pagerEntity = new ArrayList<T>();	
				//开始添加需要添加的数据
				for (int i =(pagerId-1)*NUMOFPAGER; i < pagerId*NUMOFPAGER; i++) {
					pagerEntity.add(entity.get(i));
				}
			}
			else if ((pagerId-1)*NUMOFPAGER < entity.size() && (pagerId*NUMOFPAGER > entity.size())) {
				pagerEntity = new ArrayList<T>();
				for (int i =(pagerId-1)*NUMOFPAGER; i < entity.size(); i++) {
					pagerEntity.add(entity.get(i));
				}
			}
		}
		return pagerEntity;
	}
	
	/**
	 * Clears the list object that was passed in, so the caller's list empties too.
	 */
	public void clear(){
		entity.clear();
	}
	
}
