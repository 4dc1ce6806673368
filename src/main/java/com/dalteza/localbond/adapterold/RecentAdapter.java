/*
 * Lists Tag entries as rows showing a from and a to value. getView inflates recent_list on every
 * call, hides its distance view and writes the tag's from and to text.
 */
package com.dalteza.localbond.adapterold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteza.localbond.R;
import com.dalteza.localbond.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseAdapter {
	private Context mContext;
	List<Tag> data;
	String selectlist;
	private ArrayList<Integer> poslist1 = new ArrayList<Integer>();
	private ArrayList<String> poslist = new ArrayList<String>();

	public RecentAdapter(Context context, List<Tag> allroutes) {
		mContext = context;
		this.data = allroutes;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Tag, so callers must read data by index to get the
		// item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.recent_list, null);

		TextView from = (TextView) v.findViewById(R.id.from);
		TextView to = (TextView) v.findViewById(R.id.to);
		TextView dis = (TextView) v.findViewById(R.id.distance);

		// The distance view is hidden because these rows show only the from and to text.
		dis.setVisibility(View.GONE);

		Tag tag = data.get(position);
		tag.getTagName();

		from.setText(tag.getTagFrom());
		to.setText(tag.getTagTo());

		return v;

	}

}
