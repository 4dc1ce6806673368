/*
 * Shows a list of Category names. getView inflates a new categories_list row on every call and
 * writes the category's name into it. getItem returns the position rather than the Category, so
 * callers must read the data list by index to get the item.
 */
package com.dalteza.localbond.adapterold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dalteza.localbond.Category;
import com.dalteza.localbond.R;
import com.dalteza.localbond.app.AppController;

import java.util.ArrayList;
import java.util.List;

public class ClaimAdapter  extends BaseAdapter {
	
	 private Context mContext;
	    List<Category> data ;
	    ImageLoader imageLoader=AppController.getInstance().getImageLoader();
	    
		public ClaimAdapter(Context context,ArrayList<Category> categoriesList) {
			mContext = context;
			data = categoriesList;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * A row is inflated on every call without using convertView, and only the name text is
		 * filled in.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.categories_list, null);

                RelativeLayout backgroundlayout = (RelativeLayout) v.findViewById(R.id.listid);

                TextView name = (TextView) v.findViewById(R.id.from);
                
                name.setText(data.get(position).getName());

            return v;
        }
}
