/*
 * Builds a list of search fields from the "search_param" array of a response, one SearchParam per
 * entry that has a title. Each field keeps its key, type, hint, required flag, numeric limits and
 * allowed values. parse returns null when the array is absent or empty. The list itself stays null
 * until the first kept entry, so in that case size reports 0 and get returns null for any index.
 */
package com.telralor.game.home.data;

import com.telralor.game.chongnengbase.JsonFields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParams
{
	public static class SearchParam
	{
		public String title ;
		public String key ;
		public String type ;
		public String hint ;
		public boolean notNull ;
		public int limitLow ;
		public int limitHigh ;
		public ArrayList<String> values ;
	}
	
	ArrayList<SearchParam> params ;
	
	public int size()
	{
		return (params == null) ? 0 : params.size() ;
	}
	
	/**
	 * Out-of-range indexes, including any index when nothing was parsed, return null instead of
	 * throwing.
	 */
	public SearchParam get(int i)
	{
		if (i >= 0 && i < size())
		{
			return params.get(i) ;
		}
		return null ;
	}
	
	public static SearchParams parse(JSONObject result)
	{
		SearchParams searchParams = null ;
		
		Object objPropertyList =null;
		objPropertyList =  result.opt("search_param");
	
		if(objPropertyList == null)
		{
			return  null ;
		}
		
		JSONArray jsonPropertyList = (JSONArray) objPropertyList;
		int nPropertyCount = jsonPropertyList.length();
	
		if (nPropertyCount == 0)
		{
			return null ;
		}
		
		searchParams = new SearchParams() ;
		
		try 
		{
			for(int propertyIndex = 0; propertyIndex < nPropertyCount; propertyIndex ++)
			{
				JSONObject jsonProperty = (JSONObject)jsonPropertyList.get(propertyIndex);
				
				String title = JsonFields.getString(jsonProperty, "title");
				// Untitled entries are dropped, so indexes into the result can differ from those
				// in the JSON array.
				if (title.length() == 0)
				{
					continue ;
				}

				SearchParam param = new SearchParam() ;
				param.title = title ;
				// When absent, key defaults to the title, type to "string", and each limit to -1.
				param.key = JsonFields.getString(jsonProperty, "key", title) ;
				param.type = JsonFields.getString(jsonProperty, "type", "string") ;
				param.hint = JsonFields.getString(jsonProperty, "hint", "") ;
				param.notNull = JsonFields.getInt(jsonProperty, "not_null", 0) == 1 ;
				param.limitLow = JsonFields.getInt(jsonProperty, "limit_low", -1) ;
				param.limitHigh = JsonFields.getInt(jsonProperty, "limit_high", -1) ;
				
				Object objValues = jsonProperty.opt("values");
				if (objValues != null)
				{
					JSONArray jsonValues  = (JSONArray)objValues;
					int valueSize = jsonValues.length();
					// An empty values array leaves values null rather than an empty list.
					if (valueSize > 0)
					{
						param.values = new ArrayList<String>() ;
						
						for(int valueIndex = 0 ; valueIndex < valueSize; valueIndex ++)
						{
							String propertyValue   = (String)jsonValues.get(valueIndex);
							param.values.add(propertyValue) ;
						}
					}	
				}
				
				if (searchParams.params == null)
				{
					searchParams.params = new ArrayList<SearchParam>() ;
				}
				searchParams.params.add(param) ;
				
			}
       }catch(JSONException e){
               // keep the entries parsed so far
               e.printStackTrace();
       }	      
		
       return searchParams ;	
	}
	
}
